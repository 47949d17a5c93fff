/*
 * Shows saved leaflets from a live Realm result list in a RecyclerView, one row per Leaflet with
 * its name, an icon chosen from the local file's type, and an overflow menu. Row taps and menu
 * choices are only forwarded to the OnItemInteractionListener, which does the viewing, sharing and
 * deleting; the adapter itself never changes data. setItemList swaps the result set and redraws
 * every row.
 */
package com.mellavo.eesy.material;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.FileUtils;

import io.realm.RealmResults;

import java.io.File;

public class MaterialAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

  private LayoutInflater mLayoutInflater;
  /**
   * This may be null before the first list arrives, or invalid once its Realm is closed;
   * getItemCount treats both cases as empty.
   */
  private RealmResults<Leaflet> mItemList;
  private OnItemInteractionListener mListener;

  MaterialAdapter(Context context, RealmResults<Leaflet> itemList, OnItemInteractionListener listener) {
    mLayoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    mItemList = itemList;
    mListener = listener;
  }

  /**
   * notifyDataSetChanged rebinds all rows, so there are no per-item change animations.
   */
  void setItemList(RealmResults<Leaflet> itemList) {
    mItemList = itemList;
    notifyDataSetChanged();
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    View v = mLayoutInflater.inflate(R.layout.item_material, parent, false);
    return new ItemViewHolder(v);
  }

  /**
   * Positions come from getItemCount, which is nonzero only for a valid list, so the get stays in
   * range.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    ((ItemViewHolder) holder).bindView(mItemList.get(position));
  }

  @Override
  public int getItemCount() {
    // Reporting 0 for an invalid list stops RecyclerView from reading results whose Realm is
    // already closed.
    if (mItemList != null && mItemList.isValid()) {
      return mItemList.size();
    } else {
      return 0;
    }
  }

  /**
   * One holder serves both the row click and the menu button click through a single onClick, told
   * apart by view id. Because holders are recycled, mLeaflet is replaced on every bind.
   */
  private class ItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private TextView labelTitle;
    private ImageButton btnMenu;
    private Leaflet mLeaflet;
    private ImageView icon;
    private Context context;

    ItemViewHolder(View view) {
      super(view);

      this.context = view.getContext();
      labelTitle = (TextView) view.findViewById(R.id.label_title);
      btnMenu = (ImageButton) view.findViewById(R.id.btn_menu);
      icon = (ImageView) view.findViewById(R.id.icon);
    }

    /**
     * The listeners point at the holder, not at the item, so at click time they read whichever
     * leaflet was bound last.
     */
    void bindView(Leaflet item) {
      mLeaflet = item;

      try {
        itemView.setOnClickListener(this);
        labelTitle.setText(item.getName());

        // Set the icon based on the type: 2 is video, 1 is image
        String pathName = item.getLocalUri();
        File file = new File(pathName);
        Uri uri = Uri.fromFile(file);
        // The stored local URI string is treated as a file path. Any type code other than 2 or 1
        // falls through to the document icon.
        int type = FileUtils.getFileType(uri, context);
        if (2 == type) {
          icon.setImageResource(R.drawable.ic_video);
        } else if (1 == type) {
          icon.setImageResource(R.drawable.ic_image);
        } else { // Document
          icon.setImageResource(R.drawable.ic_document);
        }

        btnMenu.setOnClickListener(this);
      } catch (IllegalStateException e) {
        // The item's Realm may already be closed
      }
    }

    @Override
    public void onClick(View v) {
      // Only itemView and btnMenu have this listener, so any view other than the button means the
      // whole row was tapped.
      if (v.getId() == R.id.btn_menu) {
        showPopupMenu();
      } else { // Open the file
        mListener.onViewFile(mLeaflet);
      }
    }

    private void showPopupMenu() {
      // A new menu is built on every tap and anchored to this row's button.
      PopupMenu popupMenu = new PopupMenu(context, btnMenu);
      popupMenu.inflate(R.menu.menu_material);
      popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
        @Override
        public boolean onMenuItemClick(MenuItem menuItem) {
          switch (menuItem.getItemId()) {
            case R.id.action_share:
              mListener.onShareFile(mLeaflet);
              break;
            case R.id.action_delete:
              mListener.onDeleteFile(mLeaflet);
              break;

            default:
              DebugLog.e(context, "Action not supported");
              break;
          }

          // Returns true for every id, including unknown ones, so the click always counts as
          // handled.
          return true;
        }
      });
      popupMenu.show();
    }

  }

  /**
   * Implemented by MaterialFragment. Each callback receives the row's leaflet, which may have
   * become invalid by the time it is called, so implementers check isValid.
   */
  interface OnItemInteractionListener {
    void onViewFile(Leaflet file);
    void onDeleteFile(Leaflet file);
    void onShareFile(Leaflet file);
  }
}
