/*
 * Hosts EngagementFragment in a screen with a toolbar and passes the launching intent's extras on
 * as the fragment's arguments. The action bar title comes from a stored info label and falls back
 * to the navigation_engagement string.
 */
package com.mellavo.acb.engagement;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.util.PreferencesWrapper;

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
        setupActionBar(true, PreferencesWrapper.getInfoLabel(this, "info_engagement_title", getString(R.string.navigation_engagement)));
        // After recreation the fragment manager restores the fragment on its own, so adding it
        // only on a fresh start avoids a second copy. The container check skips layouts that have
        // no main_container.
        if (savedInstanceState == null) {
            if (findViewById(R.id.main_container) != null) {
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, EngagementFragment.getNewInstance(getIntent().getExtras()))
                        .commit();
            }
        }
    }
}
