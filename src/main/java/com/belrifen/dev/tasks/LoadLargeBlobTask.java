package com.belrifen.dev.tasks;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.view.View;

import com.belrifen.dev.listeners.LoadLargeBlobTaskListener;
import com.belrifen.dev.wrappers.PrintException;

/**
 * This task asynchronously loads a large blob data obtained from the passed
 * cursor and passes this as an object to a LoadLargeBlobTaskListener.
 */
public class LoadLargeBlobTask extends AsyncTask<Integer,Void,Object>
{
	/**
	 * Loads one blob off the UI thread and hands the bytes, the row position and the views back to
	 * the listener.
	 */
	private Context context;
	private Cursor cursor;
	private int type;
	private LoadLargeBlobTaskListener listener;
	private int cursorPosition;
	private View[] views;
	
	public LoadLargeBlobTask(Context context,Cursor cursor,
			int type,LoadLargeBlobTaskListener listener,View[] views)
	{
		this.context=context;
		this.cursor=cursor;
		this.type=type;
		this.listener=listener;
		this.views=views;
	}
	
	@Override
	protected Object doInBackground(Integer... params) 
	{
		// params must hold at least two values: the cursor position first, then the column index.
		this.cursorPosition=params[0]; 
		int columnIndex=params[1];
		
		try
		{
			// we retrieve the blob data from the cursor in the background
			this.cursor.moveToPosition(cursorPosition);
			byte[] imageData=this.cursor.getBlob(columnIndex);
			
			return imageData;
		}
		catch (Exception e) 
		{
			// Any failure, including a bad position or column, is reported and the listener
			// receives null.
			PrintException.print(this.context, e);
			
			return null;
		}
	}
	
	@Override
	protected void onPostExecute(Object result) 
	{		
		super.onPostExecute(result);
		
		// Both branches report the same position and views, so the listener always learns which
		// row failed.
		if (this.listener!=null)
			if (result!=null)
				this.listener.onLargeBlobLoaded(
					this.context, (byte[])result, type, this.cursorPosition, this.views);
			else
				this.listener.onLargeBlobLoaded(this.context, null, type, this.cursorPosition,this.views);
	}
}
