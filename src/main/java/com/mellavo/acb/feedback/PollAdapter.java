/*
 * Binds poll options to rows in one of two modes. Before the user has answered, each row shows a
 * radio button, and a tap records the selected position, reports the option to the listener and
 * rebinds the old and new rows. Once hasAnsweredPoll is true and the total count is positive, rows
 * become disabled result bars showing each option's share, with the chosen option on a different
 * background. The setters other than updateDataList do not refresh rows, so their changes show
 * only when rows are next rebound.
 */
package com.mellavo.acb.feedback;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.PollOption;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private FirebaseActivity activity;
    private final LayoutInflater layoutInflater;
    private OnItemInteractionListener listener;

    private List<PollOption> dataList;
    private boolean showItemImages;
    private TypedValue itemBgValue;

    /**
     * Position of the tapped row, kept across rebinds so the radio state survives view recycling;
     * it is separate from optionId, which marks the answered option.
     */
    private int selectedPos = RecyclerView.NO_POSITION;
    private int totalCount;
    private boolean hasAnsweredPoll;

    private String optionId;

    public PollAdapter(FirebaseActivity activity, OnItemInteractionListener listener) {
        this.activity = activity;
        layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataList = new ArrayList<>();
        this.listener = listener;
        itemBgValue = new TypedValue();
        // Resolves the theme's selectable background so unanswered rows get standard touch
        // feedback; its resourceId is applied in bindView.
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, itemBgValue, true);
    }

    public void updateDataList(List<PollOption> dataList) {
        // The list is stored by reference rather than copied; a null list yields zero items
        // through getItemCount.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setHasAnsweredPoll(boolean hasAnsweredPoll) {
        this.hasAnsweredPoll = hasAnsweredPoll;
    }

    public void showItemImages(boolean showItemImages) {
        this.showItemImages = showItemImages;
    }

    public void setSelectedOptionId(String optionId) {
        this.optionId = optionId;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = layoutInflater.inflate(R.layout.item_poll, parent, false);
        return new PollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof PollViewHolder) {
            PollViewHolder viewHolder = ((PollViewHolder) holder);
            viewHolder.bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        return (dataList == null) ? 0 : dataList.size();
    }

    private class PollViewHolder extends RecyclerView.ViewHolder {

        private ImageView imageView;
        private RadioButton radioBtn;
        private TextView tvValue;
        private TextView tvPercentage;

        PollViewHolder(View itemView) {
            super(itemView);

            imageView = (ImageView) itemView.findViewById(R.id.pollImage);
            radioBtn = (RadioButton) itemView.findViewById(R.id.radio);
            tvValue = (TextView) itemView.findViewById(R.id.tv_value);
            tvPercentage = (TextView) itemView.findViewById(R.id.tv_percentage);
        }

        void bindView(final int position) {
            final PollOption item = dataList.get(position);
            tvValue.setText(item.value);

            if (showItemImages) {
                imageView.setVisibility(View.VISIBLE);
                AppUtils.applyImageCache(activity, item.imageUrl, imageView, R.drawable.ic_image_default_small, true, null);

                // Click-to-enlarge is attached only for a non-blank URL and cleared otherwise,
                // because a recycled view may still carry the listener of an earlier row.
                if (FormatUtility.isValidTrim(item.imageUrl)) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShowPollItemImage.show(activity, item.imageUrl);
                        }
                    });
                } else {
                    imageView.setOnClickListener(null);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }

            // With a zero total the results view is skipped even after answering, which also keeps
            // the division below from dividing by zero.
            if (hasAnsweredPoll && totalCount > 0) {
                // The share is truncated, not rounded: 3 responses out of 7 gives 42.86, shown as
                // 42%.
                final int percentage = (int) (((double) item.responseCount / totalCount) * 100);
                tvPercentage.setText(String.format(Locale.US, "%1$d%%", percentage));
                tvPercentage.setVisibility(View.VISIBLE);

                itemView.setBackgroundResource(R.drawable.poll_bg_level);

                // Comparing from item.id means a null optionId simply leaves the plain bar;
                // item.id itself must be non-null.
                if (item.id.equals(optionId)) {
                    itemView.setBackgroundResource(R.drawable.poll_bg_selected_level);
                }

                // Drawable levels run from 0 to 10000, so multiplying by 100 maps 42% to level
                // 4200 and fills the bar in proportion.
                itemView.getBackground().setLevel(percentage * 100);
                radioBtn.setVisibility(View.GONE);

                // Answered rows are disabled, and the other branch re-enables them, because
                // recycled views can arrive in either state.
                if (itemView.isEnabled()) {
                    itemView.setEnabled(false);
                }
            } else {
                if (!itemView.isEnabled()) {
                    itemView.setEnabled(true);
                }

                if (selectedPos == position) {
                    radioBtn.setChecked(true);
                } else {
                    radioBtn.setChecked(false);
                }

                itemView.setBackgroundResource(itemBgValue.resourceId);
                // The listener captures the position passed at bind time and is replaced on every
                // rebind.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int preSelection = selectedPos;
                        selectedPos = position;
                        listener.onItemClicked(item);
                        // Rebinding both the previous and the new row unchecks the old radio and
                        // checks the new one, so a single option appears selected.
                        notifyItemChanged(preSelection);
                        notifyItemChanged(selectedPos);
                    }
                });
                radioBtn.setVisibility(View.VISIBLE);
                tvPercentage.setVisibility(View.GONE);
            }
        }
    }

    interface OnItemInteractionListener {
        void onItemClicked(PollOption item);
    }
}
