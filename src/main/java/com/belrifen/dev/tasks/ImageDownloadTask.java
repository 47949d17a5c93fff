package com.belrifen.dev.tasks;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;

import com.belrifen.dev.listeners.ProgressListener;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.views.ProgressDialogWrapper;
import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.PrintException;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Asynchronous task used in downloading images in the background
 */
public class ImageDownloadTask extends AsyncTask<String,String,Bitmap> implements ProgressListener 
{
	/**
	 * Callback fired on the UI thread only after a non-null bitmap has been set on a view whose
	 * tag still equals the url.
	 */
	public interface ImageDownloadTaskListener
	{
		void onImageDownloadCompleted(long controlId,int type);
	}
	
	private ImageDownloadTaskListener listener;
	/**
	 * Held weakly so a pending download does not keep a destroyed view and its context alive; the
	 * view may be gone by the time the result arrives.
	 */
	private WeakReference<ImageView> imageReference;
	private File cacheDir;
	private String url;
	/**
	 * Defaults of 90 apply only to the first constructor, which takes no size.
	 */
	private int width=90,height=90;
	private ProgressDialogWrapper progressDialog;
	private String appName;
	private View parent;
	private String tag;
	private long controlId;
	private int type;
	private String message;
	private boolean showProgressDialog;
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param listener listener for the image download task
	 * @param imageView image view that will hold the downloaded image
	 * @param url url of the image to download
	 * @param appName name of the app
	 * @param controlId id of the image view
	 * @param type type of the download task
	 * @param showProgressDialog whether to show a progress dialog or not
	 * @param message message of the progress dialog 
	 */
	public ImageDownloadTask(Context context,ImageDownloadTaskListener listener,
			ImageView imageView,String url,String appName,long controlId,
			int type,boolean showProgressDialog,String message)
	{		
		this.listener=listener;
		this.imageReference=new WeakReference<ImageView>(imageView);
		this.url=url;
		this.appName=appName;
		this.controlId=controlId;
		this.type=type;
		this.showProgressDialog=showProgressDialog;
		this.message=message;		
		
		// we set the tag of the imageView here so
		// that we can compare it back to the passed url
		// once the image is completed downloading
		imageView.setTag(url);
		
		// Must run after appName is assigned, because the external cache path is built from
		// appName.
		setCacheInfo(context);
		
		// progressDialog is always null at this point in a constructor, so this branch always
		// runs.
		if (progressDialog==null)
		{
			// The dialog is always created, even when showProgressDialog is false, because
			// doInBackground and onProgress take their Context from it.
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				this.progressDialog=
					new ProgressDialogWrapper(
							context,
							(FormatUtility.isValidTrim(message))?
									message:"Downloading image...",
							true);
			else
				this.progressDialog=
					new ProgressDialogWrapper(
							context,
							(FormatUtility.isValidTrim(message))?
									message:"Downloading image...",
							true,0);
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param listener listener for the image download task
	 * @param url url of the image to download
	 * @param height height of the image
	 * @param width width of the image
	 * @param appName name of the app
	 * @param controlId id of the image view
	 * @param type identifier to be passed to the listener
	 * @param showProgressDialog whether to show a progress dialog or not
	 * @param message message of the progress dialog 
	 */
	public ImageDownloadTask(Context context,ImageDownloadTaskListener listener,
			String url,int height,int width,String appName,long controlId,
			int type,boolean showProgressDialog,String message)
	{		
		this.listener=listener;
		this.url=url;
		this.width=width;
		this.height=height;
		this.appName=appName;
		this.controlId=controlId;
		this.type=type;
		this.showProgressDialog=showProgressDialog;
		this.message=message;
		this.imageReference=null;
		
		setCacheInfo(context);
		
		if (progressDialog==null)
		{
			if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB)
				this.progressDialog=
					new ProgressDialogWrapper(
							context,
							(FormatUtility.isValidTrim(message))?
									message:"Downloading image...",
							true);
			else
				this.progressDialog=
					new ProgressDialogWrapper(
							context,
							(FormatUtility.isValidTrim(message))?
									message:"Downloading image...",
							true,0);
		}
	}
	
	/**
	 * Constructor
	 * 
	 * @param context
	 * @param listener listener for the image download task
	 * @param url url of the image to download
	 * @param height  height of the image
	 * @param width width of the image
	 * @param appName name of the app
	 * @param imageView image view that will hold the downloaded image 
	 * @param parent parent of the image view
	 * @param tag tag of the image
	 * @param controlId id of the image view
	 * @param type identifier to be passed to the listener
	 * @param showProgressDialog whether to show a progress dialog or not
	 * @param message message of the progress dialog 
	 */
	public ImageDownloadTask(Context context,ImageDownloadTaskListener listener,
			String url,int height,int width,String appName,
			ImageView imageView,View parent,String tag,long controlId,
			int type,boolean showProgressDialog, String message)
	{
		// Delegating first means the dialog and cache directory are set up before the view, parent
		// and tag are stored.
		this(context,listener,url,height,width,appName,
				controlId,type,showProgressDialog,message);
		
		this.imageReference=new WeakReference<ImageView>(imageView);
		this.parent=parent;
		this.tag=tag;
		
		// we set the tag of the imageView here so
		// that we can compare it back to the passed url
		// once the image is completed downloading
		imageView.setTag(url);
	}
		
	@Override
	protected void onPreExecute() 
	{
		super.onPreExecute();
		
		if (this.showProgressDialog)
		{
			progressDialog.setOnCancelListener(
					new DialogInterface.OnCancelListener() 
					{
						@Override
						public void onCancel(
								DialogInterface dialog) 
						{
							ImageDownloadTask.this.cancel(true);
						}
					});
			
			// Checked so that a dialog shown elsewhere is not shown twice.
			if (!progressDialog.isShowing())
				progressDialog.show();
		}
	}
		
	@Override
	protected Bitmap doInBackground(String... params) 
	{
		// Runs off the UI thread; this task is passed as the ProgressListener, so onProgress is
		// called from the worker thread and publishes to the UI thread.
		return Utilities.getBitmapFromUrlToFile(
				progressDialog.getContext(), this.url, 
				this.cacheDir, this.width,this.height,this);
	}
	
	@Override
	protected void onProgressUpdate(String... progress) 
	{
		super.onProgressUpdate(progress);
		
		if (this.showProgressDialog)
			// we update the message of the dialog
			progressDialog.setMessage(
					((FormatUtility.isValidTrim(message))?
							message:"Downloading image...")
							+progress[0]);
	}
	
	@Override
	protected void onPostExecute(Bitmap result) 
	{
		super.onPostExecute(result);		
		
		if (this.imageReference!=null)
		{
			if (result!=null)
			{
				ImageView imageView=this.imageReference.get();
				// we check if the tag is still the same as the passed url
				// so if the url is not equal to tag, we don't
				// set the image to the imageView
				if (imageView!=null && imageView.getTag().equals(this.url))
				{
					imageView.setImageBitmap(result);
					
					if (this.listener!=null)
						this.listener.onImageDownloadCompleted(this.controlId,this.type);
					
					// we set the parent tag to the passed tag
					if (this.parent!=null)
						this.parent.setTag(this.tag);
				}
			}
		}
		
		// Dismissed regardless of the result or showProgressDialog, but only when showing.
		if (progressDialog.isShowing())
			progressDialog.dismiss();
	}
	
	/**
	 * Set the cache directory info
	 * 
	 * @param context
	 * @return cacheDir
	 */
	private File setCacheInfo(Context context)
	{
		// With writable external storage the cache is appName/cache under its root; otherwise the
		// app's internal cache dir is used. If the canonical path fails, cacheDir stays null.
		if (HardwareUtility.isStorageWritable())
		{
			File path=Environment.getExternalStorageDirectory();
			try 
			{
				String dirLocation=path.getCanonicalPath();
				File cacheDir=new File(dirLocation,this.appName+"/cache");
				cacheDir.mkdirs();
				this.cacheDir=cacheDir;
			} 
			catch (IOException e) 
			{
				PrintException.print(context, e);
			}
		}
		else
		{
			this.cacheDir=context.getCacheDir(); 
			if (!this.cacheDir.exists())
				this.cacheDir.mkdirs();
		}
		
		return this.cacheDir;
	}
	
	@Override
	public void onProgress(float dividend, float divisor) 
	{
		DebugLog.i(this.progressDialog.getContext(), 
				"onProgress dividend:"+dividend
				+"|divisor:"
				+divisor+"***");
		
		// A zero divisor, such as an unknown total size, publishes an empty suffix instead of
		// dividing by zero. For example, 512 of 2048 gives 25.00%, assuming getFormattedNumber's
		// second argument means two decimals.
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
		DebugLog.w(context, "onComplete success:"+success+"***");
	}
}
