/*
 * Fetches the text at one URL through HttpHelper.getData on a background thread. It hands the
 * result to the callback on the main thread, or null when an IOException occurs.
 */
package com.mellavo.eesylib.util;

import android.os.AsyncTask;

import java.io.IOException;

public class GetTask extends AsyncTask<String, Void, String> {

    public interface GetTaskCallback{
        void onTaskCompleted(String result);
    }

    private GetTaskCallback listener;

    public GetTask(GetTaskCallback listener) {
        this.listener = listener;
    }

    @Override
    protected String doInBackground(String... params) {
        // Only the first argument is read; execute() with none throws.
        String url = params[0];

        try {
            return HttpHelper.getData(url);
        } catch (IOException e) {
            return null;
        }
    }

    @Override protected void onPostExecute(String result) {
        super.onPostExecute(result);
        listener.onTaskCompleted(result);
    }
}
