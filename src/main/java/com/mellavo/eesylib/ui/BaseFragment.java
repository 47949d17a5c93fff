package com.mellavo.eesylib.ui;

import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.mellavo.eesylib.R;

/**
 * Base of the app's fragments whose layout holds its own support Toolbar (id "toolbar").
 */
public class BaseFragment extends Fragment {

    /**
     * Colours the fragment's toolbar, titles it and makes it the host activity's action bar, so
     * that the fragment's options menu shows on it. Returns null when the layout has no toolbar.
     */
    public Toolbar setupActionBar(View root, int color, boolean homeAsUpEnabled, String title) {
        Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
        if (toolbar == null || !(getActivity() instanceof AppCompatActivity)) {
            return toolbar;
        }
        toolbar.setBackgroundColor(color);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(homeAsUpEnabled);
            actionBar.setTitle(title);
        }
        return toolbar;
    }

    /** The same steps as setupActionBar, for a fragment shown inside the home screen. */
    public Toolbar setupCustomActionBar(View root, int color, boolean homeAsUpEnabled, String title) {
        return setupActionBar(root, color, homeAsUpEnabled, title);
    }
}
