/*
 * Lays out a toolbar container and fills it once; the fragment, not this activity, reads the
 * individual extras.
 */
package com.mellavo.acb.feedback;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * Hosts AskQuestionFragment with the intent's extras (session id, speaker id and name); the
 * speaker's name is the title.
 */
public class AskQuestionActivity extends FirebaseActivity {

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
        // getStringExtra returns null when the extra is missing, and that null is passed on as the
        // title.
        setupActionBar(true, getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID"));

        // After recreation the fragment manager restores the fragment itself, so this runs only on
        // first creation.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, AskQuestionFragment.getNewInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
