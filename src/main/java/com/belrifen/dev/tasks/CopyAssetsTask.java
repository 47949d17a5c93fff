/*
 * Copies the named asset files into the app's internal files directory in the background and
 * reports a single percentage across all of them. The first pass opens each asset to add up a
 * total size. The second pass copies each file by its last path segment, so the directory
 * structure is flattened. The per-file listener callback runs after every file, and the done
 * callback runs once, from onPostExecute, with the overall result. Cancelling the dialog cancels
 * the task.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class CopyAssetsTask extends AsyncTask<String, String, Boolean> {

    /**
     * The dialog's context is also the Context used for assets, file paths and the listener calls.
     */
    private ProgressDialogWrapper progressDialog;

    private CopyAssetsTaskListener listener;
    private String message;

    public CopyAssetsTask(Context context, CopyAssetsTaskListener listener, String message) {
        this.listener = listener;
        this.message = message;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            progressDialog = new ProgressDialogWrapper(context, message);
        } else {
            progressDialog = new ProgressDialogWrapper(context, message, false, 0);
        }
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel(true);
            }
        });

        if (!progressDialog.isShowing()) progressDialog.show();
    }

    @Override
    protected Boolean doInBackground(String... fileNames) {

        InputStream inputStream = null;
        OutputStream outputStream = null;
        File outputFile = null;
        // currentBytes is never reset between files, so the percentage covers the whole set rather
        // than each file.
        int currentBytes = 0;
        int totalBytes = 0;

        for (String assetFilePath : fileNames) {

            try {
                inputStream = progressDialog.getContext().getAssets().open(assetFilePath);
                // Each of these first streams is closed once sized; a failed open only lowers the total.
                totalBytes += inputStream.available();
                inputStream.close();
            } catch (IOException e) {
                PrintException.print(progressDialog.getContext(), e);
            }
        }

        for (String assetFilePath : fileNames) {

            try {
                inputStream = progressDialog.getContext().getAssets().open(assetFilePath);

                // Assets with the same file name in different folders are written to the same
                // output file, and the later one replaces the earlier.
                String assetFileName = assetFilePath.split("/")[assetFilePath.split("/").length - 1];
                outputFile = new File(progressDialog.getContext().getFilesDir(), assetFileName);

                outputStream = new FileOutputStream(outputFile);

                byte buffer[] = new byte[1024];
                int bytesRead;

                while ((bytesRead = inputStream.read(buffer)) != -1) {
                    currentBytes += bytesRead;
                    outputStream.write(buffer, 0, bytesRead);
                    // currentBytes * 100 is long arithmetic, so large totals do not overflow;
                    // a total of zero throws ArithmeticException, which is not caught.
                    publishProgress(((long) currentBytes * 100 / totalBytes) + "%");
                }

            } catch (FileNotFoundException e) {
                PrintException.print(progressDialog.getContext(), e);
                // The first failure returns false and the remaining files are not copied; the
                // finally block below still runs for this file.
                return false;

            } catch (IOException e) {
                PrintException.print(progressDialog.getContext(), e);
                return false;

            } catch (NullPointerException e) {
                PrintException.print(progressDialog.getContext(), e);
                return false;
            } finally {
                try {
                    // Runs after every attempted file, on success or failure, and before the
                    // streams are closed.
                    if (listener != null) listener.onCopiedAssetFinalization(progressDialog.getContext(), outputFile);

                    if (inputStream != null) inputStream.close();
                    if (outputStream != null) outputStream.close();

                } catch (IOException e) {
                    PrintException.print(progressDialog.getContext(), e);
                }
            }
        }

        return true;
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        progressDialog.setMessage(message + " " + values[0]);
    }

    @Override
    protected void onCancelled(Boolean result) {
        super.onCancelled();
        if (progressDialog.isShowing()) progressDialog.dismiss();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        if (progressDialog.isShowing()) progressDialog.dismiss();
        // The dialog is dismissed before the listener hears the overall result.
        if (listener != null) listener.onCopyAssetsTaskDone(progressDialog.getContext(), result);
    }

    public interface CopyAssetsTaskListener {
        void onCopiedAssetFinalization(Context context, File file);
        void onCopyAssetsTaskDone(Context context, boolean success);
    }
}
