/*
 * Binds a live RealmResults of notifications to a RecyclerView. One RealmChangeListener, attached
 * to the current results, calls notifyDataSetChanged whenever Realm updates them. updateData moves
 * that listener from the old results to the new ones. Each row shows the relative post time, the
 * message with clickable links, and an optional extra link.
 */
package com.mellavo.eesy.notification;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesylib.util.TimeUtils;

import io.realm.RealmChangeListener;
import io.realm.RealmResults;

/**
 * {@link RecyclerView.Adapter} that can display {@link com.mellavo.eesy.data.model.Notification}
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * May be null or invalidated; getItemCount then reports 0 rows.
     */
    private RealmResults<Notification> values;
    private final LayoutInflater layoutInflater;
    /**
     * Kept as a single instance so the same listener can be removed from old results when
     * updateData swaps them.
     */
    private RealmChangeListener<RealmResults<Notification>> realmChangeListener;

    NotificationAdapter(Context context, RealmResults<Notification> items) {
        values = items;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // The listener is created before addDataListener runs, so the initial results are observed
        // from the start.
        realmChangeListener = new RealmChangeListener<RealmResults<Notification>>() {
            @Override
            public void onChange(RealmResults<Notification> element) {
                NotificationAdapter.this.notifyDataSetChanged();
            }
        };

        if (values != null)
            addDataListener(values);
    }


    private void addDataListener(RealmResults<Notification> data) {
        if (data != null) {
            data.addChangeListener(realmChangeListener);
        }
    }

    /**
     * Requires a non-null data argument; the caller checks values first.
     */
    private void removeDataListener(RealmResults<Notification> data) {
        if (realmChangeListener != null) {
            data.removeChangeListener(realmChangeListener);
        }
    }

    /**
     * The listener is detached from the old results before being attached to the new ones, so only
     * the current results trigger refreshes. The list is then redrawn at once.
     */
    void updateData(RealmResults<Notification> items) {
        // Listen for changes in adapterData
        if (realmChangeListener != null) {
            if (values != null) removeDataListener(values);
            if (items != null) addDataListener(items);
        }
        values = items;

        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = layoutInflater.inflate(R.layout.item_notice, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        // Only ItemViewHolder rows are bound; onCreateViewHolder never makes any other kind.
        if(holder instanceof ItemViewHolder) {
            ((ItemViewHolder) holder).bindView(values.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // For example, results whose Realm was closed fail isValid and yield 0, so no row reads
        // them.
        return (values != null && values.isValid()) ? values.size() : 0;
    }

    private class ItemViewHolder extends RecyclerView.ViewHolder {
        Notification noticeItem;
        Context context;

        TextView tvTimestamp;
        TextView tvTitle;
        TextView tvDesc;

        ItemViewHolder(View view) {
            super(view);

            context = view.getContext();
            tvTimestamp = (TextView) view.findViewById(R.id.tv_timestamp);
            tvTitle = (TextView) view.findViewById(R.id.tv_title);
            tvDesc = (TextView) view.findViewById(R.id.tv_description);
        }

        void bindView(Notification item) {
            noticeItem = item;
            if (noticeItem != null && noticeItem.isValid()) {
                // The time is shown relative to the current clock, so it is fixed at bind time
                // until the row is bound again.
                tvTimestamp.setText(TimeUtils.getHumanReadableTimeString(context, item.getTimeposted(), System.currentTimeMillis()));

                tvTitle.setText(item.getMessage());
                // LinkMovementMethod makes links inside the message clickable.
                tvTitle.setMovementMethod(LinkMovementMethod.getInstance());

                // A recycled row is hidden when it has no extra link, so it never shows a link
                // left over from an earlier item.
                if (!TextUtils.isEmpty(item.getExtralink())) {
                    tvDesc.setText(item.getExtralink());
                    tvDesc.setVisibility(View.VISIBLE);
                    tvDesc.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    tvDesc.setVisibility(View.GONE);
                }
            }
        }
    }

}
