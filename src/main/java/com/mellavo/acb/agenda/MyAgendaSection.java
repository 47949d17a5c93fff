/*
 * Shows one section of a sectioned RecyclerView for MyAgenda entries: a header with the section's
 * time range and an ongoing marker, then one row per entry with track, title and venue. The owner
 * builds it with a list, sets the range with setSectionTime and the click target with
 * setItemListener before binding. The list is kept by reference, so removeFromList changes the
 * caller's list as well. Row clicks are passed on through OnMyAgendaActionListener.onViewDetail.
 */
package com.mellavo.acb.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.MyAgenda;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class MyAgendaSection extends StatelessSection {
    private Context context;
    /**
     * startTime and endTime are used only by the header bind, and both stay 0 until setSectionTime
     * is called.
     */
    private long startTime;
    private long endTime;
    private OnMyAgendaActionListener listener;
    private List<MyAgenda> dataList;

    public MyAgendaSection(Context context, List<MyAgenda> dataList) {
        super(R.layout.item_header, R.layout.item_agenda);

        this.context = context;
        this.dataList = dataList;
    }

    public void setSectionTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setItemListener(OnMyAgendaActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list makes an empty section instead of failing here.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Removes the first element equal to the argument. Nothing here notifies the adapter, so the
     * row stays on screen until the adapter is refreshed.
     */
    public void removeFromList( MyAgenda agenda) {

        dataList.remove(agenda);
    }


    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder itemHolder = (ChildViewHolder) holder;
        // position counts from 0 within this section, not the whole adapter.
        final MyAgenda agenda = dataList.get(position);

        // size is used only to detect the last row for the divider.
        final int size = dataList.size();

        try {
            // The whole bind is wrapped because MyAgenda getters can throw IllegalStateException.
            // If one is thrown, the row is cleared and made unclickable.
            if (!TextUtils.isEmpty(agenda.getTrack())) {
                itemHolder.tvTrack.setText(agenda.getTrack());
                itemHolder.tvTrack.setVisibility(View.VISIBLE);
            } else
                itemHolder.tvTrack.setVisibility(View.GONE);

            itemHolder.tvLabel.setText(agenda.getProgram());


            //FOR AGENDA DETAILS
            itemHolder.itemView.setEnabled(true);
            // A new listener is set on every bind and holds this position's entry, so a recycled
            // view never opens the entry it showed before.
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null)
                        listener.onViewDetail(agenda);
                }
            });

            // For venue
            if (!TextUtils.isEmpty(agenda.getVenue())) {
                itemHolder.tvVenue.setText(agenda.getVenue());
                itemHolder.tvVenue.setVisibility(View.VISIBLE);
            } else
                itemHolder.tvVenue.setVisibility(View.GONE);

            // The bookmark icon is never shown in this section, whatever the entry holds.
            itemHolder.ivBookmark.setVisibility(View.GONE);
            // The divider is hidden after the last row and after any row whose sched type is 3.
            // Every other row shows it.
            if (position == size - 1)
                itemHolder.divider.setVisibility(View.GONE);
            else if (position != size - 1 && agenda.getSchedType() == 3)
                itemHolder.divider.setVisibility(View.GONE);
            else
                itemHolder.divider.setVisibility(View.VISIBLE);
        } catch (IllegalStateException e) {
            // Every view the try block sets is reset, so a recycled row shows nothing left over
            // from an earlier entry.
            itemHolder.tvTrack.setVisibility(View.GONE);
            itemHolder.tvLabel.setText(null);
            itemHolder.tvVenue.setVisibility(View.GONE);
            itemHolder.ivBookmark.setVisibility(View.GONE);
            itemHolder.itemView.setOnClickListener(null);
            itemHolder.itemView.setEnabled(false);
        }

    }


    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.bind(context, startTime, endTime);
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTrack;
        private TextView tvLabel;
        private TextView tvVenue;
        private ImageView ivBookmark;
        private View divider;

        public ChildViewHolder(View view) {
            super(view);

            tvTrack = (TextView) view.findViewById(R.id.tv_track);
            tvLabel = (TextView) view.findViewById(R.id.tv_title);
            tvVenue = (TextView) view.findViewById(R.id.tv_room);
            ivBookmark = (ImageView) view.findViewById(R.id.iv_bookmarked);
            divider = view.findViewById(R.id.divider);

        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private TextView tvDesc;

        public HeaderViewHolder(View view) {
            super(view);

            tvLabel = (TextView) view.findViewById(R.id.tv_label);
            tvDesc = (TextView) view.findViewById(R.id.tv_description);
        }

        /**
         * Writes the formatted time range into the label and marks the header as ongoing while the
         * current time is inside the range.
         */
        public void bind(Context context, long startTime, long endTime) {
            String text = TimeUtils.formatDate(context, startTime, endTime,
                    DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_SHOW_DATE
                            | DateUtils.FORMAT_ABBREV_ALL);
            tvLabel.setText(text);

            if (TimeUtils.isSessionOnGoing(startTime, endTime)) {
                itemView.setSelected(true);
                tvDesc.setText(context.getString(R.string.label_ongoing));
                tvDesc.setAllCaps(true);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                itemView.setSelected(false);
                // INVISIBLE instead of GONE keeps the description's space, so ongoing and other
                // headers have the same height.
                tvDesc.setVisibility(View.INVISIBLE);
            }
        }
    }

    public interface OnMyAgendaActionListener {
        void onViewDetail(MyAgenda agenda);
    }
}
