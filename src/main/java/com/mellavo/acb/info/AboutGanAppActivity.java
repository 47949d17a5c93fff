/*
 * Shows the app information screen: a version line, a contact text and two social media buttons.
 * Both buttons share one click handler, which builds an ACTION_VIEW intent keyed by button id. The
 * Instagram button first targets the native app by package and falls back to the web profile when
 * no activity can handle that intent.
 */
package com.mellavo.acb.info;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DeviceUtils;

/**
 * GAN App Information Page
 */
public class AboutGanAppActivity
        extends FirebaseActivity
        implements
        View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.detail_app);

        setupActionBar(true, getString(R.string.navigation_about_ganapp));

        AnalyticsUtils.sendEvent("view_app_detail",
                "item_name",
                PreferencesWrapper.getEventCode(this));

        // Display version information
        TextView tvVersion = (TextView) this.findViewById(R.id.tv_version);
        // The version text is substituted into the app_version format string.
        tvVersion.setText(String.format(getString(R.string.app_version), "1.31"));

        // Setup App URL link
        TextView tvAppUrl = (TextView) this.findViewById(R.id.tv_app_url);
        // A transparent highlight means tapping this text shows no selection color.
        tvAppUrl.setHighlightColor(Color.TRANSPARENT);
        tvAppUrl.setText("support@mail.example");

        // Social Media links
        this.findViewById(R.id.btn_app_fb).setOnClickListener(this);

        this.findViewById(R.id.btn_app_ig).setOnClickListener(this);
    }

    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri webUri = null;

        // A view id other than the two buttons leaves the intent without data and webUri null.
        switch (view.getId()) {
            case R.id.btn_app_fb:
                intent.setData(Uri.parse("http://www.facebook.com/sampleapp"));
                break;
            case R.id.btn_app_ig:
                intent.setData(Uri.parse("http://instagram.com/_u/sampleapp"));
                // this is to verify if native instagram application is installed
                // if not fallback to url
                intent.setPackage("com.instagram.android");
                // This is the fallback address, used only when the package-restricted intent above
                // cannot be handled.
                webUri = Uri.parse("http://instagram.com/sampleapp");
                break;
        }

        // When the built intent resolves it is launched as is. Otherwise webUri is opened with a
        // plain view intent, with no package restriction.
        if (DeviceUtils.isIntentAvailable(this, intent)) {
            startActivity(intent);
        } else {
            startActivity(new Intent(Intent.ACTION_VIEW, webUri));
        }
    }
}
