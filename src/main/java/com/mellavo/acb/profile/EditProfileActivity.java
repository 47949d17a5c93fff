/*
 * Builds a toolbar screen titled with the navigation_myinfo string, shows EditProfileFragment in
 * it and keeps event listening off.
 */
package com.mellavo.acb.profile;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * Hosts EditProfileFragment under a toolbar that carries its save action.
 */
public class EditProfileActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_myinfo));

        // Only on first creation; after recreation the restored fragment is kept rather than
        // replaced by a new one.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new EditProfileFragment())
                    .commit();
        }
    }
}
