/*
 * Renders one time slot of bookmarked MyAgenda entries as a header followed by one row per entry.
 * The header shows the slot's start-to-end time and an ongoing label. Callers build the section
 * with a context and a list, then set the time range and click listener before binding.
 * removeFromList changes the list held here, and the rows follow getContentItemsTotal, so the
 * adapter sees the new count only once it is notified.
 */
package com.mellavo.eesy.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class MyAgendaSection extends StatelessSection {

    private Context context;
    private List<MyAgenda> dataList;
    /**
     * Remain 0 until setSectionTime is called, and the header is bound from them.
     */
    private long startTime, endTime;
    /**
     * May be null, in which case row clicks do nothing.
     */
    private OnMyAgendaActionListener listener;

    public MyAgendaSection(Context context, List<MyAgenda> data) {
        // Header and item layouts used by the sectioned adapter for this section.
        super(R.layout.item_header, R.layout.item_agenda);
        this.context = context;
        this.dataList = data;
    }

    public void setSectionTime(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setItemListener(OnMyAgendaActionListener itemListener) {
        this.listener = itemListener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list is treated as an empty section with no rows.
        return dataList == null ? 0 : dataList.size();
    }

    public void removeFromList(MyAgenda data) {
        // The constructor stored the caller's list reference, so the removal also changes the
        // caller's list.
        dataList.remove(data);
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        final ChildViewHolder itemHolder = (ChildViewHolder) holder;
        // position is relative to this section, from 0 to size minus 1.
        final MyAgenda agenda = dataList.get(position);

        int count = dataList.size();
        // An IllegalStateException thrown while binding is caught and ignored, leaving the row as
        // bound up to that point.
        try {
            // Track and venue use GONE when empty, so the row collapses instead of keeping blank
            // space.
            if (!TextUtils.isEmpty(agenda.getTrack())) {
                itemHolder.tvTrack.setText(agenda.getTrack());
                itemHolder.tvTrack.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvTrack.setVisibility(View.GONE);
            }
            itemHolder.tvLabel.setText(agenda.getProgram());

            itemHolder.itemView.setEnabled(true);
            itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        listener.onViewDetail(agenda);
                    }
                }
            });

            if (!TextUtils.isEmpty(agenda.getVenue())) {
                itemHolder.tvVenue.setText(agenda.getVenue());
                itemHolder.tvVenue.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvVenue.setVisibility(View.GONE);
            }
            // The bookmark icon is always hidden in this list.
            itemHolder.ivBookmark.setVisibility(View.GONE);
            // The divider hides on the last row and on rows whose sched type is 3. With 3 rows,
            // positions 0 and 1 show it unless their type is 3, and position 2 never does.
            if (position == count - 1) {
                itemHolder.divider.setVisibility(View.GONE);
            } else if (position != count - 1 && agenda.getSchedType() == 3L) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }
        } catch (IllegalStateException e) {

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

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;
        private TextView tvDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView)itemView.findViewById(R.id.tv_label);
            tvDesc = (TextView)itemView.findViewById(R.id.tv_description);
        }

        public void bind(final Context context, long startTime, long endTime) {
            // Formats the range from startTime to endTime using TimeUtils.formatDate and the given
            // flags.
            String dateText = TimeUtils.formatDate(context, startTime, endTime, 524313);
            tvLabel.setText(dateText);

            boolean isOnGoing = TimeUtils.isSessionOnGoing(startTime, endTime);
            if (isOnGoing) {
                // Selection is set or cleared on every bind, because recycled holders would
                // otherwise keep a stale ongoing state.
                itemView.setSelected(true);
                tvDesc.setText(context.getString(R.string.label_ongoing));
                tvDesc.setAllCaps(true);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                itemView.setSelected(false);
                // INVISIBLE keeps the description's space, so headers keep the same height whether
                // or not they are ongoing.
                tvDesc.setVisibility(View.INVISIBLE);
            }
        }
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTrack;
        private TextView tvLabel;
        private TextView tvVenue;
        private ImageView ivBookmark;
        private View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);
            tvTrack = (TextView)itemView.findViewById(R.id.tv_track);
            tvLabel = (TextView)itemView.findViewById(R.id.tv_title);
            tvVenue = (TextView)itemView.findViewById(R.id.tv_room);
            ivBookmark = (ImageView)itemView.findViewById(R.id.iv_bookmarked);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Callback for row clicks, receiving the MyAgenda bound to the clicked row.
     */
    public interface OnMyAgendaActionListener {
        void onViewDetail(MyAgenda agenda);
    }
}
