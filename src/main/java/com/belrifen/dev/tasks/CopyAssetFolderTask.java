/*
 * Copies an asset folder to a destination folder in the background and shows a progress dialog
 * while it runs. doInBackground hands the work to Utilities.copyAssetFolder and passes this task
 * in as that call's listener. Each onAssetCopied callback publishes the last path segment, which
 * the dialog appends to its message. When the copy ends, the outer listener gets either the
 * destination path or null.
 */
package com.belrifen.dev.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.CopyAssetFolderTaskListener;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

public class CopyAssetFolderTask extends AsyncTask<String, String, String> implements CopyAssetFolderTaskListener {

    private Context context;

    private ProgressDialog progressDialog;

    private String message;
    private CopyAssetFolderTaskListener listener;

    private boolean overwrite;

    public CopyAssetFolderTask(Context context, CopyAssetFolderTaskListener listener, boolean overwrite, String message) {
        this.context = context;
        this.listener = listener;
        this.overwrite = overwrite;
        this.message = message;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        // Both branches build the same wrapper; on older platforms a constructor with extra
        // arguments is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        progressDialog = new ProgressDialogWrapper(context, message);
        else
            progressDialog = new ProgressDialogWrapper(context, message, false, 0);
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    protected String doInBackground(String... params) {
        String assetFolder = params[0];
        String destinationFolder = params[1];

        DebugLog.w(context, "doInBackground assetFolder:"+assetFolder+"|destinationFolder:"+destinationFolder+"***");

        // An empty or null path returns null, which onPostExecute reports to the listener as a
        // failure.
        if (assetFolder == null || assetFolder.contentEquals("")) return null;
        if (destinationFolder == null || destinationFolder.contentEquals("")) return null;

        boolean done = Utilities.copyAssetFolder(
                context,
                new File(assetFolder),
                new File(destinationFolder),
                this,
                overwrite);

        // On failure the result is null; on success it is the destination path string.
        return !done ? null : destinationFolder;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);

        progressDialog.setMessage(message + " " + values[0]);
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        DebugLog.w(context, "onPostExecute result:"+result+"***");

        // The listener is notified before the dialog is dismissed.
        if (listener != null) listener.onAssetCopied(result);

        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    /**
     * Example: "fonts/sub/a.ttf" publishes "a.ttf", which onProgressUpdate shows after the
     * message.
     */
    @Override
    public void onAssetCopied(String resultingPath) {
        DebugLog.i(context, "onAssetCopied resultingPath:"+resultingPath+"***");

        String[] tmpParams = resultingPath.split("/");
        publishProgress(tmpParams[tmpParams.length-1]);
    }

}
