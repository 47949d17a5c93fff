/*
 * Posts data over HTTP on a background thread and reports the outcome on the UI thread to the
 * PostTaskCallback given at construction. execute expects four strings in order: url, body,
 * success message and failure message. doInBackground returns a two-element array of the message
 * and the response body, and onPostExecute passes that pair to the listener.
 */
package com.mellavo.eesylib.util;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.Response;

public class PostTask extends AsyncTask<String, Void, String[]>
{
    private PostTaskCallback listener;

    public PostTask (PostTaskCallback listener)
    {
        this.listener = listener;
    }

    @Override
    protected String[] doInBackground( String... params )
    {
        // All four params are required; passing fewer throws ArrayIndexOutOfBoundsException before
        // any request is made.
        String url = params[0];
        String body = params[1];
        String successCallbackMessage = params[2];
        String failureCallbackMessage = params[3];

        Response response;
        String responseBody;
        try
        {
            response = HttpHelper.postData( url, body );
            responseBody = response.body().string();
        }
        catch( IOException e )
        {
            // Only an IOException selects the failure message, and it comes with a null response,
            // so the callback must handle a null second argument.
            return new String[]{ failureCallbackMessage, null };
        }

        return new String[]{ successCallbackMessage, responseBody };
    }

    @Override
    protected void onPostExecute( String[] message )
    {
        super.onPostExecute( message );
        listener.onTaskCompleted( message[0], message[1] );
    }

    public interface PostTaskCallback
    {
        void onTaskCompleted( String message, String response );

    }
}
