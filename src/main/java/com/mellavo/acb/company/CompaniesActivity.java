/*
 * Hosts the company list screen. It inflates a layout with a toolbar and a container, and titles
 * the action bar from the launching intent. On first creation it places a CompaniesFragment that
 * gets the intent's extras as its arguments.
 */
package com.mellavo.acb.company;

import android.os.Bundle;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * This shows the list of company.
 */

public class CompaniesActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event eventItem) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        String testName = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_TITLE");
        setupActionBar(true, testName);
        // The fragment is added only when the container exists and there is no saved state. After
        // recreation the fragment manager restores the existing fragment, and adding again would
        // stack a second one.
        if (findViewById(R.id.main_container) != null && savedInstanceState == null) {
            CompaniesFragment fragment = new CompaniesFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, fragment, "companylist")
                    .commit();
        }
    }
}
