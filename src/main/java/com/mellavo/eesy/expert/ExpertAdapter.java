/*
 * Backs a RecyclerView of experts. updateData swaps in a new list and refreshes all rows. Each row
 * is inflated from item_expert and bound by ExpertViewHolder, and tapping a row calls the
 * listener's onViewProfile with that row's expert. The hasDefaultImg flag, fixed at construction,
 * decides for every row whether the avatar is loaded or hidden. The last row drops its divider.
 */
package com.mellavo.eesy.expert;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;

import java.util.List;

public class ExpertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private Context context;
	private List<Expert> dataList;
	private ListAction.OnExpertItemListener listener;
	private boolean hasDefaultImg;
	private final LayoutInflater layoutInflater;

	public ExpertAdapter(Context context, ListAction.OnExpertItemListener listener,
						 boolean hasDefaultImg) {
		this.context = context;
		this.listener = listener;
		this.hasDefaultImg = hasDefaultImg;
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * The list is stored by reference. Passing null shows no rows, because getItemCount treats
	 * null as zero.
	 */
	public void updateData(List<Expert> data) {
		this.dataList = data;
		notifyDataSetChanged();
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View view = layoutInflater.inflate(R.layout.item_expert, parent, false);
		return new ExpertViewHolder(view, listener);
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// The last-row flag compares position with size minus one; for a list of 3, only position
		// 2 hides its divider.
		if (holder instanceof ExpertViewHolder) {
			((ExpertViewHolder) holder).bindView(dataList.get(position),
					(position == dataList.size() - 1), context, hasDefaultImg);
		}
	}

	@Override
	public int getItemCount() {
		// A null list yields zero rows, so onBindViewHolder is never reached before updateData
		// supplies data.
		return dataList == null ? 0 : dataList.size();
	}

	/**
	 * ViewHolder for General List
	 */
	private static class ExpertViewHolder extends RecyclerView.ViewHolder {

		private ListAction.OnExpertItemListener listener;

		private TextView tvLabel;
		private ImageView avatar;
		private View divider;

		public ExpertViewHolder(View itemView, ListAction.OnExpertItemListener listener) {
			super(itemView);
			this.listener = listener;

			tvLabel = (TextView) itemView.findViewById(R.id.tv_name);
			avatar = (ImageView) itemView.findViewById(R.id.avatar);
			divider = itemView.findViewById(R.id.divider);
		}

		public void bindView(final Expert item, boolean isLast, Context context, boolean hasDefaultImg) {
			// An IllegalStateException during binding is swallowed, leaving the row as far as it
			// got.
			try {
				tvLabel.setText(item.name);
				// A fresh click listener is set on every bind, so a recycled holder always reports
				// the expert it currently shows.
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						listener.onViewProfile(item);
					}
				});
				// When there is no default image, the avatar is hidden and the divider's existing
				// layout params are changed in place to zero margins.
				if (!hasDefaultImg) {
					avatar.setVisibility(View.GONE);
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
					params.setMargins(0, 0, 0, 0);
				} else {
					AppUtils.applyImageCache(context, item.imageLink, avatar, R.drawable.ic_speaker_default,
							true,
							null);
				}

				// Both branches set visibility explicitly because recycled holders keep whatever
				// visibility their previous row left.
				if (isLast) {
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
