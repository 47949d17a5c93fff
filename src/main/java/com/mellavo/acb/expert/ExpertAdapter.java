/*
 * Feeds a RecyclerView with one row per expert. updateData swaps in a whole new list and redraws
 * every row. Each row is inflated from item_expert and bound through ExpertViewHolder. The holder
 * shows the name and sends taps to the shared listener's onViewProfile. Depending on
 * hasDefaultImg, it either loads the avatar through the image cache or hides it and zeroes the
 * divider margins. The last row hides its divider.
 */
package com.mellavo.acb.expert;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Expert;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.util.AppUtils;

import java.util.List;

public class ExpertAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Null until updateData is first called; getItemCount treats null as zero rows.
     */
    private List<Expert> dataList;
    private final LayoutInflater layoutInflater;
    private ListAction.OnExpertItemListener listener;

    private Context context;
    /**
     * When false, every row hides its avatar instead of loading an image.
     */
    private boolean hasDefaultImg;


    public ExpertAdapter(Context context, ListAction.OnExpertItemListener listener, boolean hasDefaultImg) {
        this.context = context;
        this.listener = listener;
        this.hasDefaultImg = hasDefaultImg;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void updateData(List<Expert> dataList) {
        this.dataList = dataList;
        // Rebinds all rows, since no finer change information is kept.
        this.notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; parent is passed so the
        // row's layout params resolve against it.
        View view = layoutInflater.inflate(R.layout.item_expert, parent, false);
        return new ExpertViewHolder(view, this.listener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ExpertViewHolder) {
            ExpertViewHolder vh = (ExpertViewHolder) holder;
            // isLastItem is true only for the final index; with 3 experts, only position 2 gets
            // true.
            vh.bindView(dataList.get(position), position == (dataList.size() - 1), context, hasDefaultImg);
        }

    }


    @Override
    public int getItemCount() {
        return this.dataList == null ? 0 : dataList.size();
    }





    private static class ExpertViewHolder extends RecyclerView.ViewHolder{

        private ImageView avatar;
        private View divider;

        private TextView tvLabel;
        /**
         * The same listener instance is shared by every row.
         */
        private ListAction.OnExpertItemListener listener;



        public ExpertViewHolder(View itemView, ListAction.OnExpertItemListener listener) {

            super(itemView);
            this.listener = listener;
            tvLabel = (TextView) itemView.findViewById(R.id.tv_name);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            divider = itemView.findViewById(R.id.divider);
        }

        public void bindView(final Expert item, boolean isLastItem, Context context, boolean hasDefaultImg) {
            try {

                tvLabel.setText(item.name);

                // Set on every bind so a recycled row reports the expert it now shows, not the one
                // it showed before.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onViewProfile(item);
                    }
                });

                if(!hasDefaultImg) {
                    avatar.setVisibility(View.GONE);
                    // Assumes the divider sits in a RelativeLayout, and changes the margins on its
                    // existing params object.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) divider.getLayoutParams();
                    params.setMargins(0,0,0,0);
                } else {
                    AppUtils.applyImageCache(context, item.imageLink, avatar, R.drawable.ic_speaker_default, true, null);
                }
                // Both branches are needed because rows are recycled: a view that was last before
                // must show its divider again when reused elsewhere.
                if(isLastItem) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException ise) {
            }
        }
    }

}
