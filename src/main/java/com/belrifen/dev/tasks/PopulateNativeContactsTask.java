/*
 * Queries the device's contacts for their display names, sorted by display name, and does this off
 * the UI thread. It also builds a matching array of unchecked flags, one per name. On the UI
 * thread, both arrays go to the listener together with the dialog builder that was passed to the
 * constructor, untouched. The flag array is kept as a field because it is written in
 * doInBackground and read later in onPostExecute; AsyncTask runs those two steps in that order.
 */
package com.belrifen.dev.tasks;

import android.app.AlertDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.belrifen.dev.wrappers.DebugLog;

/**
 * This is used to asynchronously retrieve and populate
 * native contacts of the device in the background
 */
public class PopulateNativeContactsTask 
extends AsyncTask<Void,Void,CharSequence[]> 
{
	/**
	 * Stays null whenever no contacts are read, so it is null exactly when the result array is
	 * null; otherwise it has the same length as the result.
	 */
	private boolean[] checkedItems;
	private AlertDialog.Builder dialogBuilder;
	private Context context;
	private PopulateNativeContactsListener listener;
	
	public interface PopulateNativeContactsListener
	{
		void onPopulateNativeContactsCompleted(
				AlertDialog.Builder dialogBuilder,
				CharSequence[] itemsArray,
				boolean[] checkedItemsArray);
	}
	
	public PopulateNativeContactsTask(
			Context context,
			AlertDialog.Builder dialogBuilder,
			PopulateNativeContactsListener listener)
	{
		this.context=context;
		this.dialogBuilder=dialogBuilder;
		this.listener=listener;
	}
	
	@Override
	protected CharSequence[] doInBackground(Void... params) 
	{		
		CharSequence[] itemsArray=null;
		
		// Only the DISPLAY_NAME column is requested, and the same column is the sort order; there
		// is no selection, so every contact row is returned.
		Cursor cursor=
			context.getApplicationContext().
				getContentResolver().
					query(ContactsContract.Contacts.CONTENT_URI, 
							new String[]{ContactsContract.Contacts.DISPLAY_NAME}, 
							null,null,
							ContactsContract.Contacts.DISPLAY_NAME);
		
		// A null or empty cursor yields null arrays instead of empty ones; listeners must handle
		// null. The cursor is closed once read.
		if(cursor!=null && cursor.getCount()>0)
		{
			itemsArray=new CharSequence[cursor.getCount()];
			this.checkedItems=new boolean[cursor.getCount()];
			
			for (int i = 0; i < cursor.getCount(); i++) 
			{
				cursor.moveToPosition(i);
				
				String displayName=cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
				// A contact with no display name still takes its slot as an empty string, so each
				// name keeps the same index as its flag in checkedItems.
				itemsArray[i]=(displayName!=null)?displayName:"";						
				
				this.checkedItems[i]=false;			
			}
		}
		if(cursor!=null)
			cursor.close();
		
		return itemsArray;
	}
	
	@Override
	protected void onPostExecute(CharSequence[] result) 
	{		
		super.onPostExecute(result);
		
		DebugLog.w(this.context,"onPostExecute itemsCount:"
				+((result!=null)?result.length:"NULL")
				+"|checkedItemsCount:"+((this.checkedItems!=null)?
						this.checkedItems.length:"NULL")
						+"***");
		
		// With no listener the arrays are dropped; the builder is only passed through, never shown
		// here.
		if (this.listener!=null)
			this.listener.onPopulateNativeContactsCompleted(this.dialogBuilder,result,this.checkedItems);
	}
}
