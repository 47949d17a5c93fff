package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrifen.dev.listeners.ImageByteArrayDownloadTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

/**
 * This is an asynchronous task for downloading image data as a byte array from a network URL, so that it can be
 * performed on a background thread
 *
 */
public class ImageByteArrayDownloadTask extends AsyncTask<String, String, byte[]> implements ProgressListener
{
    /**
     * Created even when not shown; onPreExecute checks showProgressDialog before showing it.
     */
    private ProgressDialogWrapper progressDialog;

    private Context context;
    private ImageView imageView;
    private ProgressBar progressBar;
    /**
     * Passed back to the listener unchanged.
     */
    private View[] views;
    private ImageByteArrayDownloadTaskListener listener;
    private ProgressListener progressListener;
    private long controlId;
    private int type;
    /**
     * Passed back to the listener unchanged.
     */
    private boolean flag;
    private boolean showProgressDialog;
    private String message;

    private String url;



    /**
     * Constructs a new ImageByteArrayDownloadTask object
     * @param context The Context of the activity that initialised the task
     * @param listener The listener that should be notified once the image data has been downloaded
     */
    public ImageByteArrayDownloadTask(Context context, ImageByteArrayDownloadTaskListener listener)
    {
        // With this constructor, showProgressDialog stays false, progressListener and views stay
        // null, and controlId, type and flag stay zero or false. The dialog is never shown and
        // this task receives the progress calls.
        this.context = context;
        this.listener = listener;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // There is no message in this form, so the default text is used directly.
            this.progressDialog = new ProgressDialogWrapper(context, "Downloading image...", true);
        }//if
        else
        {
            this.progressDialog = new ProgressDialogWrapper(context, "Downloading image...", true,
                0);
        }//else
    }//ImageByteArrayDownloadTask



    /**
     * Constructs a new ImageByteArrayDownloadTask object
     * @param context The Context of the activity that initialised the task
     * @param imageView The ImageView passed back to the listener
     * @param progressBar The ProgressBar passed back to the listener
     * @param views The Views passed back to the listener
     * @param listener The listener that should be notified once the image data has been downloaded
     * @param controlId The Id of the control or activity that initiated this task
     * @param type An integer value that can be used to identify this task
     * @param flag A boolean value that can be used for shared purposes
     * @param message The message to be displayed on the progress dialog
     */
    public ImageByteArrayDownloadTask(Context context, ImageView imageView, ProgressBar progressBar,
        View[] views, ImageByteArrayDownloadTaskListener listener, ProgressListener progressListener,
        long controlId, int type, boolean flag, boolean showProgressDialog, String message)
    {
        // The full form; every value here is returned to the listener in both completion paths.
        this.context = context;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.views = views;
        this.listener = listener;
        this.progressListener = progressListener;
        this.controlId = controlId;
        this.type = type;
        this.flag = flag;
        this.showProgressDialog = showProgressDialog;
        this.message = message;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            this.progressDialog = new ProgressDialogWrapper(context, FormatUtility.isValidTrim(message)?
                message:"Downloading image...", true);
        }//if
        else
        {
            this.progressDialog = new ProgressDialogWrapper(context, FormatUtility.isValidTrim(message)?
                message:"Downloading image...", true, 0);
        }//else
    }//ImageByteArrayDownloadTask



    @Override
    protected void onPreExecute()
    {
        super.onPreExecute();

        // When showProgressDialog is false, no cancel listener is attached and the dialog never
        // appears.
        if (showProgressDialog)
        {
            this.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancel the task when the dialog is cancelled
                    ImageByteArrayDownloadTask.this.cancel(true);
                }//onCancel
            });

            if (!this.progressDialog.isShowing())
            {
                this.progressDialog.show();
            }//if
        }//if
    }//onPreExecute



    /**
     * Runs on a background thread; only params[0], the URL, is used. The download uses the stored
     * context, not the dialog's context.
     */
    @Override
    protected byte[] doInBackground(String... params)
    {
        // Store the URL String
        url = params[0];

        publishProgress(url);

        byte[] result;

        // A supplied progressListener takes over the progress calls, so the dialog shows only the
        // URL.
        if (this.progressListener != null)
        {
            result = Utilities.readStreamByteArrayFromUrl(this.context, url, this.progressListener);
        }//if
        else
        {
            result = Utilities.readStreamByteArrayFromUrl(this.context, url, this);
        }//else

        return result;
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
                this.message:"Downloading image...") + values[0]);
        }//if
    }//onProgressUpdate



    /**
     * Runs instead of onPostExecute after cancel(); the listener gets null data with the original
     * views and flag.
     */
    @Override
    protected void onCancelled(byte[] result)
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
            listener.onImageByteArrayDownloadCompleted(context, imageView, progressBar, views, controlId, type, flag,
                url, null);
        }//if
    }//onCancelled



    /**
     * The isShowing check makes the dismiss harmless when the dialog was never shown. Only the
     * array reference is logged, not its contents.
     */
    @Override
    protected void onPostExecute(byte[] result)
    {
        super.onPostExecute(result);

        DebugLog.i(this.context, "onPostExecute controlId:" + controlId + "|type:" + type +
            "|flag:" + flag + "|result:" + result + "***");

        // Dismiss the progress dialog
        if (this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }//if

        if (listener != null)
        {
            listener.onImageByteArrayDownloadCompleted(context, imageView, progressBar, views, controlId, type, flag,
                url, result);
        }//if
    }//onPostExecute



    /**
     * Called from readStreamByteArrayFromUrl on the background thread; publishProgress moves the
     * text to the UI thread.
     */
    @Override
    public void onProgress(float dividend, float divisor)
    {
        DebugLog.i(this.context, "onProgress dividend:" + dividend + "|divisor:" + divisor +
            "***");

        // Without a known total, show only the URL
        if (divisor == 0)
        {
            publishProgress(url);
        }//if
        else
        {
            // Percentage of the total, e.g. 1024 of 4096 bytes gives (1024 * 100) / 4096 = 25.
            float totalProgress = (dividend * 100) / divisor;
            String totalProgressText = FormatUtility.getFormattedNumber(totalProgress, 2) + "%";

            publishProgress(totalProgressText);
        }//else
    }//onProgress



    @Override
    public void onComplete(Context context, boolean success)
    {
        DebugLog.w(context, "onComplete success:" + success + "***");
    }//onComplete
}//ImageByteArrayDownloadTask
