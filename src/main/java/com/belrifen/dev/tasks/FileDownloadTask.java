/*
 * Downloads a URL to a file path in the background through HttpUtility.downloadFile and can show a
 * cancellable progress dialog. The dialog is built in every case because its context serves as the
 * Context for the download and for logging. Progress goes to the caller's ProgressListener when
 * one is given; otherwise it goes to this task's onProgress, which shows the file name and a
 * percentage. The outcome is passed to the FileDownloadTaskListener together with the controlId
 * and type given at construction.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.FileDownloadTaskListener;
import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HttpUtility;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

public class FileDownloadTask extends AsyncTask<String, String, Boolean> implements ProgressListener {

    private ProgressDialogWrapper progressDialog;

    private File downloadFile;
    /**
     * controlId and type are never used here; they are only passed back to the listener so the
     * caller can match the result to its request.
     */
    private long controlId;
    private int type;
    private boolean showProgressDialog;
    private String message;

    private FileDownloadTaskListener listener;
    private ProgressListener progressListener;

    public FileDownloadTask(Context context, FileDownloadTaskListener listener, ProgressListener progressListener, long controlId, int type, boolean showProgressDialog, String message) {
        this.listener = listener;
        this.progressListener = progressListener;
        this.controlId = controlId;
        this.type = type;
        this.showProgressDialog = showProgressDialog;
        this.message = message;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Downloading file..."), true);
        } else {
            progressDialog = new ProgressDialogWrapper(context, (FormatUtility.isValidTrim(message) ? message : "Downloading file..."), true, 0);
        }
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
    protected Boolean doInBackground(String... params) {

        String url = params[0];
        String downloadFilePath = params[1];

        downloadFile = new File(downloadFilePath);
        // The file name appears before any byte counts arrive.
        publishProgress(downloadFile.getName());

        // A caller-supplied listener replaces this task's own onProgress, so the dialog then shows
        // only the file name.
        if (progressListener != null) {
            return HttpUtility.downloadFile(progressDialog.getContext(), url, downloadFile, progressListener);
        } else {
            return HttpUtility.downloadFile(progressDialog.getContext(), url, downloadFile, this);
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        if (showProgressDialog) progressDialog.setMessage((FormatUtility.isValidTrim(message) ? message : "Downloading file...") + values[0]);
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled();
        if (showProgressDialog && progressDialog.isShowing()) progressDialog.dismiss();
        // On cancel the listener gets a null file along with the background result as it stands.
        if (listener != null) listener.onFileDownloadCompleted(progressDialog.getContext(),controlId,type, null, result);
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        DebugLog.w(progressDialog.getContext(),"onPostExecute controlId:"+controlId+"|type:"+type+"|downloadFile:"+downloadFile+"|result:"+result+"***");

        if (showProgressDialog && progressDialog.isShowing()) progressDialog.dismiss();
        if (listener != null) {
            // The failed file is deleted only when a listener is set; with no listener it stays on
            // disk.
            if (!result && downloadFile != null && downloadFile.exists()) downloadFile.delete();
            listener.onFileDownloadCompleted(progressDialog.getContext(),controlId,type, downloadFile, result);
        }
    }

    @Override
    public void onProgress(float numerator, float denominator) {

        DebugLog.i(progressDialog.getContext(), "onProgress dividend:"+numerator+"|divisor:"+denominator+"***");

        // A zero total shows only the name, so a float division by zero never produces an infinite
        // or NaN percentage.
        if (denominator == 0) {
            publishProgress(downloadFile.getName());
        } else {
            publishProgress((downloadFile != null && downloadFile.exists() ? downloadFile.getName() : "---") + ": " + FormatUtility.getFormattedNumber(100.0F * numerator / denominator, 2) + "%");
        }
    }

    @Override
    public void onComplete(Context context, boolean success) {
        DebugLog.w(context, "onComplete success:"+success+"***");
    }
}
