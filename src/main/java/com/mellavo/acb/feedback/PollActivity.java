/*
 * Builds a toolbar screen with an empty title and fills its container once; the fragment reads the
 * session id and poll key itself.
 */
package com.mellavo.acb.feedback;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * Hosts PollFragment with the intent's extras (session id and poll key).
 */
public class PollActivity extends FirebaseActivity {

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
        // Passes an empty title rather than taking one from the extras.
        setupActionBar(true, "");

        // Skipped after recreation, when the fragment manager has already restored the fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, PollFragment.getNewInstance(getIntent().getExtras()))
                    .commit();
        }
    }
}
