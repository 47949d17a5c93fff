package com.mellavo.acb.questions;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * Hosts QuestionsListFragment with the intent's extras: the session id, and the speaker's id and
 * name when a speaker reads the questions put to them.
 */
public class QuestionsListActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title != null ? title : getString(R.string.label_questions));

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, QuestionsListFragment.getNewInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
