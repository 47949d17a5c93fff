package com.mellavo.acb.photo;

import android.os.Bundle;
import android.view.WindowManager;

import com.mellavo.acb.R;
import com.mellavo.eesylib.ui.BaseActivity;

/**
 * Hosts the camera fragment full screen, with the screen kept on.
 */
public class PBCameraActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.container_fragment);
        // The window flags are set here, before any fragment is attached.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // replace rather than add, so it does not stack a second camera fragment. The tag
        // "fragmentCamera" allows the fragment to be looked up later. After recreation the
        // restored fragment is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.main_container, new PBCameraFragment(), "fragmentCamera")
                    .commit();
        }
    }
}
