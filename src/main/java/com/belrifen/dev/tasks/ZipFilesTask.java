/*
 * Zips the files passed to execute into destinationZipFile on a background thread through
 * Utilities.zip. It can show a cancellable progress dialog. The task acts as its own
 * ProgressListener: onProgress runs during zipping and turns counts into a percentage string with
 * publishProgress, and onProgressUpdate appends that string to the dialog message on the UI
 * thread. Finishing and cancelling both dismiss the dialog and call onTaskDone with -1. The dialog
 * is always built, even when it is not shown, because its context is the one used for zipping,
 * logging and the listener.
 */
package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Build;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.listeners.SimpleTaskListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;

import java.io.File;

/**
 * Asynchronous task used to zip a collection of files in the background
 */
public class ZipFilesTask 
extends AsyncTask<File,String,Boolean> 
implements ProgressListener 
{
	private SimpleTaskListener listener;
	/**
	 * This is the only Context the task keeps, so it must be created whatever showProgressDialog
	 * says.
	 */
	private ProgressDialogWrapper progressDialog;
	private String message;
	private boolean showProgressDialog;
	private File destinationZipFile;
		
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param message -message of the progress dialog
	 * @param showProgressDialog -whether to show a progress dialog or not
	 */
	public ZipFilesTask(Context context,SimpleTaskListener listener,
			File destinationZipFile,boolean showProgressDialog, String message)
	{		
		this.listener=listener;
		this.destinationZipFile=destinationZipFile;
		this.showProgressDialog=showProgressDialog;
		this.message=message;
		
		// Both branches use the same fallback message; the branch for older platforms only passes
		// an extra 0 to the wrapper.
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
			this.progressDialog=
				new ProgressDialogWrapper(
						context,
						(FormatUtility.isValidTrim(message))?
								message:"Zipping files...",
						true);
		else
			this.progressDialog=
				new ProgressDialogWrapper(
						context,
						(FormatUtility.isValidTrim(message))?
								message:"Zipping files...",
						true,0);
	}
		
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		
		if (this.showProgressDialog)
		{
			// Cancelling the dialog cancels the task with interruption, so onCancelled runs
			// instead of onPostExecute.
			progressDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() 
					{
						@Override
						public void onCancel(
								DialogInterface dialog) 
						{
							ZipFilesTask.this.cancel(true);
						}
					});
			
			if (!progressDialog.isShowing())
				progressDialog.show();
		}
	}
		
	@Override
	protected Boolean doInBackground(File... params) 
	{
		// Passing this routes the zip's progress into onProgress.
		boolean result= 
				Utilities.zip(this.progressDialog.getContext(), 
						params, this.destinationZipFile,this);
		
		return result;
	}
	
	@Override
	protected void onProgressUpdate(String... progress) 
	{
		super.onProgressUpdate(progress);
		
		if (this.showProgressDialog)
			// we update the message of the dialog
			progressDialog.setMessage(
					((FormatUtility.isValidTrim(message))?
							message:"Zipping files...")
							+progress[0]);
	}
	
	/**
	 * The result is whatever doInBackground returned, and it can be null if the task was cancelled
	 * before that method ran, so the listener may get a null result.
	 */
	@Override
	protected void onCancelled(Boolean result) 
	{
		super.onCancelled();
		
		if (this.showProgressDialog)
		{
			// we dismiss the progress dialog only if it is showing
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
		
		// The same fixed -1 is passed here as on normal completion, so the listener cannot tell
		// the two apart by that argument.
		if (this.listener!=null)
			this.listener.onTaskDone(
					progressDialog.getContext(), result, -1);
	}
	
	@Override
	protected void onPostExecute(Boolean result) 
	{		
		super.onPostExecute(result);
		
		DebugLog.w(progressDialog.getContext(), 
				"onPostExecute result:"
				+result+"|destinationZipFile:"
				+this.destinationZipFile.getAbsolutePath()+"***");
		
		if (this.showProgressDialog)
		{
			// we dismiss the progress dialog only if it is showing
			if (progressDialog.isShowing())
				progressDialog.dismiss();
		}
		
		if (this.listener!=null)
			this.listener.onTaskDone(
					progressDialog.getContext(),result,-1);
	}
	
	@Override
	public void onProgress(float dividend, float divisor) 
	{
		DebugLog.i(this.progressDialog.getContext(), 
				"onProgress dividend:"+dividend
				+"|divisor:"
				+divisor+"***");
		
		// A zero divisor publishes an empty suffix, so the dialog shows just the message and never
		// the Infinity or NaN that float division would give. For example, dividend 30 and divisor
		// 120 give 30*100/120 = 25, formatted to 2 places and followed by "%".
		if (divisor==0)
		{
			// we refresh the UI by publishing progress
			publishProgress("");
		}
		else
		{
			// we refresh the UI by publishing progress
			publishProgress(
				FormatUtility.getFormattedNumber(
						((dividend*100)/divisor),
						2)
						+"%");
		}
	}
	
	@Override
	public void onComplete(Context context, boolean success) 
	{
		// This only logs; the listener learns of completion through onPostExecute or onCancelled.
		DebugLog.w(context,"onComplete success:"+success+"***");
	}		
}
