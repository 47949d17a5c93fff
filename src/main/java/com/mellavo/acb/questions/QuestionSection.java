/*
 * Renders one group of questions as a section of a sectioned RecyclerView: an optional header
 * holding the speaker name, then one row per question in the agenda item layout. Both constructors
 * take the speaker name from the first question and fall back to its speaker ID when the name is
 * null; an empty or null list gives a null name. The list is held by reference and read at bind
 * time.
 */
package com.mellavo.acb.questions;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Question;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class QuestionSection extends StatelessSection {

    private String speakerName;
    private List<Question> questionsList;
    private boolean showHeader;

    /**
     * Registers both a header and an item layout. showHeader still decides whether the header gets
     * filled in, so with false the header view is inflated but keeps its layout's default content.
     */
    public QuestionSection(List<Question> questionsList, boolean showHeader) {
        super(R.layout.item_header, R.layout.item_agenda);
        this.questionsList = questionsList;
        this.showHeader = showHeader;
        speakerName = questionsList != null && questionsList.size() > 0 ? (questionsList.get(0).getSpeakerName() != null ? questionsList.get(0).getSpeakerName() : questionsList.get(0).getSpeakerId()) : null;
    }

    /**
     * Content-only variant: no header layout is registered, and showHeader is forced to false.
     */
    public QuestionSection(List<Question> questionsList) {
        super(R.layout.item_agenda);
        this.questionsList = questionsList;
        this.showHeader = false;
        speakerName = questionsList != null && questionsList.size() > 0 ? (questionsList.get(0).getSpeakerName() != null ? questionsList.get(0).getSpeakerName() : questionsList.get(0).getSpeakerId()) : null;
    }

    @Override
    public int getContentItemsTotal() {
        // The list must be non-null here; only the speaker-name lookup in the constructors
        // tolerates null.
        return questionsList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ChildViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ChildViewHolder itemHolder = (ChildViewHolder) holder;

        itemHolder.bind(position, questionsList);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {

        if(showHeader) {
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;

            headerHolder.bind(speakerName);
        }
    }

    /**
     * Holds the views of the shared agenda row layout; most of them are hidden in bind because
     * question rows do not use them.
     */
    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTrack;
        private TextView tvLabel;
        private TextView tvVenue;
        private ImageView ivBookmark;
        private RelativeLayout unreadQuestionsLayout;
        private TextView tvUnreadQuestionsCount;
        private View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);

            tvTrack = (TextView) itemView.findViewById(R.id.tv_track);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_title);
            tvVenue = (TextView) itemView.findViewById(R.id.tv_room);

            ivBookmark = (ImageView) itemView.findViewById(R.id.iv_bookmarked);
            unreadQuestionsLayout = (RelativeLayout) itemView.findViewById(R.id.agenda_unread_questions_count_circle);
            tvUnreadQuestionsCount = (TextView) itemView.findViewById(R.id.tv_unread_questions_count);
            divider = (View) itemView.findViewById(R.id.divider);
        }

        /**
         * Fills one row. The track line shows "From: " plus the asker, or is hidden when there is
         * none, and the title gets the question text. The row is disabled, and venue, bookmark and
         * unread badge are always hidden. Any IllegalStateException during binding is swallowed,
         * which leaves the row partly filled.
         */
        public void bind(int position, List<Question> questionsList){
            Question question = questionsList.get(position);

            try{

                itemView.setEnabled(false);

                String asker = "";

                if(!TextUtils.isEmpty(question.getAsker())) {

                    asker = question.getAsker();

                    tvTrack.setText("From: " + asker);
                    tvTrack.setVisibility(View.VISIBLE);
                }
                else{
                    // The visibility is set back to visible when the same holder later binds
                    // a question that has an asker.
                    tvTrack.setVisibility(View.GONE);
                }
                tvLabel.setText(question.getQuestion());
                tvVenue.setVisibility(View.GONE);
                ivBookmark.setVisibility(View.GONE);
                unreadQuestionsLayout.setVisibility(View.GONE);

                // hide the divider on the last item
                int size = questionsList.size();
                // Only the final row hides its divider: in a list of 3, position 2 hides it and
                // positions 0 and 1 show it.
                if (position == (size - 1)){
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            }
            catch(IllegalStateException ise){

            }

        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        TextView tvLabel;
        TextView tvDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_description);
        }

        /**
         * INVISIBLE hides the description but keeps its space in the header layout, unlike GONE.
         */
        public void bind(String speakerName) {
            itemView.setSelected(false);
            tvLabel.setText(speakerName);
            tvDesc.setVisibility(View.INVISIBLE);
        }

    }
}
