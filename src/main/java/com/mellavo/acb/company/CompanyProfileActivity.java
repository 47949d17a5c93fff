/*
 * Hosts the company profile screen: a toolbar titled with the profile string and a container
 * holding a CompanyProfileFragment. That fragment gets the intent extras as its arguments when
 * there are any.
 */
package com.mellavo.acb.company;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * Company profile
 */

public class CompanyProfileActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event eventItem) {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_company_profile));

        // This runs only on first creation. After recreation the fragment manager restores the
        // existing fragment, and adding again would duplicate it.
        if (savedInstanceState == null) {
            CompanyProfileFragment fragment = new CompanyProfileFragment();
            // Without extras the fragment has no arguments, and it then closes this activity
            // itself in its onCreate.
            if (getIntent().getExtras() != null) {
                fragment.setArguments(getIntent().getExtras());
            }

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment)
                    .commit();
        }
    }
}
