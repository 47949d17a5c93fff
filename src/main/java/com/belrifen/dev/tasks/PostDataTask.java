/*
 * Sends a JSON body to a URL with an HTTP POST on a background thread and reports the outcome on
 * the UI thread through the callback. execute must get the URL first and the JSON string second.
 * An invalid JSON string, a blank URL, any exception, or a response that is not successful all end
 * in onFailure.
 */
package com.belrifen.dev.tasks;

import android.os.AsyncTask;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.OkHttpUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.belrifen.dev.wrappers.PrintException;

import okhttp3.Response;

public class PostDataTask extends AsyncTask<String, Void, Boolean> {
    private DataTaskCallback callback;

    public interface DataTaskCallback {
        void onSuccess();

        void onFailure();
    }

    public PostDataTask(DataTaskCallback callback) {
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... urlRequestData) {
        // Url and request body
        String url = urlRequestData[0];
        // Fewer than two parameters makes one of these reads throw before the try block is
        // reached.
        String requestJSONString = urlRequestData[1];

        // Validation pre request
        if (!JSONObjectWrapper.isValid(requestJSONString) || !FormatUtility.isValidTrim(url)) {
            return false;
        }

        // Request object
        try {
            OkHttpUtility okHttpUtility = new OkHttpUtility();
            JSONObjectWrapper requestObject = new JSONObjectWrapper(requestJSONString);
            Response response = okHttpUtility.postData(url, requestObject);

            // Send result
            return response.isSuccessful();
        } catch (Exception ex) {
            PrintException.print(PostDataTask.class.getSimpleName(), ex);
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // No callback
        if (callback == null) {
            return;
        }

        // The result is never null here, because every path in doInBackground returns true or
        // false.
        if (result) {
            callback.onSuccess();
        } else {
            callback.onFailure();
        }
    }
}
