/*
 * Shows fixed app details, a version label and a contact text, and opens two social pages from
 * buttons. Each button builds an ACTION_VIEW intent. When DeviceUtils reports that nothing can
 * handle it, a second ACTION_VIEW intent is started with the fallback Uri instead.
 */
package com.mellavo.eesy.info;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DeviceUtils;

public class AboutGanAppActivity extends FirebaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_app);
        setupActionBar(true, getString(R.string.navigation_about_ganapp));
        AnalyticsUtils.sendEvent("view_app_detail", "item_name", PreferencesWrapper.getEventCode(this));

        //show the app version
        TextView tvVersion = (TextView) findViewById(R.id.tv_version);
        // The version shown is the literal "1.31" formatted into app_version, so a new release
        // needs this string edited.
        tvVersion.setText(String.format(getString(R.string.app_version), "1.31"));

        //remove highlight on view so touch will not highlight this view
        TextView tvAppUrl = (TextView) findViewById(R.id.tv_app_url);
        // A highlight color of 0 is fully transparent, so touching the text leaves no tint.
        tvAppUrl.setHighlightColor(0);
        tvAppUrl.setText("info@sampleapp.example");

        findViewById(R.id.btn_app_fb).setOnClickListener(this);
        findViewById(R.id.btn_app_ig).setOnClickListener(this);
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {
        // intentionally empty and left blank
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Fallback address for when the first intent has no handler; only the Instagram case
        // assigns it.
        Uri uri = null;
        switch (view.getId()) {
            case R.id.btn_app_fb:
                intent.setData(Uri.parse("http://www.facebook.com/sampleapp"));
                break;
            case R.id.btn_app_ig:
                intent.setData(Uri.parse("http://instagram.com/_u/sampleapp"));
                // Pinning the package limits the intent to the Instagram app. If that app is
                // missing, the availability check fails and the web profile Uri below is opened
                // instead.
                intent.setPackage("com.instagram.android");
                uri = Uri.parse("http://instagram.com/sampleapp");
                break;
        }
        // Both branches start an activity, so every tap leaves this screen.
        if (DeviceUtils.isIntentAvailable(this, intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
    }
}
