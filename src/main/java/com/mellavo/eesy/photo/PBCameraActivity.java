package com.mellavo.eesy.photo;

import android.os.Bundle;
import android.view.WindowManager;

import com.mellavo.eesy.R;
import com.mellavo.eesylib.ui.BaseActivity;

/**
 * Full-screen camera host that keeps the screen on and holds PBCameraFragment.
 */
public class PBCameraActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_fragment);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // replace() with a tag adds the fragment on first creation; after recreation the restored one is kept.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.main_container, new PBCameraFragment(), "fragmentCamera").commit();
        }
    }
}
