package com.mellavo.eesylib.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesylib.R;
import com.mellavo.eesylib.util.AuthUtils;

/**
 * Base of the app's activities: holds the sign-in helper and sets up the support Toolbar with the
 * id "toolbar" in the activity's layout as its action bar.
 */
public class BaseActivity extends AppCompatActivity {

    public AuthUtils authUtils;

    private Toolbar toolbar;
    /** Colour asked for before the toolbar exists; applied when it is set up. */
    private Integer toolbarColor;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        authUtils = AuthUtils.getInstance();
    }

    /** Makes the layout's toolbar the action bar; returns null when the layout has none. */
    public Toolbar setupActionBar(boolean homeAsUpEnabled, String titleText) {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        if (toolbar == null) {
            return null;
        }
        if (toolbarColor != null) {
            toolbar.setBackgroundColor(toolbarColor);
        }
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
            actionBar.setTitle(titleText);
        }
        return toolbar;
    }

    public void setToolbarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public void setToolbarColor(int color) {
        toolbarColor = color;
        if (toolbar != null) {
            toolbar.setBackgroundColor(color);
        }
    }

    /** The signed-in Firebase user's id, or null. */
    public String getFirebaseUserId() {
        FirebaseUser user = authUtils != null ? authUtils.getCurrentUser() : null;
        return user != null ? user.getUid() : null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
