/*
 * Hosts QuestionsAgendaFragment under a toolbar titled with the questions label, passing on the
 * intent extras as the fragment's arguments. It opts out of event listening, so eventOutput does
 * nothing.
 */
package com.mellavo.eesy.questions;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;

public class QuestionsAgendaActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
        //skip this, event is not used
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, getString(R.string.label_questions));

        //Analytics
        AnalyticsUtils.sendEvent("view_question_detail", "item_name", PreferencesWrapper.getEventCode(this));
        // Both analytics events are sent on every creation, including recreation after a
        // configuration change.
        AnalyticsUtils.sendEvent("view_question_list");

        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and adding it again would stack a second copy.
        if (savedInstanceState == null) {
            // During initial setup, plug in the fragment.
            if (findViewById(R.id.main_container) != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, QuestionsAgendaFragment.getNewInstance(getIntent().getExtras()))
                        .commit();
            }
        }
    }
}
