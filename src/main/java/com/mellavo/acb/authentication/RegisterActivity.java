package com.mellavo.acb.authentication;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;

/**
 * Hosts RegisterFragment; the screens it leads to replace it in the main container.
 */
public class RegisterActivity extends FirebaseActivity {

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
                    .replace(R.id.main_container, new RegisterFragment())
                    .commit();
        }
    }

    /**
     * Google and Facebook sign-in are started from the activity, so their results come here and
     * go on to the shown fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.main_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Back is ignored while the shown sign-in screen is busy.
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
