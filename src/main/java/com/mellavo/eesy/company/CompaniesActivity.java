/*
 * Hosts the company list screen. It uses a layout with a toolbar and a container, and titles the
 * action bar from the intent's EXTRA_TITLE. On first creation it places a CompaniesFragment that
 * takes all of the intent's extras as its arguments, and it opts out of event listening.
 */
package com.mellavo.eesy.company;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class CompaniesActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.container_toolbar_fragment);
        final String title = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, title);

        // The fragment is added only when the layout has the container and there is no saved
        // state. After recreation, the fragment manager restores the existing "companylist"
        // fragment instead of creating a new one.
        if (findViewById(R.id.main_container) != null) {
            if (bundle == null) {
                CompaniesFragment frag = new CompaniesFragment();
                frag.setArguments(getIntent().getExtras());
                getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.main_container, frag, "companylist")
                        .commit();
            }
        }
    }
}
