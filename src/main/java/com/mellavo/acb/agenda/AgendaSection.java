/*
 * Shows one time slot of the agenda as a sectioned RecyclerView block: a header with the slot's
 * formatted start time and an ongoing marker, then one row per session in the list given at
 * construction. setSectionTime must run before the header binds, otherwise both times are zero.
 * The two-argument constructor enables bookmark markers, found by looking up a MyAgenda entry with
 * the session id in the Realm; the one-argument constructor leaves the Realm null and hides them.
 * Row clicks go to the listener set through setItemListener, except for sessions whose type is 4,
 * which are disabled.
 */
package com.mellavo.acb.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.MyAgenda;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.List;

public class AgendaSection extends StatelessSection {
    /**
     * Held by reference, and its size is read on every bind, so changes made by the caller show up
     * after the next refresh.
     */
    private List<Agenda> dataList;
    private Realm realm;
    /**
     * True only with the Realm constructor, which guarantees realm is set whenever the bookmark
     * query runs.
     */
    private boolean isBookmarkAllowed;
    private long startTime;
    private long endTime;
    private ListAction.OnItemListener<Agenda> listener;

    public AgendaSection(List<Agenda> dataList, Realm realm) {
        super(R.layout.item_header, R.layout.item_agenda);
        this.dataList = dataList;
        this.realm = realm;
        isBookmarkAllowed = true;
    }

    public AgendaSection(List<Agenda> dataList) {
        super(R.layout.item_header, R.layout.item_agenda);
        this.dataList = dataList;
        isBookmarkAllowed = false;
    }

    public void setSectionTime(long mStartTime, long mEndTime) {
        startTime = mStartTime;
        endTime = mEndTime;
    }

    public void setItemListener(ListAction.OnItemListener<Agenda> listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final ChildViewHolder itemHolder = (ChildViewHolder) holder;
        final Agenda agenda = dataList.get(position);
        int size = dataList.size();

        // Only IllegalStateException is caught; the row then keeps whatever the steps before the
        // failure set.
        try {
            if (!TextUtils.isEmpty(agenda.track)) {
                itemHolder.tvTrack.setText(agenda.track);
                itemHolder.tvTrack.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvTrack.setVisibility(View.GONE);
            }

            itemHolder.tvLabel.setText(agenda.program);

            // A disabled view does not fire clicks, so type 4 sessions cannot be opened from the
            // list.
            if (agenda.sessionType != 4) {
                itemHolder.itemView.setEnabled(true);
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The listener is read at click time, so one set after binding still takes
                        // effect.
                        if (AgendaSection.this.listener != null) {
                            AgendaSection.this.listener.onItemClick(agenda);
                        }
                    }
                });
            } else {
                itemHolder.itemView.setEnabled(false);
            }

            if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
                itemHolder.tvVenue.setText(agenda.venue.name);
                itemHolder.tvVenue.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvVenue.setVisibility(View.GONE);
            }

            if (isBookmarkAllowed) {
                // A session counts as bookmarked when at least one MyAgenda row has the same id.
                boolean isBookmarked = realm.where(MyAgenda.class).equalTo("id", agenda.id).count() > 0;
                if (isBookmarked) {
                    itemHolder.ivBookmark.setVisibility(View.VISIBLE);
                } else {
                    if( itemHolder.ivBookmark.getVisibility() == View.VISIBLE ) {
                        itemHolder.ivBookmark.setVisibility(View.GONE);
                    }
                }

            } else if (itemHolder.ivBookmark.getVisibility() == View.VISIBLE) {
                itemHolder.ivBookmark.setVisibility(View.GONE);
            }

            // A count of zero or less hides the whole badge rather than showing "0".
            if (agenda.unreadQuestionsCount > 0) {
                itemHolder.unreadQuestionsLayout.setVisibility(View.VISIBLE);
                itemHolder.tvUnreadQuestionsCount.setText(String.valueOf(agenda.unreadQuestionsCount));
            } else {
                itemHolder.unreadQuestionsLayout.setVisibility(View.GONE);
            }

            // This reduces to hiding the divider on the last row or on any row with schedType 3;
            // with three rows, position 2 always hides it, and position 0 hides it only when its
            // schedType is 3.
            if ((position != size - 1 && agenda.schedType == 3) || position == size - 1) {
                itemHolder.divider.setVisibility(View.GONE);
            } else {
                itemHolder.divider.setVisibility(View.VISIBLE);
            }
        }
        catch(IllegalStateException e) {

        }
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.bind(this.startTime, this.endTime);
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTrack;
        private TextView tvLabel;
        private TextView tvVenue;
        private ImageView ivBookmark;
        private RelativeLayout unreadQuestionsLayout;
        private TextView tvUnreadQuestionsCount;
        private View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);
            tvTrack = (TextView) itemView.findViewById(R.id.tv_track);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_title);
            tvVenue = (TextView) itemView.findViewById(R.id.tv_room);
            ivBookmark = (ImageView) itemView.findViewById(R.id.iv_bookmarked);
            unreadQuestionsLayout = (RelativeLayout) itemView.findViewById(R.id.agenda_unread_questions_count_circle);
            tvUnreadQuestionsCount = (TextView) itemView.findViewById(R.id.tv_unread_questions_count);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel;
        TextView tvDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_description);
        }

        public void bind(long mStartTime, long mEndTime) {

            Context context = itemView.getContext();
            // The label is built from the start time alone; the end time is used only for the
            // ongoing check below.
            String label = TimeUtils.formatDate(context, mStartTime, mStartTime, 1);
            tvLabel.setText(label);

            // Ongoing headers are marked selected and show the uppercase label, while others use
            // INVISIBLE so the description keeps its space in the layout.
            if (TimeUtils.isSessionOnGoing(mStartTime, mEndTime)) {
                itemView.setSelected(true);

                tvDesc.setText(context.getString(R.string.label_ongoing));
                tvDesc.setAllCaps(true);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                itemView.setSelected(false);
                tvDesc.setVisibility(View.INVISIBLE);
            }

        }
    }
}
