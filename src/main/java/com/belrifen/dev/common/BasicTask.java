/*
 * Wraps AsyncTask so that a modal "Loading..." progress dialog is shown before the work and
 * dismissed when it ends or is cancelled, and forwards each lifecycle step to an abstract hook
 * that also gets the Context given to the constructor. Cancelling the dialog cancels the task,
 * which then runs onCancelled instead of onPostExecute.
 */
package com.belrifen.dev.common;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.views.ProgressDialogWrapper;

public abstract class BasicTask extends AsyncTask<String, Integer, Boolean> {

	private ProgressDialogWrapper progressDialog;

	private Context context;

	public BasicTask(Context context) {
		this.context = context;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// Before Honeycomb the wrapper is built with an extra trailing 0 argument; both branches
		// pass the same message and true flag.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			progressDialog = new ProgressDialogWrapper(this.context,
					"Loading...", true);
		} else {
			progressDialog = new ProgressDialogWrapper(this.context,
					"Loading...", true, 0);
		}

		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancels with interruption, so a blocking call in doInBackground may be
				// interrupted, and the result goes to onCancelled.
				BasicTask.this.cancel(true);
			}
		});

		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
		onPreExecute(context);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		return doInBackground(this.context, params);
	}

	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		onProgressUpdate(this.context, values);
	}

	@Override
	protected void onCancelled(Boolean result) {
		super.onCancelled();
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		onCancelled(context, result);
	}

	@Override
	protected void onPostExecute(Boolean result) {
		super.onPostExecute(result);
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		onPostExecute(this.context, result);
	}

	protected abstract void onPreExecute(Context context);

	protected abstract void onProgressUpdate(Context context, Integer... values);

	protected abstract void onCancelled(Context context, Boolean result);

	protected abstract void onPostExecute(Context context, Boolean result);

	protected abstract Boolean doInBackground(Context context, String... params);
}
