package com.mellavo.acb.authentication;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * Hosts CodeListFragment, where the user joins an event by its code.
 */
public class CodeListActivity extends FirebaseActivity {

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
        setContentView(R.layout.container_fragment);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.main_container, new CodeListFragment())
                    .commit();
        }
    }

    /**
     * Back is ignored while the shown screen is busy.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment instanceof BaseAuthFragment && !((BaseAuthFragment) fragment).isBackNavAllowed()) {
            return;
        }
        super.onBackPressed();
    }
}
