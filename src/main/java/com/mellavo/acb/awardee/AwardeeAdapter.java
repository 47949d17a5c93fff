/*
 * Feeds a RecyclerView with awardee rows. updateData swaps in a new list and redraws, and a
 * private view holder builds each row from the item_expert layout. A tap on a row passes that
 * row's awardee to the listener's onViewProfile. The hasDefaultImg flag is fixed at construction
 * and decides for every row whether an avatar is loaded or hidden.
 */
package com.mellavo.acb.awardee;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Awardee;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.util.AppUtils;

import java.util.List;

public class AwardeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final LayoutInflater layoutInflater;
    private ListAction.OnAwardeeItemListener listener;
    /**
     * Held by reference, not copied; it stays null until updateData is first called, and
     * getItemCount reports zero rows while it is null.
     */
    private List<Awardee> dataList;
    private boolean hasDefaultImg;
    private Context context;

    public AwardeeAdapter(Context context, ListAction.OnAwardeeItemListener listener, boolean hasDefaultImg) {
        this.context = context;
        this.listener = listener;
        this.hasDefaultImg = hasDefaultImg;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateData(List<Awardee> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_expert, parent, false);
        return new ExpertViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // onCreateViewHolder only ever returns ExpertViewHolder, so this check always passes. The
        // last-row flag is true only at position size - 1, e.g. position 2 of a three-item list,
        // and that row hides its divider.
        if (holder instanceof ExpertViewHolder) {
            ((ExpertViewHolder) holder).bindView(dataList.get(position), position == dataList.size() - 1, context, hasDefaultImg);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    private static class ExpertViewHolder extends RecyclerView.ViewHolder {
        private ListAction.OnAwardeeItemListener listener;
        private TextView tvLabel;
        private ImageView avatar;
        private View divider;

        public ExpertViewHolder(View itemView, ListAction.OnAwardeeItemListener listener) {
            super(itemView);

            this.listener = listener;
            this.tvLabel = (TextView) itemView.findViewById(R.id.tv_name);
            this.avatar = (ImageView) itemView.findViewById(R.id.avatar);
            this.divider = itemView.findViewById(R.id.divider);
        }

        /**
         * The click listener is set again on each bind so that a recycled row reports the awardee
         * it now shows, not the one it showed before.
         */
        public void bindView(final Awardee item, final boolean isLast, Context context, boolean hasDefaultImg) {
            try {
                tvLabel.setText(item.name);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewProfile(item);
                    }
                });

                // hasDefaultImg is fixed for the whole adapter, so the zeroed divider margins
                // never have to be restored when a row is recycled.
                if (!hasDefaultImg) {
                    avatar.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams dividerLayoutParam
                            = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                    dividerLayoutParam.setMargins(0, 0, 0, 0);
                } else {
                    // The avatar is loaded through AppUtils.applyImageCache, with
                    // ic_speaker_default passed as the default drawable.
                    AppUtils.applyImageCache(context, item.imageLink,
                            avatar, R.drawable.ic_speaker_default, true, null);
                }

                // Visibility is set in both branches because a recycled holder may still carry
                // GONE from an earlier last row.
                if (isLast) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException ex) {
                // Binding is skipped when the view state is invalid
            }
        }
    }
}
