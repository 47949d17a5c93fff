/*
 * Hosts AwardeesFragment under a toolbar whose title comes from the intent's EXTRA_TITLE extra,
 * and sends a view_awardees analytics event on each creation. It opts out of event updates, so
 * eventOutput is left empty.
 */
package com.mellavo.eesy.awardee;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;

public class AwardeeActivity extends FirebaseActivity {
    @Override
    public boolean listenToEvent() {return false;}

    @Override
    public void eventOutput(Event event) {

    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);
        AnalyticsUtils.sendEvent("view_awardees");

        // The fragment is added only on a fresh start with the container present; after a restore
        // the fragment manager brings back the earlier fragment, and adding again would replace it
        // with a new one.
        if (savedInstanceState == null &&
                findViewById(R.id.main_container) != null) {
            // Create a new Fragment to be placed in the activity layout
            final Fragment entryFragment = new AwardeesFragment();
            // Add the fragment to the 'main_container' view
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, entryFragment).commit();
        }
    }
}
