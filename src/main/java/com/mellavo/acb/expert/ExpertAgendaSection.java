/*
 * Supplies one section to a SectionedRecyclerViewAdapter: a header row showing label, from
 * item_header, followed by one item_agenda row per Agenda in the list. Binding an item fills the
 * program title, a formatted time range, the venue and the track, and hides each field that has no
 * value. It also sends taps to the listener given through setItemListener. Because the click
 * handler calls that listener directly, setItemListener must be called before a row can be tapped.
 * The divider is hidden on the last row and on rows of a certain schedule type.
 */
package com.mellavo.acb.expert;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class ExpertAgendaSection extends StatelessSection {
    private Context context;
    private String label;

    /**
     * Kept as passed in; its size is read again on every bind. A null list gives zero items.
     */
    private List<Agenda> itemList;
    /**
     * Null until setItemListener is called.
     */
    private ListAction.OnItemListener<Agenda> listener;


    public ExpertAgendaSection(Context context, String label, List<Agenda> itemList) {
        // The two layout ids tell the library which views to inflate for the header and for each
        // item.
        super(R.layout.item_header, R.layout.item_agenda);

        this.context = context;
        this.label = label;

        this.itemList = itemList;
    }

    public void setItemListener (ListAction.OnItemListener<Agenda> listener) {
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // Null is treated as an empty section, so only the header would show.
        return itemList == null ? 0 : itemList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childItemHolder = (ChildViewHolder) holder;

        // The current size is passed so bind can tell which row is last.
        childItemHolder.bind(itemList.get(position), position, itemList.size(), listener, context);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

        headerHolder.bind(label);
    }



    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        private TextView tvVenue;
        private TextView tvTime;
        private TextView tvTrack;

        private View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);

            tvLabel = (TextView) itemView.findViewById(R.id.tv_title);

            tvVenue = (TextView) itemView.findViewById(R.id.tv_room);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvTrack = (TextView) itemView.findViewById(R.id.tv_track);

            divider = itemView.findViewById(R.id.divider);
        }

        public void bind(final Agenda agenda, int position, int total, final ListAction.OnItemListener<Agenda> listener, Context context) {
            try {
                tvLabel.setText(agenda.program);

                // Re-enabled on every bind because the view may be recycled.
                itemView.setEnabled(true);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(agenda);
                    }
                });


                // A start time of 0 or less hides the time view entirely.
                if(agenda.getTimeStart() > 0) {
                    // An end of -1 falls back to the start; for example, start 1000 and end -1
                    // format as the range 1000 to 1000.
                    long endTime = agenda.getTimeEnd() != -1 ? agenda.getTimeEnd() : agenda.getTimeStart();

                    tvTime.setText(TimeUtils.formatDate(context, agenda.getTimeStart(), endTime, 524313));

                    tvTime.setVisibility(View.VISIBLE);
                } else {
                    tvTime.setVisibility(View.GONE);
                }

                // Hidden when there is no venue object or the venue has a blank name.
                if(agenda.venue != null && (!TextUtils.isEmpty(agenda.venue.name))) {
                    tvVenue.setText(agenda.venue.name);
                    tvVenue.setVisibility(View.VISIBLE);
                } else {
                    tvVenue.setVisibility(View.GONE);
                }

                // An empty or null track hides the track view.
                if(!TextUtils.isEmpty(agenda.track)) {
                    tvTrack.setText(agenda.track);
                    tvTrack.setVisibility(View.VISIBLE);
                } else {
                    tvTrack.setVisibility(View.GONE);
                }


                // With total 4, position 3 always hides the divider; position 1 hides it only if
                // its schedType is 3; all other rows show it.
                if(position == total - 1) {
                    divider.setVisibility(View.GONE);
                } else if(position != total - 1 && agenda.schedType == 3) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException ice) {
            }
        }
    }

    /**
     * Binds only the section label into tv_label.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
        }

        public void bind(String label) {
            tvLabel.setText(label);
        }
    }
}
