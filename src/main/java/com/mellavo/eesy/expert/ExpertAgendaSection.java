/*
 * Supplies one section for a sectioned RecyclerView adapter: a header row showing the label, then
 * one item_agenda row per Agenda. Each row shows the program title, a formatted start–end time,
 * the venue name and the track. Any of the last three that is missing is hidden. Taps are
 * forwarded to the listener set with setItemListener. That listener must be set before a row is
 * tapped, because clicks call it directly.
 */
package com.mellavo.eesy.expert;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class ExpertAgendaSection extends StatelessSection {

	private Context context;
	private String label;
	private List<Agenda> itemList;

	private ListAction.OnItemListener<Agenda> listener;

	public ExpertAgendaSection(Context ctx, String label, List<Agenda> itemList) {
		super(R.layout.item_header, R.layout.item_agenda);
		context = ctx;
		this.label = label;
		this.itemList = itemList;
	}

	public void setItemListener(ListAction.OnItemListener<Agenda> listener) {
		this.listener = listener;
	}

	@Override
	public int getContentItemsTotal() {
		// A null list counts as zero content rows.
		return itemList == null ? 0 : itemList.size();
	}

	@Override
	public RecyclerView.ViewHolder getItemViewHolder(View view) {
		return new ChildViewHolder(view);
	}

	@Override
	public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
		ChildViewHolder childItemHolder = (ChildViewHolder) holder;
		// The list size is passed so the holder can tell whether this row is the last in the
		// section.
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

	/**
	 * ViewHolder for Child List
	 */
	private static class ChildViewHolder extends RecyclerView.ViewHolder {

		private View divider;
		private TextView tvLabel;
		private TextView tvVenue;
		private TextView tvTime;
		private TextView tvTrack;

		public ChildViewHolder(View itemView) {
			super(itemView);
			tvLabel = (TextView) itemView.findViewById(R.id.tv_title);
			tvVenue = (TextView) itemView.findViewById(R.id.tv_room);
			tvTime = (TextView) itemView.findViewById(R.id.tv_time);
			tvTrack = (TextView) itemView.findViewById(R.id.tv_track);
			divider = itemView.findViewById(R.id.divider);
		}

		public void bind(final Agenda agenda, int position, int size,
						 final ListAction.OnItemListener<Agenda> listener, final Context context) {
			try {
				tvLabel.setText(agenda.program);

				// Enabled state and each field's visibility are reset on every bind because
				// holders are reused across rows.
				itemView.setEnabled(true);
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onItemClick(agenda);
					}
				});

				// Rows without a positive start time hide the time field. For example, start 0
				// leaves the time hidden, while a set start with end -1 is formatted with start
				// and end equal.
				if (agenda.getTimeStart() > 0) {
					// Missing end time, use start time as fallback
					long endTime = agenda.getTimeEnd() == -1 ? agenda.getTimeStart() : agenda.getTimeEnd();
					// DateUtils format flags: show time, no year, show date, abbreviate all
					tvTime.setText(TimeUtils.formatDate(context, agenda.getTimeStart(), endTime, 524313));

					tvTime.setVisibility(View.VISIBLE);
				} else {
					tvTime.setVisibility(View.GONE);
				}

				// The venue object is checked for null before its name, so an agenda with no venue
				// simply hides the room field.
				if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
					tvVenue.setText(agenda.venue.name);
					tvVenue.setVisibility(View.VISIBLE);
				} else {
					tvVenue.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(agenda.track)) {
					tvTrack.setText(agenda.track);
					tvTrack.setVisibility(View.VISIBLE);
				} else {
					tvTrack.setVisibility(View.GONE);
				}

				// The divider is hidden on the last row and on any row whose schedType is 3. For
				// example, with size 4, position 3 is hidden, position 1 with schedType 3 is
				// hidden, and other rows are shown.
				if (position == size - 1) {
					divider.setVisibility(View.GONE);
				} else if (position != size - 1 && agenda.schedType == 3) {
					divider.setVisibility(View.GONE);
				} else {
					divider.setVisibility(View.VISIBLE);
				}
			} catch (IllegalStateException ise) {
				// suppress exception
			}
		}
	}

}
