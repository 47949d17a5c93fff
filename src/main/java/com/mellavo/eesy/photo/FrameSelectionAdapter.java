/*
 * Shows one clickable thumbnail per Frame in a RecyclerView and passes the tapped frame to the
 * listener. Each bind looks for the thumbnail first in the application's in-memory bitmap cache,
 * then in a file under the cache directory, which is decoded and added to the in-memory caches,
 * and otherwise shows a download-arrow placeholder.
 */
package com.mellavo.eesy.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesylib.util.DebugLog;

import java.io.File;
import java.util.ArrayList;

public class FrameSelectionAdapter extends RecyclerView.Adapter<FrameSelectionAdapter.ViewHolder> {
    private Context context;
    private ArrayList<Frame> list;
    private FrameItemListener frameItemListener;

    interface FrameItemListener {
        void onFrameSelected(Frame frame);
        void onCancelled();
    }

    /**
     * The list may be null, in which case getItemCount reports no items; the context's application
     * object must be a MainApp, since binding casts it.
     */
    FrameSelectionAdapter(Context context, ArrayList list, FrameItemListener frameItemListener) {
        this.frameItemListener = frameItemListener;
        this.context = context;
        setData(list);
    }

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

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_frame, parent, false);
        ViewHolder vh = new ViewHolder(itemView);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final Frame frame = list.get(position);
        // Enabled state and full opacity are set on every bind because holders are reused across
        // positions.
        holder.itemView.setEnabled(true);
        holder.itemView.setAlpha(1f);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                frameItemListener.onFrameSelected(frame);
            }
        });

        String thumbUrl = list.get(position).thumbUrl;
        // Both cache layers use the same key, the file name taken from the thumbnail URL with a
        // .jpg suffix.
        String cachedKey = FormatUtility.getFilenameFromUrl(thumbUrl, ".jpg");

        File fileOnCache = new File(context.getCacheDir(), cachedKey);
        // The memory cache wins when it holds the key; the bitmap is looked up once to test and
        // again to display.
        if (FormatUtility.isValidTrim(cachedKey) && context.getApplicationContext() != null && ((MainApp) context.getApplicationContext()).getCachedBitmap(false, cachedKey) != null) {
            Bitmap cachedBitmap = ((MainApp) context.getApplicationContext()).getCachedBitmap(false, cachedKey);
            holder.itemImage.setImageBitmap(cachedBitmap);
                    DebugLog.w(context, "CameraFrame case1:" + (frame != null ? frame.thumbUrl : "NULL") + "***");
        } else if (FormatUtility.isValidTrim(cachedKey) && fileOnCache.exists()) {

            // A disk hit is stored both as bytes and as a bitmap in the memory caches, so the next
            // bind of this item takes the first branch.
            Bitmap cacheBitmap = Utilities.getBitmapFromFile(fileOnCache);
            byte[] bytes = Utilities.getByteArrayFromBitmap(cacheBitmap);

            holder.itemImage.setImageBitmap(cacheBitmap);

            ((MainApp) context.getApplicationContext()).addCachedByte(false, cachedKey, bytes);
            ((MainApp) context.getApplicationContext()).addCachedBitmap(false, cachedKey, cacheBitmap);
                    DebugLog.w(context, "CameraFrame case2:" + (frame != null ? frame.thumbUrl : "NULL") + "|file:" + (fileOnCache.exists() ? fileOnCache.getPath() : "DNE") + "***");
        } else {
            // Nothing in this bind starts a download; the placeholder stays until the item is
            // rebound after the file or cache entry exists.
            holder.itemImage.setImageResource(R.drawable.download_arrow);
            DebugLog.w(context, "CameraFrame case3:" + (frame != null ? frame.thumbUrl : "NULL") + "***");

        }
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }
}
