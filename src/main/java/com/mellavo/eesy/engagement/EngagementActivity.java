/*
 * Hosts EngagementFragment in a toolbar layout. The title comes from a stored info label with the
 * navigation string as fallback, and the activity's intent extras become the fragment's arguments.
 */
package com.mellavo.eesy.engagement;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.PreferencesWrapper;

public class EngagementActivity extends FirebaseActivity {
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

        String title = PreferencesWrapper.getInfoLabel(this, "info_engagement_title", getString(R.string.navigation_engagement));
        setupActionBar(true, title);

        // The fragment is added only on a fresh start, because after recreation the fragment
        // manager restores the existing one and a second copy would stack.
        if(savedInstanceState == null) {
            if (findViewById(R.id.main_container) != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container, EngagementFragment.getNewInstance(getIntent().getExtras())).commit();
            }
        }
    }
}
