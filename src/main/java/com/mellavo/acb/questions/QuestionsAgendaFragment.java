/*
 * Lists sessions from a live Firebase listener, which is attached in onStart and removed in
 * onStop. Each change rebuilds a map of session id to questions and stores an unread counter for
 * each session in preferences. A question is unread when its timestamp is above the single stored
 * timestamp. QuestionsListFragment moves that timestamp forward whenever it shows any session's
 * questions. Tapping a row opens QuestionsListActivity for that session.
 */
package com.mellavo.acb.questions;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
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
import java.util.HashMap;
import java.util.List;

/**
 * The organiser's questions: one row per session that has questions, with the count of those
 * newer than the last time questions were read; a row opens that session's questions.
 */
public class QuestionsAgendaFragment extends FirebaseFragment implements QuestionsAgendaAdapter.QuestionsAgendaListener {

    private QuestionsAgendaAdapter adapter;
    private DatabaseReference questionsDatabaseReference;

    public static Fragment getNewInstance(Bundle extras) {
        Fragment fragment = new QuestionsAgendaFragment();
        fragment.setArguments(extras);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_recyclerview, container, false);
        // Pull-to-refresh is off, because the listener pushes changes as they happen.
        rootView.findViewById(R.id.swiperefresh).setEnabled(false);

        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new QuestionsAgendaAdapter(getActivity(), this);
        recyclerView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The returned reference is kept so onStop can detach the same listener from it.
        questionsDatabaseReference = Question.addListener(contentDatabaseReference, questionsValueListener);
    }

    @Override
    public void onStop() {
        if (questionsDatabaseReference != null) {
            // Detaching from that same reference stops callbacks once the fragment stops.
            questionsDatabaseReference.removeEventListener(questionsValueListener);
        }
        super.onStop();
    }

    @Override
    public void onItemClick(int position, String agendaId, String agendaTopic) {
        Intent intent = new Intent(getActivity(), QuestionsListActivity.class);
        // No speaker extra is added, so QuestionsListFragment shows every question of the session
        // grouped by speaker; the title extra becomes the toolbar title.
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
        intent.putExtra("com.mellavo.eesy.EXTRA_TITLE", agendaTopic);
        startActivity(intent);
    }

    /**
     * The question node holds one child per session id, each holding that session's questions.
     */
    private ValueEventListener questionsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A callback can still arrive after the fragment is detached, when getActivity would
            // be null.
            if (!isAdded()) {
                return;
            }
            long timestamp = PreferencesWrapper.getTimestamp(getActivity());
            HashMap<String, List<Question>> questionsMap = new HashMap<>();
            for (DataSnapshot agendaQuestions : dataSnapshot.getChildren()) {
                List<Question> questionsList = new ArrayList<>();
                int unread = 0;
                for (DataSnapshot item : agendaQuestions.getChildren()) {
                    Question question = Question.parse(item);
                    questionsList.add(question);
                    // With a stored timestamp of 1000, questions at 900, 1200 and 1500 give an
                    // unread count of 2.
                    if (question.getTimestamp() > timestamp) {
                        unread++;
                    }
                }
                // A session with no questions gets no row, and its stored counter is not written.
                if (!questionsList.isEmpty()) {
                    questionsMap.put(agendaQuestions.getKey(), questionsList);
                    PreferencesWrapper.setQuestionAgendaCounter(getActivity(), agendaQuestions.getKey(), unread);
                }
            }
            // The adapter gets the whole rebuilt map on each change, not a diff.
            adapter.updateData(questionsMap);
        }

        // An error leaves the last shown list as it is.
        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };
}
