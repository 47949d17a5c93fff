/*
 * Builds one titled block of an agenda's expert list inside a sectioned RecyclerView adapter. The
 * header row shows the label, and each expert row shows name, avatar, rating state and swipe
 * actions. Experts are appended one at a time through updateDataList, and the row count is read
 * from that same list. Each item bind queries the Realm given at construction to see whether the
 * current session already holds a rating for that expert. Profile, rate and ask actions go to the
 * shared listener, and swipe actions are rebuilt on every bind because row views are recycled
 * between experts.
 */
package com.mellavo.eesy.agenda;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.data.model.RatingExpert;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

/**
 * Creates a section of expertList for Agenda
 */
public class AgendaExpertSection extends StatelessSection {

    /**
     * Experts in insertion order. The list starts empty and only grows through updateDataList, so
     * position N binds the Nth expert added.
     */
    private List<Expert> dataList;
    private String label;
    private ListAction.OnExpertItemListener expertItemListener;
    private Realm realm;
    /**
     * Session whose id and isRatable flag decide whether rating buttons show and which
     * RatingExpert rows count as ratings.
     */
    private Agenda agenda;
    /**
     * Id of the signed-in user, handed to each row holder so that user's own row gets no swipe
     * actions. It may be null.
     */
    private String userId;

    public AgendaExpertSection(String label, Agenda agenda, String userId, Realm realm, ListAction.OnExpertItemListener listener){
        // Header rows use item_header and each expert row uses the swipeable expert layout.
        super(R.layout.item_header, R.layout.item_expert_swipeable);

        this.label = label;
        this.realm = realm;
        this.agenda = agenda;
        this.userId = userId;
        expertItemListener = listener;

        dataList = new ArrayList<>();
    }

    /**
     * There is no duplicate check, so adding the same expert twice shows two rows. Add experts
     * before the adapter is notified, since the item count comes from this list.
     */
    public void updateDataList(Expert data) {
        dataList.add(data);
    }

    @Override
    public int getContentItemsTotal() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // Each holder keeps its own copy of userId from creation time instead of reading the
        // section's field at bind.
        return new ChildViewHolder(view, userId);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder childItemHolder = (ChildViewHolder) holder;
        // The whole list is passed so the holder can tell whether this position is the section's
        // last row when deciding on the divider.
        childItemHolder.bind(dataList, position, expertItemListener, realm, agenda);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new ParentViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        ParentViewHolder headerHolder = (ParentViewHolder) holder;
        headerHolder.bind(label);
    }

    /**
     * The actual layout in the RecyclerView for the expert
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder{

        private TextView tvLabel;
        private Button btnRating;
        private ImageView avatar;
        private View divider;
        private RelativeLayout swipeActionLeftButton;
        private RelativeLayout swipeActionRightButton;
        private SwipeLayout swipeLayout;

        private String userId;

        /**
         * All row views are looked up once here, and bind only reuses these references.
         */
        public ChildViewHolder(View itemView, String mUserId) {
            super(itemView);
            swipeLayout = (SwipeLayout)itemView.findViewById(R.id.agendaExpertSwipeLayout);
            swipeActionLeftButton = (RelativeLayout)itemView.findViewById(R.id.agendaExpertSwipeLeftButton);
            swipeActionRightButton = (RelativeLayout)itemView.findViewById(R.id.agendaExpertSwipeRightButton);
            tvLabel = (TextView)itemView.findViewById(R.id.tv_name);
            btnRating = (Button)itemView.findViewById(R.id.btn_rating);
            avatar = (ImageView)itemView.findViewById(R.id.avatar);
            divider = itemView.findViewById(R.id.divider);

            userId = mUserId;
        }

        /**
         * Fills the row for the expert at position. The index is relative to this section's list,
         * not to the whole adapter.
         */
        public void bind(List<Expert> dataList, int position, final ListAction.OnExpertItemListener listener, Realm realm, Agenda agenda){
            try{
                final Context context = itemView.getContext();
                final Expert expert = dataList.get(position);
                final int size = dataList.size();
                tvLabel.setText(expert.name);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The profile click set here is removed when a swipe starts and added
                        // again after release, through the swipe listener below.
                        listener.onViewProfile(expert);
                    }
                });

                AppUtils.applyImageCache(context, expert.imageLink, avatar, R.drawable.ic_speaker_default);

                // When the session is ratable, the button's selected state marks the expert as
                // already rated. That needs a RatingExpert row matching both ids: expert 7 rated
                // in session 12 selects the button only in session 12's list.
                if(agenda.isRatable) {
                    RatingExpert ratingData = realm.where(RatingExpert.class)
                            .equalTo("expertId", expert.id)
                            .equalTo("sessionId", agenda.id)
                            .findFirst();
                    if(ratingData != null) {
                        btnRating.setSelected(true);
                    } else {
                        btnRating.setSelected(false);
                    }
                } else {
                    btnRating.setVisibility(View.GONE);
                }

                // Clearing drag edges, swipe listeners and button clicks first stops a recycled
                // row from keeping the actions of the expert it showed before. The current user's
                // row then ends up with no swipe at all.
                swipeLayout.clearDragEdge();
                swipeLayout.removeAllSwipeListener();
                swipeActionLeftButton.setOnClickListener(null);
                swipeActionRightButton.setOnClickListener(null);
                // With no userId, every expert gets swipe actions. Otherwise the row whose expert
                // id equals the user id is skipped.
                if(userId==null || !expert.id.contentEquals(userId)){ //hide for current user

                    swipeActionLeftButton.setBackgroundColor(context.getResources().getColor(R.color.swipe_rate_background_color));
                    swipeActionLeftButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if (listener!=null){
                                // Rating receives the expert's id and name rather than the Expert
                                // object.
                                listener.onRateExpert(expert.id, expert.name);
                            }
                        }
                    });

                    swipeActionRightButton.setBackgroundColor(context.getResources().getColor(R.color.swipe_ask_background_color));
                    swipeActionRightButton.setOnClickListener(new View.OnClickListener(){
                        @Override
                        public void onClick(View view) {
                            if (listener!=null){
                                listener.onAskExpertQuestion(expert);
                            }
                        }
                    });

                    // LayDown keeps the action buttons fixed beneath the row while its surface
                    // slides off them.
                    swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                    // Rate is reachable only by swiping from the left edge, and only for experts
                    // flagged ratable. The ask action on the right edge is added for every expert
                    // that reaches this branch.
                    if(expert.isRatable) {
                        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeActionLeftButton);
                    }
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeActionRightButton);
                    // Listeners from earlier binds are removed above, so each row keeps a single
                    // listener. It reacts to a swipe.
                    swipeLayout.addSwipeListener(new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout layout) {
                            DebugLog.w(context, "Swipe onStartOpen");
                            // Dropping the row click while a swipe is under way keeps the drag
                            // from also opening the profile.
                            itemView.setOnClickListener(null);
                        }

                        @Override
                        public void onOpen(SwipeLayout layout) {
                            DebugLog.w(context, "Swipe onOpen");
                        }

                        @Override
                        public void onStartClose(SwipeLayout layout) {
                            DebugLog.w(context, "Swipe onStartClose");

                        }

                        @Override
                        public void onClose(SwipeLayout layout) {
                            DebugLog.w(context, "Swipe onClose");
                        }

                        @Override
                        public void onUpdate(SwipeLayout layout, int leftOffset, int topOffset) {
                            DebugLog.w(context, "Swipe onUpdate");
                        }

                        @Override
                        public void onHandRelease(SwipeLayout layout, float xvel, float yvel) {
                            DebugLog.w(context, "Swipe onHandRelease");
                            // restore the profile click once the swipe gesture has settled
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (listener!=null){
                                                listener.onViewProfile(expert);
                                            }
                                        }
                                    });
                                }
                            }, 1200);
                        }
                    });
                }

                // The divider is hidden only on the section's last row. With 3 experts, position 2
                // hides it while 0 and 1 show it. Both branches set it because holders are reused.
                if(position == size-1){
                    divider.setVisibility(View.GONE);
                } else{
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e){}
        }

    }

    /**
     * The actual layout in the RecyclerView header for the label
     */
    private static class ParentViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;
        public ParentViewHolder(View itemView) {
            super(itemView);
            tvLabel = itemView.findViewById(R.id.tv_label);
        }

        /**
         * Sets only the header text; no other header state changes.
         */
        public void bind(String mLabel){
            tvLabel.setText(mLabel);
        }

    }
}
