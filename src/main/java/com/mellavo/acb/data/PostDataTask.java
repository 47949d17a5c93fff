/*
 * Posts a JSON body to a URL on a background thread and reports the outcome to a DataTaskCallback
 * on the main thread.
 */
package com.mellavo.acb.data;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;
import com.mellavo.eesylib.util.PrintException;

import okhttp3.Response;

public class PostDataTask extends AsyncTask<String, Void, Boolean> {

    private DataTaskCallback callback;

    public PostDataTask(DataTaskCallback callback){
        this.callback = callback;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Callers must pass the URL, then the JSON; with fewer than two arguments this throws
        // here, outside the try.
        String URL = params[0];
        String json = params[1];

        if(!TextUtils.isEmpty(json) && !TextUtils.isEmpty(URL)){
            try {
                Response response = HttpHelper.postData(URL, json);

                // True only for an HTTP 2xx status; empty inputs or any exception yield false.
                return response.isSuccessful();

            } catch (Exception e) {
                PrintException.print(PostDataTask.class.getSimpleName(), e);
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);

        if(success){
            callback.onSuccess();
        }else{
            callback.onFailure();
        }
    }
}
