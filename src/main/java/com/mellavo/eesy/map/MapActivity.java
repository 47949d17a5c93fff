/*
 * Opens the venue map by hosting a VenueMapFragment in the main container, tagged with the map
 * navigation title.
 */
package com.mellavo.eesy.map;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class MapActivity extends FirebaseActivity {
    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event data) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_fragment);

        Fragment fragment = new VenueMapFragment();
        // Passing the intent extras as arguments lets a venue id supplied by the caller reach the
        // fragment, which then shows only that venue.
        fragment.setArguments(getIntent().getExtras());
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment, getString(R.string.navigation_map))
                .commit();
    }
}
