/*
 * Hosts a survey screen: it shows a toolbar titled from the intent extra and places one
 * SurveyFragment in the main container.
 */
package com.mellavo.eesy.survey;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class SurveyActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        // Opts out of the event listening done in the base onStart, so eventOutput is never
        // reached from there.
        return false;
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);

        // On recreation the fragment manager restores the fragment itself, so adding it again
        // would stack a duplicate.
        if (savedInstanceState == null && findViewById(R.id.main_container) != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, new SurveyFragment())
                    .commit();
        }
    }
}
