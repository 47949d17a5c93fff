/*
 * Shows one labelled group of experts for an agenda session in a sectioned RecyclerView, as a
 * header row with the label and then one swipeable row per expert. Experts are appended through
 * updateDataList, and each row binding reads from that shared list. For ratable sessions, each
 * binding also queries the Realm to mark experts already rated for this session. A row click opens
 * the profile, a left swipe reveals rating (ratable experts only) and a right swipe reveals asking
 * a question, all routed to the listener given at construction. No swipe actions are set up on the
 * row whose expert id equals the current user id.
 */
package com.mellavo.acb.agenda;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.Expert;
import com.mellavo.acb.data.model.RatingExpert;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;
import io.realm.Realm;

import java.util.ArrayList;
import java.util.List;

public class AgendaExpertSection extends StatelessSection {
    private String label;
    private Realm realm;
    private Agenda agenda;
    private ListAction.OnExpertItemListener expertItemListener;
    /**
     * Starts empty and only grows through updateDataList; nothing removes or deduplicates entries,
     * so adding the same expert twice shows two rows.
     */
    private List<Expert> dataList;
    /**
     * When null, no expert can match the current user, so every row gets swipe actions.
     */
    private String userId;

    public AgendaExpertSection(String label, Agenda agenda, String userId, Realm realm, ListAction.OnExpertItemListener expertItemListener) {
        // The header view built from the first layout reaches getHeaderViewHolder, and each row
        // built from the second reaches getItemViewHolder.
        super(R.layout.item_header, R.layout.item_expert_swipeable);
        this.label = label;
        this.realm = realm;
        this.agenda = agenda;
        this.userId = userId;
        this.expertItemListener = expertItemListener;

        dataList = new ArrayList<>();
    }

    /**
     * Nothing here notifies an adapter, so the caller has to refresh the list after adding for the
     * new row to appear.
     */
    public void updateDataList(Expert expert) {
        dataList.add(expert);
    }

    @Override
    public int getContentItemsTotal() {
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        // Each holder keeps the user id so that bind can compare it against the expert's id.
        return new ChildViewHolder(view, userId);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ChildViewHolder childItemHolder = (ChildViewHolder) holder;
        // The whole list and the position are passed so that bind can tell whether this is the
        // last row and hide its divider.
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

    private static class ChildViewHolder extends RecyclerView.ViewHolder {
        private SwipeLayout swipeLayout;
        private RelativeLayout swipeActionLeftButton, swipeActionRightButton;
        private TextView tvLabel;
        private Button btnRating;
        private ImageView avatar;
        private View divider;
        private String userId;
        /**
         * Records which expert the holder currently shows, so the delayed click restore can detect
         * that a recycled holder was rebound meanwhile.
         */
        private Expert boundExpert;
        /**
         * Kept so that the next bind can remove this listener before attaching a new one for the
         * new expert.
         */
        private SwipeLayout.SwipeListener swipeListener;

        public ChildViewHolder(View itemView, String userId) {
            super(itemView);
            swipeLayout = (SwipeLayout) itemView.findViewById(R.id.agendaExpertSwipeLayout);
            swipeActionLeftButton = (RelativeLayout) itemView.findViewById(R.id.agendaExpertSwipeLeftButton);
            swipeActionRightButton = (RelativeLayout) itemView.findViewById(R.id.agendaExpertSwipeRightButton);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_name);
            btnRating = (Button) itemView.findViewById(R.id.btn_rating);
            avatar = (ImageView) itemView.findViewById(R.id.avatar);
            divider = itemView.findViewById(R.id.divider);
            this.userId = userId;
        }

        public void bind(final List<Expert> dataList, final int position, final ListAction.OnExpertItemListener listener, final Realm realm, final Agenda agenda) {
            // Any exception while binding is caught and ignored, so views not yet reached keep
            // what an earlier bind left in them.
            try {
                final Context context = itemView.getContext();
                final Expert expert = dataList.get(position);
                boundExpert = expert;
                int size = dataList.size();

                tvLabel.setText(expert.name);
                // The profile click is removed again in onStartOpen while a swipe is in progress.
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onViewProfile(expert);
                    }
                });

                AppUtils.applyImageCache(context, expert.imageLink, avatar, R.drawable.ic_speaker_default);

                // The button is selected only when a RatingExpert exists whose expertId is this
                // expert's id and whose sessionId is the agenda's id.
                if (agenda.isRatable) {
                    // mark the rating button when this expert was already rated for the session
                    RatingExpert ratingExpert = realm.where(RatingExpert.class).equalTo("expertId", expert.id).equalTo("sessionId", agenda.id).findFirst();
                    if (ratingExpert != null) {
                        btnRating.setSelected(true);
                    } else {
                        btnRating.setSelected(false);
                    }
                } else {
                    btnRating.setVisibility(View.GONE);
                }

                // The swipe actions are set up only when no user is known or the expert is someone
                // other than the current user, so users cannot rate or question themselves. Any
                // swipe setup from a recycled view is cleared first.
                swipeLayout.getDragEdgeMap().clear();
                swipeLayout.removeSwipeListener(swipeListener);
                // With userId "u1", an expert with id "u1" skips this block and keeps only the
                // profile click; with a null userId every expert enters it.
                if (userId == null || expert.id.contentEquals(userId) == false) {

                    swipeActionLeftButton.setBackgroundColor(context.getResources().getColor(R.color.swipe_rate_background_color));
                    swipeActionLeftButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onRateExpert(expert.id, expert.name);
                            }
                        }
                    });

                    swipeActionRightButton.setBackgroundColor(context.getResources().getColor(R.color.swipe_ask_background_color));
                    swipeActionRightButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (listener != null) {
                                listener.onAskExpertQuestion(expert);
                            }
                        }
                    });

                    // LayDown mode keeps the action buttons still underneath while the row surface
                    // slides off them.
                    swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
                    // The left edge, and with it the rate action, exists only for ratable experts;
                    // the right edge with the question action is always added here.
                    if (expert.isRatable) {
                        swipeLayout.addDrag(SwipeLayout.DragEdge.Left, swipeActionLeftButton);
                    }
                    swipeLayout.addDrag(SwipeLayout.DragEdge.Right, swipeActionRightButton);
                    // A new listener is added on every bind; earlier ones are removed above.
                    swipeListener = new SwipeLayout.SwipeListener() {
                        @Override
                        public void onStartOpen(SwipeLayout swipeLayout) {
                            DebugLog.w(context, "Swipe onStartOpen");
                            // Dropping the item click during a swipe keeps the end of the drag
                            // from also counting as a profile click.
                            itemView.setOnClickListener(null);
                        }

                        @Override
                        public void onOpen(SwipeLayout swipeLayout) {
                            DebugLog.w(context, "Swipe onOpen");

                        }

                        @Override
                        public void onStartClose(SwipeLayout swipeLayout) {
                            DebugLog.w(context, "Swipe onStartClose");

                        }

                        @Override
                        public void onClose(SwipeLayout swipeLayout) {
                            DebugLog.w(context, "Swipe onClose");
                        }

                        @Override
                        public void onUpdate(SwipeLayout swipeLayout, int leftOffset, int topOffset) {
                            DebugLog.w(context, "Swipe onUpdate");
                        }

                        @Override
                        public void onHandRelease(SwipeLayout swipeLayout, float xvel, float yvel) {
                            DebugLog.w(context, "Swipe onHandRelease");
                            //when user's hand released, restore the profile click after a delay.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // If the holder was rebound to another expert within the 1200
                                    // ms delay, this returns and leaves the newer binding's click
                                    // listener alone.
                                    if (boundExpert != expert) {
                                        return;
                                    }
                                    itemView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            if (listener != null) {
                                                listener.onViewProfile(expert);
                                            }
                                        }
                                    });
                                }
                            }, 1200);
                        }
                    };
                    swipeLayout.addSwipeListener(swipeListener);
                }


                // With five experts, position 4 hides its divider and positions 0 to 3 show it.
                if (position == size - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
        }

    }

    private static class ParentViewHolder extends RecyclerView.ViewHolder {
        private TextView tvLabel;

        public ParentViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
        }

        /**
         * Sets the section label passed at construction as the header text.
         */
        public void bind(String mLabel) {
            tvLabel.setText(mLabel);
        }

    }
}
