package com.mellavo.acb.authentication;

import android.support.v4.app.Fragment;

/**
 * Hosts CodeListFragment, where the user joins an event by its code.
 */
public class CodeListActivity extends AuthHostActivity {

    @Override
    protected Fragment newFragment() {
        return new CodeListFragment();
    }
}
