/*
 * Builds one time slot of the agenda in a sectioned RecyclerView adapter. The header shows the
 * slot's day and whether it is running now. Each row shows one session with track, title, venue,
 * bookmark mark and unread-question badge. Callers pass the session list at construction, then set
 * the slot times with setSectionTime and an optional click listener before binding. The
 * constructor that takes a Realm turns on bookmark lookups against saved MyAgenda rows, while the
 * one without it leaves realm null and never queries it.
 */
package com.mellavo.eesy.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.List;

/**
 * Creates a section of agenda items
 */
public class AgendaSection extends StatelessSection {

    private List<Agenda> dataList;
    private ListAction.OnItemListener<Agenda> listener;
    /**
     * This flag is true only through the Realm constructor. It guards every use of realm, so the
     * list-only constructor never touches the null field.
     */
    private boolean isBookmarkAllowed;
    private Realm realm;

    /**
     * Slot bounds used only by the header. Both stay 0 until setSectionTime is called.
     */
    private long startTime, endTime;

    public AgendaSection(List<Agenda> dataList, Realm realm){
        super(R.layout.item_header, R.layout.item_agenda);

        this.dataList = dataList;
        this.realm = realm;
        isBookmarkAllowed = true;
    }

    public AgendaSection(List<Agenda> dataList){
        super(R.layout.item_header, R.layout.item_agenda);

        this.dataList = dataList;
        this.isBookmarkAllowed = false;
    }

    public void setSectionTime(long startTime, long endTime){
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public void setItemListener(ListAction.OnItemListener<Agenda> listener){
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // Reads the caller's list directly, so later changes to it show once the adapter is
        // notified.
        return dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder itemHolder = (ChildViewHolder) holder;
        // Row views are reused, so the branches below set each view both ways instead of relying
        // on layout defaults.
        final Agenda agenda = dataList.get(position);
        int size = dataList.size();
        try {
            // A null or empty track hides the field so no blank line is left.
            if(!TextUtils.isEmpty(agenda.track)){
                itemHolder.tvTrack.setText(agenda.track);
                itemHolder.tvTrack.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvTrack.setVisibility(View.GONE);
            }
            itemHolder.tvLabel.setText(agenda.program);

            // session type 4 items are not clickable
            if(agenda.sessionType != 4L) {
                itemHolder.itemView.setEnabled(true);
                // listener is read at click time, so a listener set after binding still receives
                // clicks.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(agenda);
                        }
                    }
                });
            } else {
                itemHolder.itemView.setEnabled(false);
            }
            // The venue shows only when there is a venue object and its name is non-empty.
            if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
                itemHolder.tvVenue.setText(agenda.venue.name);
                itemHolder.tvVenue.setVisibility(View.VISIBLE);
            } else {
                itemHolder.tvVenue.setVisibility(View.GONE);
            }
            if (isBookmarkAllowed) {
                // A session counts as bookmarked when at least one MyAgenda row has the same id.
                boolean bookmarkExists = realm.where(MyAgenda.class)
                        .equalTo("id", agenda.id)
                        .count() > 0;
                if (bookmarkExists) {
                    itemHolder.ivBookmark.setVisibility(View.VISIBLE);
                } else if (itemHolder.ivBookmark.getVisibility() == View.VISIBLE) {
                    itemHolder.ivBookmark.setVisibility(View.GONE);
                }
            } else if (itemHolder.ivBookmark.getVisibility() == View.VISIBLE) {
                itemHolder.ivBookmark.setVisibility(View.GONE);
            }

            // The badge shows the raw count, and zero or a negative value hides it.
            if (agenda.unreadQuestionsCount > 0){
                itemHolder.unreadQuestionsLayout.setVisibility(View.VISIBLE);
                itemHolder.tvUnreadQuestionsCount.setText(String.valueOf(agenda.unreadQuestionsCount));
            } else {
                itemHolder.unreadQuestionsLayout.setVisibility(View.GONE);
            }

            // The condition reduces to schedType != 3 and not the last row. With 4 rows, position
            // 1 shows the divider when schedType is 2 and hides it when schedType is 3. Position 3
            // hides it either way.
            if( (position == size - 1 || agenda.schedType != 3) && position != size - 1) {
                itemHolder.divider.setVisibility(View.VISIBLE);
            } else {
                itemHolder.divider.setVisibility(View.GONE);
            }
        }catch (IllegalStateException e){}
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        // The header reads startTime and endTime at bind, so setSectionTime must run before the
        // section is drawn.
        headerHolder.bind(startTime, endTime);
    }

    /**
     * The actual layout in the RecyclerView for the agenda
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTrack;
        private TextView tvLabel;
        private ImageView ivBookmark;
        private TextView tvVenue;
        private RelativeLayout unreadQuestionsLayout;
        private TextView tvUnreadQuestionsCount;
        private View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);
            tvTrack = itemView.findViewById(R.id.tv_track);
            tvLabel = itemView.findViewById(R.id.tv_title);
            tvVenue = itemView.findViewById(R.id.tv_room);
            ivBookmark = itemView.findViewById(R.id.iv_bookmarked);
            unreadQuestionsLayout = itemView.findViewById(R.id.agenda_unread_questions_count_circle);
            tvUnreadQuestionsCount = itemView.findViewById(R.id.tv_unread_questions_count);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * The actual layout in the RecyclerView header for the label
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvLabel;
        TextView tvDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_label);
            tvDesc = itemView.findViewById(R.id.tv_description);
        }

        public void bind(final long startTime, final long endTime){
            Context context = itemView.getContext();
            // Both time arguments are the start time, so the day label depends on the start only.
            String dayLabel = TimeUtils.formatDate(context, startTime, startTime, 1);
            tvLabel.setText(dayLabel);

            // The selected state and the ongoing label both follow TimeUtils.isSessionOnGoing for
            // the slot bounds.
            if (TimeUtils.isSessionOnGoing(startTime, endTime)){
                itemView.setSelected(true);
                tvDesc.setText(context.getString(R.string.label_ongoing));
                tvDesc.setAllCaps(true);
                tvDesc.setVisibility(View.VISIBLE);
            } else {
                itemView.setSelected(false);
                // INVISIBLE rather than GONE keeps the header's layout the same whether or not the
                // slot is ongoing.
                tvDesc.setVisibility(View.INVISIBLE);
            }
        }
    }
}
