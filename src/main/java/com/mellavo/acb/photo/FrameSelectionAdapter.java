/*
 * Binds a list of Frame objects to image tiles and reports taps to a FrameItemListener. Each
 * tile's thumbnail is looked up first in the MainApp bitmap cache, then in a file in the app cache
 * directory named after the thumbnail URL, and otherwise shows a download-arrow placeholder. A
 * file found on disk is decoded and added to the cache. The list is held by reference, and a null
 * list counts as empty.
 */
package com.mellavo.acb.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.eesylib.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class FrameSelectionAdapter extends RecyclerView.Adapter<FrameSelectionAdapter.ViewHolder> {

    private ArrayList<Frame> list;
    private FrameItemListener frameItemListener;
    private Context context;

    FrameSelectionAdapter(Context context, ArrayList list, FrameItemListener frameItemListener) {
        this.frameItemListener = frameItemListener;
        this.context = context;
        setData(list);
    }

    /**
     * Only swaps the reference and does not call notifyDataSetChanged, so a caller changing the
     * data after the adapter is attached must refresh it.
     */
    public void setData(ArrayList<Frame> list) {
        this.list = list;
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        ImageView itemImage;

        public ViewHolder(View itemView) {
            super(itemView);

            itemImage = (ImageView) itemView.findViewById(R.id.iv_frame);
        }
    }

    interface FrameItemListener {
        void onFrameSelected(Frame frame);
        void onCancelled();
    }

    @Override
    public FrameSelectionAdapter.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_frame, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Frame frame = list.get(position);

        // Holders are recycled, so enabled state and alpha are set on every bind rather than kept
        // from an earlier item.
        holder.itemView.setEnabled(true);
        holder.itemView.setAlpha(1f);

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameItemListener.onFrameSelected(frame);
            }
        });

        // The name derived from the thumbnail URL with a .jpg suffix is both the memory-cache key
        // and the file name inside getCacheDir.
        String filename = FormatUtility.getFilenameFromUrl(list.get(position).thumbUrl, ".jpg");
        File file = new File(context.getCacheDir(), filename);
        // Lookup order is memory cache, then disk file, then placeholder; the first two branches
        // also need a non-blank filename.
        if (FormatUtility.isValidTrim(filename) && context.getApplicationContext() != null
                && ((MainApp)context.getApplicationContext()).getCachedBitmap(false, filename) != null) {
            Bitmap bitmap = ((MainApp)context.getApplicationContext()).getCachedBitmap(false, filename);
            holder.itemImage.setImageBitmap(bitmap);
            DebugLog.w(context, "CameraFrame case1:" + ((frame!=null?frame.thumbUrl:"NULL")) + "***");

        } else if (FormatUtility.isValidTrim(filename) && file.exists()) {
            // Storing the bytes and the bitmap under the same filename makes the next bind of this
            // item take the memory-cache branch.
            Bitmap bitmap = Utilities.getBitmapFromFile(file);
            byte[] byteArray = Utilities.getByteArrayFromBitmap(bitmap);
            holder.itemImage.setImageBitmap(bitmap);
            ((MainApp)context.getApplicationContext()).addCachedByte(false, filename, byteArray);
            ((MainApp)context.getApplicationContext()).addCachedBitmap(false, filename, bitmap);
            DebugLog.w(context, "CameraFrame case2:" + ((frame!=null?frame.thumbUrl:"NULL")) + "|file:" + ((file.exists()?file.getPath():"DNE")) + "***");

        } else {
            holder.itemImage.setImageResource(R.drawable.download_arrow);
            DebugLog.w(context, "CameraFrame case3:" + ((frame!=null?frame.thumbUrl:"NULL")) + "***");
        }
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items instead of failing.
        return list == null ? 0 : list.size();
    }
}
