/*
 * Posts a string body to a URL on a background thread and reports the outcome to a
 * DataTaskCallback on the main thread.
 */
package com.mellavo.eesy.data;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.mellavo.eesylib.util.HttpHelper;
import com.mellavo.eesylib.util.PrintException;

import okhttp3.Response;

public class PostDataTask extends AsyncTask<String, Void, Boolean>{

    private DataTaskCallback callback;

    public PostDataTask(DataTaskCallback callback){

        this.callback = callback;

    }

    @Override
    protected Boolean doInBackground(String... params) {


        // Expects the URL first and the body second; passing fewer than two arguments throws an
        // array index exception.
        String url = params[0];
        String data = params[1];

        if(TextUtils.isEmpty(data) || TextUtils.isEmpty(url)){
            return false;
        }else{
            try{

                Response response = HttpHelper.postData(url, data);
                return response.isSuccessful();
            }catch(Exception e){
                PrintException.print(PostDataTask.class.getSimpleName(),e);
            }
        }

        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // False covers empty input, a non-success response and any caught exception, and all three
        // are reported as onFailure.
        if(result){
            callback.onSuccess();
        }else{
            callback.onFailure();
        }
    }
}
