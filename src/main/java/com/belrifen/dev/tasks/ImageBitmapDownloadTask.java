package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belrifen.dev.listeners.ImageBitmapDownloadTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

/**
 * This is an asynchronous task for downloading image bitmaps from a network URL, so that it can be performed on a
 * background thread
 *
 */
public class ImageBitmapDownloadTask extends AsyncTask<String, String, Bitmap> implements ProgressListener
{
    /**
     * Created even when not shown, because its context is used for the download and for logging.
     */
    private ProgressDialogWrapper progressDialog;

    /**
     * Kept so it can be handed back to the listener together with the views.
     */
    private Context context;
    private ImageView imageView;
    private ProgressBar progressBar;
    private ImageBitmapDownloadTaskListener listener;
    private ProgressListener progressListener;
    private long controlId;
    private int type;
    private boolean showProgressDialog;
    private String message;

    /**
     * Set in doInBackground and passed back to the listener in both completion paths.
     */
    private String url;



    /**
     * Constructs a new ImageBitmapDownloadTask object
     * @param context The Context of the activity that initialised the task
     * @param imageView The ImageView passed back to the listener
     * @param progressBar The ProgressBar passed back to the listener
     * @param listener The listener that should be notified once image bitmaps have been downloaded
     * @param controlId The Id of the control or activity that initiated this task
     * @param type An integer value that can be used to identify this task
     * @param message The message to be displayed on the progress dialog
     */
    public ImageBitmapDownloadTask(Context context, ImageView imageView, ProgressBar progressBar,
        ImageBitmapDownloadTaskListener listener, ProgressListener progressListener, long controlId, int type,
        boolean showProgressDialog, String message)
    {
        this.context = context;
        this.imageView = imageView;
        this.progressBar = progressBar;
        this.listener = listener;
        this.progressListener = progressListener;
        this.controlId = controlId;
        this.type = type;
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
    }//ImageBitmapDownloadTask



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
                    ImageBitmapDownloadTask.this.cancel(true);
                }//onCancel
            });

            if (!this.progressDialog.isShowing())
            {
                this.progressDialog.show();
            }//if
        }//if
    }//onPreExecute



    /**
     * Runs on a background thread; only params[0], the URL, is used.
     */
    @Override
    protected Bitmap doInBackground(String... params)
    {
        // Store the URL String
        url = params[0];

        publishProgress(url);

        Bitmap result;

        // A supplied progressListener takes over the progress calls, so the dialog shows only the
        // URL.
        if (this.progressListener != null)
        {
            result = Utilities.getBitmapFromUrl(this.progressDialog.getContext(),
                url, this.progressListener);
        }//if
        else
        {
            result = Utilities.getBitmapFromUrl(this.progressDialog.getContext(),
                url, this);
        }//else

        return result;
    }//doInBackground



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
     * Runs instead of onPostExecute after cancel(); the listener gets a null bitmap.
     */
    @Override
    protected void onCancelled(Bitmap result)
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
            listener.onImageBitmapDownloadCompleted(context, imageView, progressBar, controlId, type, url,
                null);
        }//if
    }//onCancelled



    /**
     * The isShowing check makes the dismiss harmless when the dialog was never shown.
     */
    @Override
    protected void onPostExecute(Bitmap result)
    {
        super.onPostExecute(result);

        DebugLog.i(this.progressDialog.getContext(), "onPostExecute controlId:" + controlId + "|type:" + type +
            "|result:" + result + "***");

        // Dismiss the progress dialog
        if (this.progressDialog.isShowing())
        {
            this.progressDialog.dismiss();
        }//if

        if (listener != null)
        {
            listener.onImageBitmapDownloadCompleted(context, imageView, progressBar, controlId, type, url,
                result);
        }//if
    }//onPostExecute



    /**
     * Called from getBitmapFromUrl on the background thread; publishProgress moves the text to the
     * UI thread.
     */
    @Override
    public void onProgress(float dividend, float divisor)
    {
        DebugLog.i(this.progressDialog.getContext(), "onProgress dividend:" + dividend + "|divisor:" + divisor +
            "***");

        // Without a known total, show only the URL
        if (divisor == 0)
        {
            publishProgress(url);
        }//if
        else
        {
            // Percentage of the total, e.g. 75 of 300 bytes gives (75 * 100) / 300 = 25.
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
}//ImageBitmapDownloadTask
