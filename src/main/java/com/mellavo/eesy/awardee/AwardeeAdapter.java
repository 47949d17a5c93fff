/*
 * Feeds a RecyclerView with one row per Awardee, each showing the name and, when the adapter is
 * built with hasDefaultImg, a cached avatar image. The list arrives later through updateData,
 * which swaps the list reference and redraws every row; until then the adapter reports zero items.
 * Tapping a row passes its Awardee to the listener's onViewProfile.
 */
package com.mellavo.eesy.awardee;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Awardee;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;

import java.util.List;

public class AwardeeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<Awardee> dataList;
    private ListAction.OnAwardeeItemListener listener;
    private final LayoutInflater layoutInflater;
    private boolean hasDefaultImg;

    public AwardeeAdapter(Context context, ListAction.OnAwardeeItemListener listener, boolean hasDefaultImg) {
        this.context = context;
        this.listener = listener;
        this.hasDefaultImg = hasDefaultImg;
        this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Keeps the given list itself, not a copy, so later changes to that list show up on the next
     * bind; a null list yields an empty adapter.
     */
    public void updateData(List<Awardee> dataList) {
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_expert, parent, false);
        // Every row uses the same view holder, whatever the viewType.
        return new ExpertViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The last position is flagged so its row hides the divider; for a list of 3, only the row
        // at position 2 has no divider.
        if (holder instanceof ExpertViewHolder)
            ((ExpertViewHolder) holder).bindView(dataList.get(position), position == dataList.size()-1, context, hasDefaultImg);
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
            tvLabel = itemView.findViewById(R.id.tv_name);
            avatar = itemView.findViewById(R.id.avatar);
            divider = itemView.findViewById(R.id.divider);
        }

        public void bindView(final Awardee item, boolean isLast, Context context, boolean hasDefaultImg) {
            // An IllegalStateException from any of these steps is swallowed, leaving the row
            // partly bound.
            try {
                tvLabel.setText(item.name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onViewProfile(item);
                    }
                });
                // Without a default image the avatar is hidden and the divider's margins are set
                // to zero; the cast requires the divider's layout params to be RelativeLayout
                // params.
                if (!hasDefaultImg) {
                    avatar.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                    params.setMargins(0, 0, 0, 0);
                } else {
                    AppUtils.applyImageCache(context, item.imageLink, avatar, R.drawable.ic_speaker_default, true, null);
                }
                // Visibility is set both ways because holders are recycled: a holder that showed
                // the last row may be reused for a middle position.
                if (isLast)
                    divider.setVisibility(View.GONE);
                else
                    divider.setVisibility(View.VISIBLE);

            } catch (IllegalStateException e) {}
        }
    }
}
