/*
 * Binds poll options to rows that show one of two modes: a selectable radio list before the user
 * has answered, or results with a percentage and a level-filled background afterwards. The owning
 * screen sets the total count, answered flag, image visibility and chosen option id through
 * setters, none of which refresh the list. Only updateDataList calls notifyDataSetChanged, so the
 * setters take effect on the next bind. Taps in selection mode update selectedPos and are reported
 * through OnItemInteractionListener.
 */
package com.mellavo.eesy.feedback;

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
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.PollOption;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.AppUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PollAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final LayoutInflater layoutInflater;
    private FirebaseActivity activity;
    private List<PollOption> dataList;
    private OnItemInteractionListener listener;
    /**
     * -1 means no row is chosen. Otherwise it holds the position of the last row tapped in
     * selection mode.
     */
    private int selectedPos = -1;
    /**
     * Compared with each option's id to highlight the user's answer in results mode.
     */
    private String optionId;
    private boolean hasAnsweredPoll;
    private int totalCount;
    private boolean showItemImages;
    /**
     * Resolved once from the theme. Its resource is reapplied to rows in selection mode, because
     * results mode replaces the row background.
     */
    private TypedValue itemBgValue;

    public PollAdapter(FirebaseActivity context, OnItemInteractionListener listener) {
        this.activity = context;
        this.layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        dataList = new ArrayList<>();
        this.listener = listener;
        itemBgValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, itemBgValue, true);
    }

    public void updateDataList(List<PollOption> dataList) {
        // The list is stored by reference. A null list yields zero items in getItemCount.
        this.dataList = dataList;
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the new total shows only after the next rebind.
     */
    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public void setHasAnsweredPoll(boolean hasAnswered) {
        this.hasAnsweredPoll = hasAnswered;
    }

    public void showItemImages(boolean showItemImages) {
        this.showItemImages = showItemImages;
    }

    public void setSelectedOptionId(String optionId) {
        this.optionId = optionId;
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = layoutInflater.inflate(R.layout.item_poll, parent, false);
        return new PollViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (holder instanceof PollViewHolder) {
            ((PollViewHolder) holder).bindView(position);
        }
    }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    interface OnItemInteractionListener {
        void onItemClicked(PollOption item);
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
                if (FormatUtility.isValidTrim(item.imageUrl)) {
                    imageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Attached only for a non-blank URL. The else branch clears the
                            // listener so a recycled row does not open an earlier image.
                            ShowPollItemImage.show(activity, item.imageUrl);
                        }
                    });
                } else {
                    imageView.setOnClickListener(null);
                }
            } else {
                imageView.setVisibility(View.GONE);
            }

            // Results need both an answer and a positive total. A total of 0 avoids dividing by
            // zero and falls back to selection mode.
            if (hasAnsweredPoll && totalCount > 0) {
                double percent = (double) item.responseCount / (double) totalCount;
                // The value is truncated, not rounded. For example, 1 response out of 3 gives
                // 0.333 and shows "33%".
                int percentage = (int) (percent * 100);
                tvPercentage.setText(String.format(Locale.US, "%1$d%%", percentage));
                tvPercentage.setVisibility(View.VISIBLE);

                itemView.setBackgroundResource(R.drawable.poll_bg_level);
                // item.id must be non-null here. The matching row swaps to the selected
                // background.
                if (item.id.equals(optionId)) {
                    itemView.setBackgroundResource(R.drawable.poll_bg_selected_level);
                }
                // Drawable levels run from 0 to 10000, so 33% sets level 3300 and fills about a
                // third of the background.
                itemView.getBackground().setLevel(percentage * 100);

                radioBtn.setVisibility(View.GONE);
                // Result rows are disabled so taps do nothing. Because rows are recycled, the
                // other branch re-enables them.
                if (itemView.isEnabled()) {
                    itemView.setEnabled(false);
                }
            } else {
                if (!itemView.isEnabled()) {
                    itemView.setEnabled(true);
                }

                // The checked state is set on every bind, because a recycled row keeps the radio
                // state of its previous item.
                if (selectedPos == position) {
                    radioBtn.setChecked(true);
                } else {
                    radioBtn.setChecked(false);
                }

                itemView.setBackgroundResource(itemBgValue.resourceId);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Both the old and new positions are refreshed, so the old radio is
                        // cleared and the new one checked. The position is the one captured when
                        // the row was bound.
                        int previousPos = selectedPos;
                        selectedPos = position;
                        listener.onItemClicked(item);
                        notifyItemChanged(previousPos);
                        notifyItemChanged(selectedPos);
                    }
                });

                radioBtn.setVisibility(View.VISIBLE);

                tvPercentage.setVisibility(View.GONE);
            }
        }
    }
}
