/*
 * Reads the session id and an optional speaker id from the arguments. It listens to that session's
 * questions while started and rebuilds the sectioned list from scratch on each change. Questions
 * are filtered to the given speaker, grouped by speaker id in arrival order, and each group
 * becomes one section. After each rebuild it updates the stored timestamp that
 * QuestionsAgendaFragment compares against.
 */
package com.mellavo.acb.questions;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Question;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.util.PreferencesWrapper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

/**
 * The questions of one session. Given a speaker id, only the questions put to that speaker, in one
 * section; otherwise every question, in one section per speaker headed by the speaker's name.
 * Showing them marks the questions read.
 */
public class QuestionsListFragment extends FirebaseFragment {

    /**
     * A null speakerId means the questions for every speaker are shown.
     */
    private String agendaId, speakerId;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private DatabaseReference questionsDatabaseReference;

    public static Fragment getNewInstance(Bundle extras) {
        Fragment fragment = new QuestionsListFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            agendaId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
            speakerId = getArguments().getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_recyclerview, container, false);
        rootView.findViewById(R.id.swiperefresh).setEnabled(false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Without a session id no listener is attached, and the list stays empty.
        if (agendaId != null) {
            questionsDatabaseReference = Question.addListener(contentDatabaseReference, agendaId, questionsValueListener);
        }
    }

    @Override
    public void onStop() {
        // This is null when onStart attached nothing, as happens with no session id.
        if (questionsDatabaseReference != null) {
            questionsDatabaseReference.removeEventListener(questionsValueListener);
        }
        super.onStop();
    }

    private ValueEventListener questionsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A callback can still arrive after detaching, when getActivity would be null and the
            // timestamp could not be stored.
            if (!isAdded()) {
                return;
            }
            // Questions grouped by the speaker they were put to, in the order they come.
            Map<String, List<Question>> bySpeaker = new LinkedHashMap<>();
            for (DataSnapshot item : dataSnapshot.getChildren()) {
                Question question = Question.parse(item);
                // Ids are compared as strings, so a speaker id of 7 matches the extra "7".
                String questionSpeakerId = String.valueOf(question.getSpeakerId());
                if (speakerId != null && !speakerId.equals(questionSpeakerId)) {
                    continue;
                }
                if (!bySpeaker.containsKey(questionSpeakerId)) {
                    bySpeaker.put(questionSpeakerId, new ArrayList<Question>());
                }
                // Keeps first-seen order: questions from speakers 3, 5, 3 give sections 3 then 5,
                // with speaker 3's two questions together.
                bySpeaker.get(questionSpeakerId).add(question);
            }

            // Clearing first makes each change replace the sections rather than add to them.
            sectionedRecyclerViewAdapter.removeAllSections();
            for (List<Question> questionsList : bySpeaker.values()) {
                // With a speaker id there is at most one group, built with the one-argument
                // section; otherwise each group gets the two-argument section with true.
                sectionedRecyclerViewAdapter.addSection(speakerId != null ? new QuestionSection(questionsList) : new QuestionSection(questionsList, true));
            }
            sectionedRecyclerViewAdapter.notifyDataSetChanged();
            // Runs on every change while the list is shown, so questions that arrive while it is
            // open are also marked read.
            PreferencesWrapper.setTimestamp(getActivity());
        }

        // On an error the sections stay as they were, and the timestamp is not moved.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
}
