/*
 * Hosts the awardee list inside a toolbar container. It reads the screen title from the launching
 * intent, sends a "view_awardees" analytics event and, on first creation only, places an
 * AwardeesFragment in the main container. It opts out of event updates, so eventOutput has nothing
 * to do.
 */
package com.mellavo.acb.awardee;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;

public class AwardeeActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);

        AnalyticsUtils.sendEvent("view_awardees");

        if (savedInstanceState == null) {
            // During initial setup, plug in the awardees fragment.
            if (findViewById(R.id.main_container) != null) {
                getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new AwardeesFragment()).commit();
            }
        }
    }

}
