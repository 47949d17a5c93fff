/*
 * Sets the toolbar layout as the content, then adds a WebView sized to fill the main container and
 * loads the page from the launching intent. JavaScript is switched on for the pages it shows.
 */
package com.mellavo.acb.ui;

import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.mellavo.acb.R;
import com.mellavo.acb.util.Constants;
import com.mellavo.eesylib.ui.BaseActivity;

/**
 * Shows the page of the "url" extra under a toolbar titled with the title extra; links open in
 * the same view.
 */
public class WebActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);
        // Must come after setContentView, because setupActionBar looks up the toolbar in the
        // current layout and returns null when it finds none.
        setupActionBar(true, getIntent().getStringExtra(Constants.EXTRA_TITLE));

        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        ((ViewGroup) findViewById(R.id.main_container)).addView(webView,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        String url = getIntent().getStringExtra("url");
        // Without the extra nothing is loaded, and the screen shows an empty WebView under the
        // toolbar.
        if (url != null) {
            webView.loadUrl(url);
        }
    }
}
