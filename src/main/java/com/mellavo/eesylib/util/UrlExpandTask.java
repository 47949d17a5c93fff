/*
 * Expands a URL off the main thread while a blocking progress dialog is shown, then passes the
 * result to a callback together with the caller's request code. onPreExecute shows the dialog,
 * doInBackground calls HttpHelper.expandUrl on the first argument, and onPostExecute dismisses the
 * dialog and reports the result.
 */
package com.mellavo.eesylib.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import java.io.IOException;

public class UrlExpandTask extends AsyncTask<String, Void, String> {

    public interface UrlExpandCallback {
        public String onUrlExpanded(final String expandedUrl, final int requestCode);
    }

    private Context context;
    private ProgressDialog mProgressDialog;
    private UrlExpandCallback mCallback;
    private int requestCode;

    public UrlExpandTask(final Context context, final UrlExpandCallback callback, final int requestCode) {
        this.context = context;
        this.mCallback = callback;
        this.requestCode = requestCode;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog = ProgressDialog.show(context, null, "Checking...", true);
    }

    @Override
    protected String doInBackground(final String... params) {
        // Stays null when the first argument is empty or when the expansion throws IOException, so
        // either case reaches onPostExecute as null.
        String expandedUrl = null;
        if (!TextUtils.isEmpty(params[0])) {
            try {
                expandedUrl = HttpHelper.expandUrl(params[0]);
            }
            catch (IOException e) {
                e.printStackTrace();
            }
        }
        return expandedUrl;
    }

    @Override
    protected void onPostExecute(final String expandedUrl) {
        super.onPostExecute(expandedUrl);

        mProgressDialog.dismiss();
        // Only a non-empty result reaches the callback; the dialog is dismissed first in every
        // case.
        if (!TextUtils.isEmpty(expandedUrl)) {
            mCallback.onUrlExpanded(expandedUrl, requestCode);
        }
    }
}
