/*
 * Hosts the questions agenda screen: it sets up the toolbar, sends two analytics events and, on
 * first creation only, places a QuestionsAgendaFragment built from the launching Intent's extras
 * into main_container.
 */
package com.mellavo.acb.questions;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;

public class QuestionsAgendaActivity extends FirebaseActivity{

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, getString(R.string.label_questions));
        AnalyticsUtils.sendEvent("view_question_detail", "item_name", PreferencesWrapper.getEventCode(this));
        AnalyticsUtils.sendEvent("view_question_list");
        // The fragment is added only when there is no saved state, because after recreation the
        // fragment manager restores the existing one and a replace would swap in a fresh instance.
        if(savedInstanceState == null) {
            if (findViewById(R.id.main_container) != null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, QuestionsAgendaFragment.getNewInstance(getIntent().getExtras()))
                        .commit();
            }
        }
    }
}
