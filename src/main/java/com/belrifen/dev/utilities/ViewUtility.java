/*
 * Static helpers for Android UI tasks. They show and hide the soft keyboard and report keyboard
 * visibility from layout heights. They keep a SeekBar in step with a MediaPlayer, and size
 * ListViews and GridViews to fit all their rows. They also show toasts and build dialogs. Each
 * dialog builder passes the caller's dialog id and an arbitrary object back through
 * AlertDialogListener, so one listener can tell several dialogs apart. Most showAlertbox variants
 * only create the dialog and return it, and the caller must call show() on it. The contacts dialog
 * instead waits for a background task and shows itself once the items are ready.
 */
package com.belrifen.dev.utilities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belrifen.dev.listeners.AlertDialogListener;
import com.belrifen.dev.listeners.SoftKeyboardListener;
import com.belrifen.dev.tasks.PopulateNativeContactsTask;
import com.belrifen.dev.wrappers.PrintException;

public class ViewUtility {
	public static void showSoftKeyboard(Context context){
		if(context == null) {
			return;
		}
		
		// The input method service is taken from the application context rather than the passed
		// context.
		if(context.getApplicationContext() == null) {
			return;
		}
		
	    InputMethodManager inputMethodManager = (InputMethodManager)context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	    
        // toggleSoftInput flips the current state rather than only showing the keyboard, and
        // SHOW_FORCED keeps it up until it is hidden explicitly.
        inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
	}
	
	public static boolean hideSoftKeyboard(Activity activity) {
		if(activity == null) {
			return false;
		}
		
		if(activity.getApplication() == null) {
			return false;
		}
		
		try {
		    InputMethodManager inputMethodManager =(InputMethodManager)activity.getApplication().getSystemService(Activity.INPUT_METHOD_SERVICE);
	
		    // With no focused view the token is null. The result is the input method manager's own
		    // answer on whether the keyboard was hidden.
		    return inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus() == null ? null : activity.getCurrentFocus().getWindowToken(), 0);
		}
		catch(NullPointerException e) {
			e.printStackTrace();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
		// Reached after any exception, so false also means the call failed, not only that no
		// keyboard was shown.
		return false;
	}
	
	public static void hideAutoShowSoftKeyboard(Activity activity) {
		if(activity == null) {
			return;
		}
		
		// This changes the window's soft input mode so the keyboard does not open on its own. The
		// activity must already have a window.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	public static void setOnSoftKeyboardShown(final View pageView, final SoftKeyboardListener listener, final int threshold) {
		if(pageView != null) {
			// The layout listener is never removed, so it runs on every layout pass for as long as
			// the view tree lives. Calling this twice on the same view registers two listeners.
			pageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					if(listener != null) {
						int rootViewHeight = pageView.getRootView().getHeight();
						int pageViewHeight = pageView.getHeight();
						// This is the height taken from the window by things outside pageView,
						// such as the keyboard. For example, a root of 1920 and a page of 1100
						// give 820, which exceeds a threshold of 200 and reports the keyboard as
						// shown.
						int heightDiff = rootViewHeight - pageViewHeight;
						boolean softKeyboardShown = heightDiff > threshold; // if more than threshold then keyboard is shown

						listener.onSoftKeyboardShown(softKeyboardShown, rootViewHeight, pageViewHeight);
					}
				}
			});
		}
	}

	public static void persistentRefreshMediaPlayer(final MediaPlayer mediaPlayer, final SeekBar seekBar, final long delayPeriod) {
		if(mediaPlayer == null || seekBar == null) {
			return;
		}
		
		// The bar's range is set once to the current duration, so positions map directly to
		// progress values.
		seekBar.setMax(mediaPlayer.getDuration());
		
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					if (mediaPlayer.isPlaying()) {
						int mCurrentPosition = mediaPlayer.getCurrentPosition();
						
						if (mCurrentPosition < mediaPlayer.getDuration()) {
							seekBar.setProgress(mCurrentPosition);
							// The runnable posts itself again after delayPeriod milliseconds,
							// which makes a loop on the SeekBar's UI thread.
							seekBar.postDelayed(this, delayPeriod);
						}
					}
				}
				catch(IllegalStateException e) {
					// MediaPlayer throws IllegalStateException when queried in an invalid state.
					// The exception is logged, and the loop stops because nothing re-posts.
					PrintException.print(seekBar.getContext(), e);
				}
			}
		};
		
		// The first update runs on the bar's own message queue, not inline, so this method returns
		// at once.
		seekBar.post(runnable);
	}

	/**
	 * Sets the ListView's height to the sum of all its rows, so it shows every item without
	 * scrolling inside a parent scroll view. It returns the same view, or null for a null input.
	 */
	public static ListView setListViewMaximumHeight(ListView listView) {
		if(listView == null) {
			return null;
		}

		ListView listViewFinal = listView;
		
		if (listViewFinal != null) {
			ListAdapter listAdapter = listViewFinal.getAdapter(); 
			
			if (listAdapter != null) {
				int totalHeight = 0;
				
				for (int i = 0; i < listAdapter.getCount(); i++) {
					// Each row view is built fresh from the adapter with no recycled view, only to
					// measure it. It is not added to the list.
					View listItem = listAdapter.getView(i, null, listViewFinal);
	
					if(listItem != null) {
						if(listItem instanceof ViewGroup) {
							// Group rows get WRAP_CONTENT params so that measure() has layout
							// params to read.
							listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
						}
	
						// The width is limited to the list's current width, which is zero before
						// the list has been laid out. The height is left unconstrained so each row
						// reports its full height.
						listItem.measure(View.MeasureSpec.makeMeasureSpec(listViewFinal.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED); 
	
						totalHeight += listItem.getMeasuredHeight(); 
					}
				}
	
				ViewGroup.LayoutParams parameters = listViewFinal.getLayoutParams();
	
				// Dividers fall between rows only, so there are count minus 1 of them. For
				// example, 3 rows of 100 with a divider of 2 give 304. An adapter with no items
				// gives no divider term.
				parameters.height = totalHeight + (listViewFinal.getDividerHeight() * Math.max(0, listAdapter.getCount() - 1));
	
				listViewFinal.setLayoutParams(parameters);
				listViewFinal.requestLayout();
			}
		}
		
		return listViewFinal;
	}

	/**
	 * Same as the two-argument form with no extra bottom padding.
	 */
	public static GridView setGridViewMaximumHeight(GridView gridView) {
		return setGridViewMaximumHeight(gridView, 0);
	}

	@SuppressLint("NewApi")
	public static GridView setGridViewMaximumHeight(GridView gridView, int paddingBottom) {
		if(gridView == null) {
			return null;
		}

        // Below Honeycomb nothing is measured and null is returned, so callers must handle null
        // even for a non-null grid.
        if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			GridView gridViewFinal = gridView;
			
			if (gridViewFinal != null) {
				ListAdapter listAdapter = gridViewFinal.getAdapter();
				
				if (listAdapter != null) {
					int totalHeight = 0;
					// getNumColumns can be zero or negative before layout or with auto-fit.
					// Clamping it to at least 1 keeps the step below positive, so the loop always
					// ends.
					int columnCount = Math.max(1, gridViewFinal.getNumColumns());
					
					// Only the first item of each row is measured, and its height stands for the
					// whole row. For example, 7 items in 3 columns measure indices 0, 3 and 6,
					// which gives 3 rows.
					for (int i = 0; i < listAdapter.getCount(); i += columnCount) {
						View listItem = listAdapter.getView(i, null, gridViewFinal);

						if(listItem != null) {
							if(listItem instanceof ViewGroup) {
								listItem.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
							}
	
							listItem.measure(View.MeasureSpec.makeMeasureSpec(gridViewFinal.getWidth(), View.MeasureSpec.AT_MOST), View.MeasureSpec.UNSPECIFIED); 
	
							totalHeight += listItem.getMeasuredHeight(); 
						}
					}
	
					ViewGroup.LayoutParams parameters = gridViewFinal.getLayoutParams();
	
					// No spacing between rows is added; the only extra height is the caller's
					// paddingBottom.
					parameters.height = totalHeight + paddingBottom;
	
					gridViewFinal.setLayoutParams(parameters);
					gridViewFinal.requestLayout();
				}
			}
			
			return gridViewFinal;
		}
		
        return null;
	}
	

	public static void showToast(Context context, int stringResId) {
		showToast(context, stringResId, true);
	}
	
	/**
	 * The show flag lets callers turn a toast off with a condition instead of wrapping the call. A
	 * null context also shows nothing.
	 */
	public static void showToast(Context context, int stringResId, boolean show) {
		if(context == null) {
			return;
		}
		
		if(show) {
			Toast.makeText(context, stringResId, Toast.LENGTH_LONG).show();
		}
	}

	public static void showToast(Context context, String message) {
		showToast(context, message, true);
	}

	public static void showToast(Context context, String message, boolean show) {
		if(context == null) {
			return;
		}
		
		if(show) {
			Toast.makeText(context, message, Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds a custom-layout dialog with one image button and returns it unshown. A layout id of 0
	 * or less gives null. View ids of 0 or less skip the text or button setup, and a zero image id
	 * keeps the layout's own image.
	 */
	public static Dialog showAlertbox(final Context context, int layoutResIdFromCallee, int textViewResIdFromCallee, Typeface fontTypefaceFromCallee, int btnResIdFromCallee, String messageFromCallee, int dialogIdFromCallee, final AlertDialogListener alertDialogListener, int imageResourceIdFromCallee, Object returnedObjectFromCallee) {
		if(context == null) {
			return null;
		}
		
    	final int dialogId = dialogIdFromCallee;
    	// The id and object are copied into finals so the click listener below can capture them.
    	final Object returnedObjectToCallee = returnedObjectFromCallee;
    	
    	if(layoutResIdFromCallee > 0) {
	    	// custom dialog
	    	final Dialog dialog = new Dialog(context);
	    	
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        // Cancelling is turned off, so only the button closes the dialog. Without a button id,
	        // the caller has to dismiss it.
	        dialog.setCancelable(false);
	        
	        // set content layout
			View layout = View.inflate(context, layoutResIdFromCallee, null);
	
			if(textViewResIdFromCallee > 0) {
				// The view found by this id must be a TextView, and the button id below must name
				// an ImageButton, or the casts fail.
				TextView textView = (TextView) layout.findViewById(textViewResIdFromCallee);
				
				textView.setText(messageFromCallee);
				
				if(fontTypefaceFromCallee != null) {
					textView.setTypeface(fontTypefaceFromCallee);
				}
			}
			
			dialog.setContentView(layout);
	
	    	if(btnResIdFromCallee > 0) {
				ImageButton okButton = (ImageButton) layout.findViewById(btnResIdFromCallee);
				
				if(imageResourceIdFromCallee > 0) { 
					okButton.setImageResource(imageResourceIdFromCallee); 
				}
				
				okButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	if(alertDialogListener != null) {
				    		// The listener is told before the dialog is dismissed, so it can still
				    		// read the dialog's views.
				    		alertDialogListener.onAlertboxPositiveButtonClick(dialogId, returnedObjectToCallee);
				    	}
						
						if(dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	    	}
	        
	        return dialog;
    	}
    	
        return null;
	}

	/**
	 * Two-button form of the custom-layout dialog. The yes button reports a positive click and the
	 * no button a negative click, each with the same id and object, and each then dismisses the
	 * dialog.
	 */
	public static Dialog showAlertbox(final Context context, int layoutResIdFromCallee, int textViewResIdFromCallee, Typeface fontTypefaceFromCallee, int btnYesResIdFromCallee, int btnNoResIdFromCallee, String messageFromCallee, int dialogIdFromCallee, final AlertDialogListener alertDialogListener, int imageYesResourceIdFromCallee, int imageNoResourceIdFromCallee, Object returnedObjectFromCallee) {
		if(context == null) {
			return null;
		}
		
		final int dialogId = dialogIdFromCallee;
    	final Object returnedObjectToCallee = returnedObjectFromCallee;
    	
    	if(layoutResIdFromCallee > 0) {
	    	// custom dialog
	    	final Dialog dialog = new Dialog(context);
	    	
	        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
	        dialog.setCancelable(false);
	        
	        // set content layout
			View layout = View.inflate(context, layoutResIdFromCallee, null);

			if(textViewResIdFromCallee > 0) {
				TextView textView = (TextView) layout.findViewById(textViewResIdFromCallee);
				
				textView.setText(messageFromCallee);
				
				if(fontTypefaceFromCallee != null) {
					textView.setTypeface(fontTypefaceFromCallee);
				}
			}
			
			dialog.setContentView(layout);

	    	if(btnYesResIdFromCallee > 0) {
				ImageButton yesButton = (ImageButton) layout.findViewById(btnYesResIdFromCallee);
				
				if(imageYesResourceIdFromCallee > 0) { 
					yesButton.setImageResource(imageYesResourceIdFromCallee); 
				}
				
				yesButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	if(alertDialogListener != null) {
				    		alertDialogListener.onAlertboxPositiveButtonClick(dialogId, returnedObjectToCallee);
				    	}
						
						if(dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	    	}

	    	if(btnNoResIdFromCallee > 0) {
				ImageButton noButton = (ImageButton) layout.findViewById(btnNoResIdFromCallee);
				
				if(imageNoResourceIdFromCallee > 0) { 
					noButton.setImageResource(imageNoResourceIdFromCallee); 
				}
				
				noButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
				    	if(alertDialogListener != null) {
				    		alertDialogListener.onAlertboxNegativeButtonClick(dialogId, returnedObjectToCallee);
				    	}

						if(dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
	    	}
	        
	        return dialog;
    	}
    	
        return null;
	}
	
	/**
	 * Builds a platform AlertDialog that shows a caller-supplied view instead of a message, with
	 * one positive button, and returns it unshown.
	 */
	public static Dialog showAlertbox(Context context, String titleFromCallee, View layoutFromCallee, int dialogIdFromCallee, String positiveButtonFromCallee, final AlertDialogListener alertDialogListener, final Object returnedObjectFromCallee) {
		if(context == null) {
			return null;
		}
		
    	final int dialogId = dialogIdFromCallee;
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setCancelable(false)
        .setPositiveButton(positiveButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxPositiveButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		});
        
        if(layoutFromCallee != null) {
        	builder.setView(layoutFromCallee);
        }

        // The title is set only when FormatUtility.isValid accepts it, so an invalid title leaves
        // the dialog untitled.
        if(FormatUtility.isValid(titleFromCallee)) {
        	builder.setTitle(titleFromCallee);
        }

        return builder.create();
	}
	
	/**
	 * Message dialog with one positive button. It is not cancelable, so pressing back does not
	 * close it, and the title follows the same validity check.
	 */
	public static Dialog showAlertbox(Context context, String titleFromCallee, String messageFromCallee, int dialogIdFromCallee, String positiveButtonFromCallee, final AlertDialogListener alertDialogListener, final Object returnedObjectFromCallee) {
		if(context == null) {
			return null;
		}
		
    	final int dialogId = dialogIdFromCallee;
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setMessage(messageFromCallee)
        .setCancelable(false)
        .setPositiveButton(positiveButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxPositiveButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		});

        if(FormatUtility.isValid(titleFromCallee)) {
        	builder.setTitle(titleFromCallee);
        }

        return builder.create();
	}
	
	/**
	 * Message dialog with positive and negative buttons, each passed to the listener with the same
	 * id and object.
	 */
	public static Dialog showAlertbox(Context context, String titleFromCallee, String messageFromCallee, int dialogIdFromCallee, String positiveButtonFromCallee, String negativeButtonFromCallee, final AlertDialogListener alertDialogListener, final Object returnedObjectFromCallee) {
		if(context == null) {
			return null;
		}
		
    	final int dialogId = dialogIdFromCallee;
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setMessage(messageFromCallee)
        .setCancelable(false)
        .setPositiveButton(positiveButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxPositiveButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		})
        .setNegativeButton(negativeButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxNegativeButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		});

        if(FormatUtility.isValid(titleFromCallee)) {
        	builder.setTitle(titleFromCallee);
        }

        return builder.create();
	}
	
	/**
	 * Message dialog with positive, neutral and negative buttons, each sent to its own listener
	 * method.
	 */
	public static Dialog showAlertbox(Context context, String titleFromCallee, String messageFromCallee, int dialogIdFromCallee, String positiveButtonFromCallee, String neutralButtonFromCallee, String negativeButtonFromCallee, final AlertDialogListener alertDialogListener, final Object returnedObjectFromCallee) {
		if(context == null) {
			return null;
		}
		
    	final int dialogId = dialogIdFromCallee;
    	
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
        .setMessage(messageFromCallee)
        .setCancelable(false)
        .setPositiveButton(positiveButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxPositiveButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		})
        .setNeutralButton(neutralButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxNeutralButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		})
        .setNegativeButton(negativeButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxNegativeButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		});

        if(FormatUtility.isValid(titleFromCallee)) {
        	builder.setTitle(titleFromCallee);
        }

        return builder.create();
	}
	
	/**
	 * Builds a three-button multi-choice dialog whose items come from PopulateNativeContactsTask.
	 * This method returns before the dialog exists, and the dialog is shown only when the task's
	 * completion callback runs.
	 */
	public static void showAlertboxContacts(final Context context, final String titleFromCallee, final int dialogIdFromCallee, final String positiveButtonFromCallee, final String neutralButtonFromCallee, final String negativeButtonFromCallee, final AlertDialogListener alertDialogListener, final Object returnedObjectFromCallee) {
		if(context == null) {
			return;
		}
		
    	final int dialogId = dialogIdFromCallee;
    	
    	// The builder is passed to the task and handed back in the callback, so buttons and title
    	// are set here while the items are added later.
    	final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context)
        .setCancelable(false)
        .setTitle(titleFromCallee)
        .setPositiveButton(positiveButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxPositiveButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		})
        .setNeutralButton(neutralButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxNeutralButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		})
        .setNegativeButton(negativeButtonFromCallee, new DialogInterface.OnClickListener() {    	 
        	@Override
			public void onClick(DialogInterface dialog, int which) {
		    	if(alertDialogListener != null) {
		    		alertDialogListener.onAlertboxNegativeButtonClick(dialogId, returnedObjectFromCallee);
		    	}
			}
		});

    	PopulateNativeContactsTask task = new PopulateNativeContactsTask(context, dialogBuilder, new PopulateNativeContactsTask.PopulateNativeContactsListener() {
			@Override
			public void onPopulateNativeContactsCompleted(AlertDialog.Builder dialogBuilderFromCallee, CharSequence[] itemsFromCallee, boolean[] checkedItemsFromCallee) {
				// Each tick passes the item index and its new checked state to the listener, with
				// the dialog id and caller object.
				dialogBuilderFromCallee.setMultiChoiceItems(itemsFromCallee, checkedItemsFromCallee, new DialogInterface.OnMultiChoiceClickListener() {
	                @Override
	                public void onClick(DialogInterface dialog, int which, boolean isChecked) {
				    	if(alertDialogListener != null) {
				    		alertDialogListener.onAlertboxMultiChoiceClick(dialogId, which, isChecked, returnedObjectFromCallee);
				    	}
	                }
	            });

				// The dialog is created and shown inside the callback, so no reference to it
				// reaches the caller.
				dialogBuilderFromCallee.create().show();
			}
    	});

    	if(Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
    		// From Honeycomb on, plain execute() runs tasks one at a time on a shared serial
    		// executor. The thread pool lets this task run alongside other AsyncTasks.
    		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    	}
    	else {
    		task.execute();
    	}
	}
}
