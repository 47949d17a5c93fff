package com.mellavo.acb.authentication;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * Hosts one screen of signing in or joining an event; the screens it leads to replace it in the
 * main container.
 */
public abstract class AuthHostActivity extends FirebaseActivity {

    protected abstract Fragment newFragment();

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
                    .replace(R.id.main_container, newFragment())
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
