/*
 * Hosts VenueMapFragment full-screen and passes the launching intent's extras on as its arguments,
 * so a venue-id extra switches the fragment into single-venue mode. Returning false from
 * listenToEvent opts out of the base class's event updates.
 */
package com.mellavo.acb.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

public class MapActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event eventInfo) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_fragment);

        Fragment eventMapFragment = new VenueMapFragment();
        eventMapFragment.setArguments(getIntent().getExtras());

        getSupportFragmentManager().beginTransaction()
            .replace(R.id.main_container, eventMapFragment, getString(R.string.navigation_map)).commit();
    }
}
