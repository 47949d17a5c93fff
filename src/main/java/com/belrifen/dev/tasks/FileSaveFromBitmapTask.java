/*
 * Compresses a Bitmap into a destination file in the background and can show a cancellable
 * progress dialog. The dialog is built in every case, and its context is used for compression and
 * logging. An imageQuality of -1 selects the Utilities.bitmapCompress overload that takes no
 * quality argument. The result goes to the FileSaveTaskListener together with the controlId and
 * type from construction, and a failed file is deleted first.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

public class FileSaveFromBitmapTask extends AsyncTask<File, String, Boolean> {

    private ProgressDialogWrapper progressDialog;

    private File destinationFile;
    private long controlId;
    private int type;
    private boolean showProgressDialog;
    private String message;

    private Bitmap bitmap;
    /**
     * -1 is the marker for "no quality given"; the shorter constructor passes it explicitly.
     */
    private int imageQuality = -1;

    private FileSaveTaskListener listener;

    public FileSaveFromBitmapTask(Context context, FileSaveTaskListener listener, long controlId, int type, boolean showProgressDialog, String message, Bitmap bitmap, int imageQuality) {
        this.listener = listener;
        this.controlId = controlId;
        this.type = type;
        this.showProgressDialog = showProgressDialog;
        this.message = message;
        this.bitmap = bitmap;
        this.imageQuality = imageQuality;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Saving file..."), true);
        } else {
            progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Saving file..."), true, 0);
        }
    }

    public FileSaveFromBitmapTask(Context context, FileSaveTaskListener listener, long controlId, int type, boolean showProgressDialog, String message, Bitmap bitmap) {
        this(context, listener, controlId, type, showProgressDialog, message, bitmap, -1);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        if (showProgressDialog) {
            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    cancel(true);
                }
            });

            if (!progressDialog.isShowing()) progressDialog.show();
        }

    }

    @Override
    protected Boolean doInBackground(File... params) {

        // Only the first argument is used as the destination.
        destinationFile = params[0];
        publishProgress(destinationFile.getName());

        // The -1 check picks the overload; any other value, even one out of range, is passed on
        // unchanged.
        if (imageQuality == -1) {
            return Utilities.bitmapCompress(progressDialog.getContext(), bitmap, destinationFile);
        } else {
            return Utilities.bitmapCompress(progressDialog.getContext(), bitmap, imageQuality, destinationFile);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        if (showProgressDialog) progressDialog.setMessage((FormatUtility.isValidTrim(message) ? message : "Saving file...") + values[0]);
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled();
        if (showProgressDialog && progressDialog.isShowing()) progressDialog.dismiss();
        // On cancel the listener always gets a null file and false, whatever the background result
        // was.
        if (listener != null) listener.onFileSaveCompleted(progressDialog.getContext(),controlId,type, null, false);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        // destinationFile is always set here, because onPostExecute runs only after doInBackground
        // has assigned it.
        DebugLog.w(progressDialog.getContext(),"onPostExecute controlId:"+controlId+"|type:"+type+"|downloadFile:"+destinationFile.getAbsolutePath()+"|result:"+result+"***");

        if (showProgressDialog && progressDialog.isShowing()) progressDialog.dismiss();
        if (listener != null) {
            // The failed file is deleted only when a listener is set, and before that listener is
            // told about the result.
            if (!result && destinationFile != null && destinationFile.exists()) destinationFile.delete();
            listener.onFileSaveCompleted(progressDialog.getContext(),controlId,type, destinationFile, result);
        }
    }

}
