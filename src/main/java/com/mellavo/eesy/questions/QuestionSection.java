/*
 * Supplies one section of a sectioned RecyclerView adapter, listing questions in the agenda item
 * layout with an optional header that shows the speaker. The header text is taken once in the
 * constructor from the first question, and each row shows the question text with a "From:" line
 * for the asker. The agenda widgets that do not apply to questions are hidden.
 */
package com.mellavo.eesy.questions;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Question;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class QuestionSection extends StatelessSection {

    /**
     * Held by reference, so the row count follows later changes to the caller's list, while
     * speakerName, computed once, does not.
     */
    private List<Question> questionsList;
    private String speakerName;
    private boolean showHeader;

    public QuestionSection(List<Question> questionsList, boolean showHeader) {
        // Passing both layouts gives the section a header; the one-argument constructor passes
        // only the item layout.
        super(R.layout.item_header, R.layout.item_agenda);
        this.questionsList = questionsList;
        this.showHeader = showHeader;
        // Uses the first question's speaker name, or its speaker id when the name is null. For
        // example, a name of null with an id of "s1" gives "s1", and an empty or null list gives
        // null.
        this.speakerName = (questionsList != null && questionsList.size() > 0 ? (questionsList.get(0).getSpeakerName() != null ? questionsList.get(0).getSpeakerName() : questionsList.get(0).getSpeakerId()) : null);
    }

    public QuestionSection(List<Question> questionsList) {
        super(R.layout.item_agenda);
        this.questionsList = questionsList;
        this.showHeader = false;
        this.speakerName = (questionsList != null && questionsList.size() > 0 ? (questionsList.get(0).getSpeakerName() != null ? questionsList.get(0).getSpeakerName() : questionsList.get(0).getSpeakerId()) : null);
    }

    @Override
    public int getContentItemsTotal() {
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
        //specific to speaker question

        if (showHeader) {
            // The header is bound only when showHeader is true, so otherwise it keeps whatever the
            // recycled view last showed.
            HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
            headerHolder.bind(speakerName);
        }
    }

    private static class ChildViewHolder extends RecyclerView.ViewHolder {

        private TextView tvTrack, tvLabel, tvVenue;
        private RelativeLayout unreadQuestionsLayout;
        private TextView tvUnreadQuestionsCount;
        private ImageView ivBookmark;
        private View divider;

        public ChildViewHolder(View itemView) {
            super(itemView);

            tvTrack = (TextView) itemView.findViewById(R.id.tv_track);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_title);
            tvVenue = (TextView) itemView.findViewById(R.id.tv_room);
            ivBookmark = (ImageView) itemView.findViewById(R.id.iv_bookmarked);
            unreadQuestionsLayout = (RelativeLayout) itemView.findViewById(R.id.agenda_unread_questions_count_circle);
            tvUnreadQuestionsCount = (TextView) itemView.findViewById(R.id.tv_unread_questions_count);

            divider = itemView.findViewById(R.id.divider);
        }

        public void bind(int position, List<Question> questionsList) {
            final Question question = questionsList.get(position);

            try {

                // Rows are disabled, and no click handling is set for them in this section.
                itemView.setEnabled(false);

                // Both branches set visibility, so a recycled row that showed an asker before does
                // not keep its "From:" line.
                if (!TextUtils.isEmpty(question.getAsker())) {
                    String asker = question.getAsker();
                    tvTrack.setText("From: " + asker);
                    tvTrack.setVisibility(View.VISIBLE);
                } else {
                    // Hidden rows are made visible again for a recycled holder whose question
                    // has an asker.
                    tvTrack.setVisibility(View.GONE);
                }

                tvLabel.setText(question.getQuestion());

                // The venue, bookmark and unread badge belong to the shared agenda layout and are
                // always hidden for question rows.
                tvVenue.setVisibility(View.GONE);

                ivBookmark.setVisibility(View.GONE);
                unreadQuestionsLayout.setVisibility(View.GONE);

                //hide divider if last item
                int listSize = questionsList.size();
                // The divider is hidden only under the last question of this section's list. For
                // example, with 3 questions it is hidden at position 2.
                if (position == (listSize - 1)) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }
            } catch (IllegalStateException ise) {
                //ignored
            }
        }
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView tvLabel, tvDesc;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
            tvDesc = (TextView) itemView.findViewById(R.id.tv_description);
        }

        public void bind(String speakerName) {
            // Clears any selected state left from recycling. INVISIBLE keeps the description's
            // space, so the header height stays the same.
            itemView.setSelected(false);
            tvLabel.setText(speakerName);
            tvDesc.setVisibility(View.INVISIBLE);
        }
    }
}
