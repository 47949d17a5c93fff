package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

/**
 * This is an asynchronous task for saving a File copied from a Uri, so that it can be performed on a
 * background thread
 *
 */
public class FileSaveFromUriTask extends AsyncTask<File, String, Boolean> implements ProgressListener
{
    /**
     * Created in every constructor even when the dialog is never shown, because its context is
     * also passed to copyUriFile and the log calls.
     */
    private ProgressDialogWrapper progressDialog;

    private FileSaveTaskListener listener;
    private ProgressListener progressListener;
    private long controlId;
    private int type;
    private boolean showProgressDialog;
    private String message;
    /**
     * The source whose content copyUriFile writes to destinationFile.
     */
    private Uri uri;

    /**
     * Set at the start of doInBackground; onProgress and onPostExecute read it after that.
     */
    private File destinationFile;



    /**
     * Constructs a new FileSaveFromUriTask object
     * @param context The Context of the activity that initialised the task
     * @param listener The listener that should be notified once the file has been saved
     * @param controlId The Id of the control or activity that initiated this task
     * @param type An integer value that can be used to identify this task
     */
    public FileSaveFromUriTask(Context context, FileSaveTaskListener listener, ProgressListener progressListener,
        long controlId, int type, boolean showProgressDialog, String message, Uri uri)
    {
        this.listener = listener;
        this.progressListener = progressListener;
        this.controlId = controlId;
        this.type = type;
        this.showProgressDialog = showProgressDialog;
        this.message = message;
        this.uri = uri;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            this.progressDialog = new ProgressDialogWrapper(context, FormatUtility.isValidTrim(message)?
                message:"Saving file...", true);
        }//if
        else
        {
            this.progressDialog = new ProgressDialogWrapper(context, FormatUtility.isValidTrim(message)?
                message:"Saving file...", true, 0);
        }//else
    }//FileSaveFromUriTask



    /**
     * Runs on the UI thread before doInBackground, so the dialog is up before any progress text
     * arrives.
     */
    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        if (showProgressDialog)
        {
            // Cancelling the dialog calls cancel(true), so onCancelled runs instead of
            // onPostExecute.
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancel the task when the dialog is cancelled
                    FileSaveFromUriTask.this.cancel(true);
                }//onCancel
            });

            if (!this.progressDialog.isShowing())
            {
                this.progressDialog.show();
            }//if
        }//if
    }//onPreExecute



    /**
     * Runs on a background thread; only params[0] is used, and it must not be null.
     */
    @Override
    protected Boolean doInBackground(File... params)
    {
        // Store the destination Files
        destinationFile = params[0];

        publishProgress(destinationFile.getName());

        Boolean success;

        // A supplied progressListener receives the copy progress instead of this task; the dialog
        // text then keeps showing only the file name.
        if (this.progressListener != null)
        {
            success = Utilities.copyUriFile(this.progressDialog.getContext(),
                this.uri, destinationFile, this.progressListener, true);
        }//if
        else
        {
            success = Utilities.copyUriFile(this.progressDialog.getContext(),
                this.uri, destinationFile, this, true);
        }//else

        return success;
    }//doInBackground



    /**
     * Runs on the UI thread. The text is appended directly after the message with no separator.
     */
    @Override
    protected void onProgressUpdate(String... values)
    {
        super.onProgressUpdate(values);

        if (this.showProgressDialog)
        {
            // Update the Loading Dialog message
            this.progressDialog.setMessage(((FormatUtility.isValidTrim(this.message))?
                this.message:"Saving file...") + values[0]);
        }//if
    }//onProgressUpdate



    /**
     * Runs instead of onPostExecute after cancel(); the listener gets a null file and false.
     */
    @Override
    protected void onCancelled(Boolean result)
    {
        super.onCancelled();

        // Dismiss the progress dialog
        if (this.showProgressDialog)
        {
            if (this.progressDialog.isShowing())
            {
                this.progressDialog.dismiss();
            }//if
        }//if

        if (listener != null)
        {
            listener.onFileSaveCompleted(this.progressDialog.getContext(), controlId, type, null, false);
        }//if
    }//onCancelled



    /**
     * Runs on the UI thread only when the task was not cancelled.
     */
    @Override
    protected void onPostExecute(Boolean result)
    {
        super.onPostExecute(result);

        DebugLog.w(this.progressDialog.getContext(), "onPostExecute controlId:" + controlId + "|type:" +
            type + "|downloadFile:" + destinationFile.getAbsolutePath() + "|result:" + result + "***");

        // Dismiss the progress dialog
        if (this.showProgressDialog)
        {
            if (this.progressDialog.isShowing())
            {
                this.progressDialog.dismiss();
            }//if
        }//if

        if (listener != null)
        {
            // A failed copy removes the destination file before the listener is told. This only
            // happens when a listener is set.
            if (!result)
            {
                // Delete the file
                if ((destinationFile != null) && (destinationFile.exists()))
                {
                    destinationFile.delete();
                }//if
            }//if

            listener.onFileSaveCompleted(this.progressDialog.getContext(), controlId, type, destinationFile, result);
        }//if
    }//onPostExecute



    /**
     * Called from copyUriFile, so publishProgress moves the text to the UI thread.
     */
    @Override
    public void onProgress(float dividend, float divisor)
    {
        DebugLog.i(this.progressDialog.getContext(), "onProgress dividend:" + dividend + "|divisor:" + divisor +
            "***");

        // Without a known total, show only the file name
        if (divisor == 0)
        {
            publishProgress(destinationFile.getName());
        }//if
        else
        {
            // Percentage of the total, e.g. 300 of 1200 bytes gives (300 * 100) / 1200 = 25.
            float totalProgress = (dividend * 100) / divisor;
            String totalProgressText = FormatUtility.getFormattedNumber(totalProgress, 2) + "%";

            publishProgress(destinationFile.getName() + ": "
                + totalProgressText);
        }//else
    }//onProgress



    @Override
    public void onComplete(Context context, boolean success)
    {
        DebugLog.w(context, "onComplete success:" + success + "***");
    }//onComplete
}//FileSaveFromUriTask
