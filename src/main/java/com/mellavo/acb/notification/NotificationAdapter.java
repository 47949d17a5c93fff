/*
 * Binds a live Realm result set of notifications to RecyclerView rows, each showing a relative
 * time, the message and an optional link. A change listener is registered on whichever results the
 * adapter holds, so any Realm write to them triggers notifyDataSetChanged. updateData moves that
 * listener from the old results to the new ones. ItemViewHolder caches the three text views and
 * fills them in bindView.
 */
package com.mellavo.acb.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Notification;
import com.mellavo.eesylib.util.TimeUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * Adapter to handle Notification item view in RecyclerView
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /*
     * Private Members
     */
    private final LayoutInflater layoutInflater;
    /**
     * May be null; when it is, getItemCount reports zero rows.
     */
    private RealmResults<Notification> values;
    /**
     * A single listener instance is reused so it can be removed from the old results and added to
     * the new ones.
     */
    private RealmChangeListener<RealmResults<Notification>> realmChangeListener;

    /*******************************
     * CONSTRUCTORS
     *******************************/

    NotificationAdapter(Context context, RealmResults<Notification> items) {
        values = items;

        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        //create listener as per model's object type
        realmChangeListener = new RealmChangeListener<RealmResults<Notification>>() {
            @Override
            public void onChange(RealmResults<Notification> element) {
                // react on change
                notifyDataSetChanged();
            }
        };

        if (values != null) {
            addDataListener(values);
        }
    }

    /*******************************
     * PRIVATE METHODS
     *******************************/
    private void addDataListener(RealmResults<Notification> data) {
        if (data != null) {
            data.addChangeListener(realmChangeListener);
        }
    }

    private void removeDataListener(RealmResults<Notification> data) {
        if (realmChangeListener != null) {
            data.removeChangeListener(realmChangeListener);
        }
    }

    /*******************************
     * PACKAGE METHODS
     *******************************/
    /**
     * Update the list of notification items for the adapter
     *
     * @param items the new notification results to display
     */
    void updateData(RealmResults<Notification> items) {
        // The old results lose the listener before the new ones gain it, so a stale set cannot
        // trigger redraws.
        if (realmChangeListener != null) {
            if (values != null) {
                removeDataListener (values);
            }

            if (items != null) {
                addDataListener (items);
            }
        }
        // Replaced even with null, which gives zero rows.
        values = items;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_notice, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindView (values.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // If the Realm behind the results has been closed, isValid is false and zero rows are
        // reported, so onBindViewHolder is not reached for invalid data.
        return values != null && values.isValid() ? values.size() : 0;
    }

    /*******************************
     * PRIVATE CLASS - ItemViewHolder
     *******************************/
    /**
     * Cache of the children views for a notification layout list item for
     * efficient access of UI elements.
     */
    private class ItemViewHolder extends RecyclerView.ViewHolder {
        Context context;
        TextView tvTimestamp;
        TextView tvTitle;
        TextView tvDesc;
        Notification noticeItem;

        ItemViewHolder (View view) {
            super(view);
            context = view.getContext();

            //cache references to item views
            tvTimestamp = (TextView) view.findViewById (R.id.tv_timestamp);
            tvTitle = (TextView) view.findViewById (R.id.tv_title);
            tvDesc = (TextView) view.findViewById (R.id.tv_description);
        }

        /**
         * Keeps the bound item on the holder.
         */
        void bindView (Notification item) {
            noticeItem = item;
            // A null or deleted notification leaves the row's views as they were.
            if (noticeItem != null && noticeItem.isValid()) {
                //setup value to view
                tvTimestamp.setText(TimeUtils.getHumanReadableTimeString(context, item.getTimeposted(), System.currentTimeMillis()));
                tvTitle.setText(item.getMessage());
                //allows website link in textview to be clickable
                tvTitle.setMovementMethod(LinkMovementMethod.getInstance());

                // The description row is hidden when there is no extra link, so a recycled row
                // does not keep showing a previous item's link.
                if (!TextUtils.isEmpty(item.getExtralink())) {
                    tvDesc.setText(item.getExtralink());
                    tvDesc.setVisibility(View.VISIBLE);
                    //allows website link in textview to be clickable
                    tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    tvDesc.setVisibility(View.GONE);
                }
            }
        }
    }
}
