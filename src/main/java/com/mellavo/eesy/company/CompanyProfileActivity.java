/*
 * Hosts a single company's profile. It sets up the toolbar layout with a fixed title and, on first
 * creation, adds a CompanyProfileFragment with the intent's extras, when there are any, as its
 * arguments. Event listening is switched off.
 */
package com.mellavo.eesy.company;

import android.os.Bundle;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;

public class CompanyProfileActivity extends FirebaseActivity {

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_company_profile));

        // Only on fresh creation; after recreation the fragment manager restores the existing
        // fragment.
        if (bundle == null) {
            CompanyProfileFragment frag = new CompanyProfileFragment();
            if(getIntent().getExtras() != null){
                frag.setArguments(getIntent().getExtras());
            }
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, frag).commit();
        }


    }
}
