package com.mellavo.acb.authentication;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.mellavo.acb.R;

/**
 * Hosts LoginFragment; the screens it leads to replace it in the main container.
 */
public class LoginActivity extends AuthHostActivity {

    @Override
    protected Fragment newFragment() {
        return new LoginFragment();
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
}
