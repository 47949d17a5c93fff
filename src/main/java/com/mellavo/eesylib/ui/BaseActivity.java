package com.mellavo.eesylib.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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

    /**
     * DeviceUtils.requestPermissions asks through the activity, so its answer is handed on here to
     * the fragments, child fragments included, whose onRequestPermissionsResult handles the code.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Codes with upper bits set were asked by a fragment itself and reached it in super.
        if ((requestCode >> 16) == 0) {
            handOnPermissionsResult(getSupportFragmentManager(), requestCode, permissions, grantResults);
        }
    }

    private static void handOnPermissionsResult(FragmentManager fragmentManager, int requestCode,
                                                String[] permissions, int[] grantResults) {
        for (Fragment fragment : fragmentManager.getFragments()) {
            if (fragment != null && fragment.isAdded()) {
                fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                handOnPermissionsResult(fragment.getChildFragmentManager(), requestCode, permissions, grantResults);
            }
        }
    }
}
