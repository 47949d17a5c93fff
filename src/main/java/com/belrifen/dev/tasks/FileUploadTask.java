package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.FileUploadTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

/**
 * This is an asynchronous task for uploading files so that it can be performed on a background thread
 *
 */
public class FileUploadTask extends AsyncTask<String, String, String> implements ProgressListener
{
    /**
     * Unlike the save tasks, this dialog is always shown; there is no flag to hide it.
     */
    private ProgressDialogWrapper progressDialog;

    private FileUploadTaskListener listener;
    private long controlId;
    private String message;
    /**
     * Kept from doInBackground so that onPostExecute can pass it to the listener.
     */
    private String urlString;



    /**
     * Constructs a new FileUploadTask object
     * @param context The context of the activity that created this task
     * @param listener The listener that should be notified once the file has been uploaded
     * @param controlId The Id of the control or activity that initiated this task
     * @param message The message to be displayed on the progress dialog
     */
    public FileUploadTask(Context context, FileUploadTaskListener listener, long controlId, String message)
    {
        this.listener = listener;
        this.controlId = controlId;
        this.message = message;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            this.progressDialog = new ProgressDialogWrapper(context, FormatUtility.isValidTrim(message)?
                message:"Uploading file to server...", true);
        }//if
        else
        {
            this.progressDialog = new ProgressDialogWrapper(context, FormatUtility.isValidTrim(message)?
                message:"Uploading file to server...", true, 0);
        }//else
    }//FileUploadTask



    /**
     * Runs on the UI thread; the cancel listener and dialog are always set up here.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                // Cancel the task when the dialog is cancelled
                FileUploadTask.this.cancel(true);
            }//onCancel
        });

        if (!this.progressDialog.isShowing())
        {
            this.progressDialog.show();
        }//if
    }//onPreExecute



    /**
     * Callers must pass at least two strings: the file path first, then the URL.
     */
    @Override
    protected String doInBackground(String... params)
    {
        // First String must be the file path
        String filePathString = params[0];

        // Second String must be the URL String
        urlString = params[1];

        // This task is always the progress listener, so the dialog shows the percentage.
        return Utilities.uploadFile(this.progressDialog.getContext(), urlString, filePathString, this);
    }//doInBackground



    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);

        // Update the Loading Dialog message
        this.progressDialog.setMessage(((FormatUtility.isValidTrim(this.message))?
            this.message:"Uploading file to server...") + values[0]);
    }//onProgressUpdate



    /**
     * Dismisses the progress dialog and notifies the listener with the result, which may be null.
     */
    @Override
    protected void onCancelled(String result)
    {
        super.onCancelled();

        if (this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }//if

        if (listener != null)
        {
            listener.onFileUploadCompleted(this.progressDialog.getContext(), controlId, urlString, result);
        }//if
    }//onCancelled



    @Override
    protected void onPostExecute(String result)
    {
        super.onPostExecute(result);

        DebugLog.w(this.progressDialog.getContext(), "onPostExecute controlId:" + controlId + "|urlString:" +
            urlString + "|result:" + result + "***");

        // Dismiss the progress dialog
        if (this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }//if

        if (listener != null)
        {
            listener.onFileUploadCompleted(this.progressDialog.getContext(), controlId, urlString, result);
        }//if
    }//onPostExecute



    @Override
    public void onProgress(float dividend, float divisor)
    {
        DebugLog.i(this.progressDialog.getContext(), "onProgress dividend:" + dividend + "|divisor:" + divisor +
            "***");

        // Only report progress once the total is known
        if (divisor != 0)
        {
            // For example, 50 of 200 bytes sent gives (50 * 100) / 200 = 25.
            float totalProgress = (dividend * 100) / divisor;
            String totalProgressText = FormatUtility.getFormattedNumber(totalProgress, 2) + "%";

            publishProgress(totalProgressText);
        }//if
    }//onProgress



    @Override
    public void onComplete(Context context, boolean success)
    {
        DebugLog.w(context, "onComplete success:" + success + "***");
    }//onComplete
}//FileUploadTask
