/*
 * Hosts ExpertsFragment in a toolbar container layout. It sets the action bar title from an intent
 * extra and sends a view_experts analytics event tagged with the stored event code. On first
 * creation only, it places the fragment in main_container. listenToEvent returns false and
 * eventOutput does nothing.
 */
package com.mellavo.acb.expert;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;

public class ExpertActivity extends FirebaseActivity {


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

        String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);

        AnalyticsUtils.sendEvent("view_experts", "item_name", PreferencesWrapper.getEventCode(this));

        // Create the fragment
        if (savedInstanceState == null) {
            // If the layout has no main_container, no fragment is added.
            if (findViewById(R.id.main_container) != null) {

                ExpertsFragment fragInfo = new ExpertsFragment();
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container, fragInfo).commit();

            }
        }


    }




}
