package com.mellavo.acb.authentication;

import android.support.v4.app.Fragment;

/**
 * Hosts RegisterFragment; like the login screen, it hands Google and Facebook sign-in results on
 * to the shown fragment.
 */
public class RegisterActivity extends LoginActivity {

    @Override
    protected Fragment newFragment() {
        return new RegisterFragment();
    }
}
