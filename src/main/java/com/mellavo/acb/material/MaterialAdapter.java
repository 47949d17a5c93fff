/*
 * A RecyclerView adapter that shows stored Leaflet records as rows with a title, an icon chosen
 * from the file type, and an overflow menu. Each holder keeps the leaflet it last bound. A row tap
 * reports "view", and the menu's share and delete items report "share" and "delete", all to the
 * OnItemInteractionListener given at construction, which does the actual work. The list is swapped
 * through setItemList, which redraws every row, and a null or invalid result set is shown as
 * empty.
 */
package com.mellavo.acb.material;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Leaflet;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.FileUtils;

import io.realm.RealmResults;

import java.io.File;

public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Live Realm results; they may be null until the hosting fragment first queries.
     */
    private RealmResults<Leaflet> mItemList;
    private LayoutInflater mLayoutInflater;
    private OnItemInteractionListener mListener;

    MaterialAdapter(@NonNull Context context, RealmResults<Leaflet> itemList, @NonNull OnItemInteractionListener listener) {
        mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mItemList = itemList;
        mListener = listener;
    }

    /**
     * Redraws every row with no diffing; the fragment calls this on each Realm change.
     */
    void setItemList(RealmResults<Leaflet> itemList) {
        mItemList = itemList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = mLayoutInflater.inflate(R.layout.item_material, parent, false);
        return new MaterialAdapter.ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ((MaterialAdapter.ItemViewHolder)holder).bindView(mItemList.get(position));
    }

    @Override
    public int getItemCount() {
        // Invalid results, such as those of a closed Realm, count as zero rows, so no bind reads
        // them.
        return (mItemList != null && mItemList.isValid()) ? mItemList.size() : 0;
    }

    /**
     * Serves as the click listener for both the whole row and its menu button; onClick tells them
     * apart by view id.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private TextView labelTitle;
        private ImageView icon;
        private ImageButton btnMenu;
        private Context context;
        /**
         * Replaced on each bind, so clicks act on whichever leaflet currently fills this reused
         * row.
         */
        private Leaflet mLeaflet;

        ItemViewHolder(View view) {
            super(view);
            context = view.getContext();
            labelTitle = (TextView) view.findViewById(R.id.label_title);
            btnMenu = (ImageButton) view.findViewById(R.id.btn_menu);
            icon = (ImageView) view.findViewById(R.id.icon);
        }

        void bindView(Leaflet item) {
            this.mLeaflet = item;
            // An IllegalStateException here is swallowed, and any view not yet updated keeps what
            // its previous bind set.
            try {

                itemView.setOnClickListener(this);

                labelTitle.setText(item.getName());

                String pathName = item.getLocalUri();

                // The stored local URI string is used directly as a file path to detect the type.
                File file = new File(pathName);
                // 2 is a video, 1 is an image, anything else is shown as a document
                int fileType = FileUtils.getFileType(Uri.fromFile(file), context);
                if (2 == fileType) {
                    icon.setImageResource(R.drawable.ic_video);
                } else if (1 == fileType) {
                    icon.setImageResource(R.drawable.ic_image);
                } else {
                    icon.setImageResource(R.drawable.ic_document);
                }

                // Set after the title and icon, so it is skipped if an earlier step throws.
                btnMenu.setOnClickListener(this);

            } catch (IllegalStateException e) {

            }
        }

        @Override
        public void onClick(View v) {
            // Any other id can only be the row itself, which opens the file.
            if (v.getId() == R.id.btn_menu) {
                showPopupMenu();

            } else {

                mListener.onViewFile(mLeaflet);
            }
        }

        private void showPopupMenu() {
            // A new menu is built on every tap and anchored to this row's button.
            PopupMenu popupMenu = new PopupMenu(context, btnMenu);
            popupMenu.inflate(R.menu.menu_material);
            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.action_share:
                           mListener.onShareFile(mLeaflet);
                            break;

                        case R.id.action_delete:
                            mListener.onDeleteFile(mLeaflet);
                            break;
                        default:
                            DebugLog.e(context, "Action not supported");
                    }
                    // Returns true for every item, unknown ones included, so the click always
                    // counts as handled.
                    return true;
                }
            });

            popupMenu.show();
        }
    }

    /**
     * Implemented by the hosting screen, which receives the leaflet bound to the tapped row.
     */
    interface OnItemInteractionListener {
        void onViewFile(Leaflet item);
        void onShareFile(Leaflet item);
        void onDeleteFile(Leaflet item);
    }
}
