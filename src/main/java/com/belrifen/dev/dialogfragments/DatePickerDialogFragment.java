/*
 * Shows a DatePickerDialog inside a support DialogFragment and reports the chosen date to a
 * listener along with a caller-supplied control id. show removes any fragment already registered
 * under TAG, then builds a new one whose start date and control id travel in its arguments Bundle;
 * onCreate reads them back into fields and onCreateDialog turns them into the dialog's initial
 * date. The listener is kept in a static field, so it is shared by all instances and the latest
 * show call decides who is notified.
 */
package com.belrifen.dev.dialogfragments;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.DatePicker;

import com.belrifen.dev.listeners.TimeDatePickerListener;

import java.util.Calendar;

/**
 * DatePickerDialogFragment.java
 * 
 * Date picker dialog fragment.
 * 
 */
public class DatePickerDialogFragment extends DialogFragment implements
		DatePickerDialog.OnDateSetListener {

	private final static String TAG = "TimePickerDialogFragment";

	private static final String ARG_CONTROL_ID = "controlId";
	private static final String ARG_YEAR = "year";
	private static final String ARG_MONTH = "monthOfYear";
	private static final String ARG_DAY = "dayOfMonth";

	/**
	 * Static, so a later show call replaces the listener for any instance still open.
	 */
	private static TimeDatePickerListener listener;
	private int controlId;
	private int year;
	private int monthOfYear;
	private int dayOfMonth;

	/**
	 * Create new instance
	 * 
	 * @param controlId
	 * @param year
	 * @param monthOfYear
	 * @param dayOfMonth
	 * @return newly initialized dialog
	 */
	private static DatePickerDialogFragment newInstance(int controlId,
			int year, int monthOfYear, int dayOfMonth) {
		DatePickerDialogFragment f = new DatePickerDialogFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_CONTROL_ID, controlId);
		args.putInt(ARG_YEAR, year);
		args.putInt(ARG_MONTH, monthOfYear);
		args.putInt(ARG_DAY, dayOfMonth);

		f.setArguments(args);
		return f;
	}

	/**
	 * Shows the date picker dialog fragment
	 * 
	 * @param activity
	 * @param timePickerListener
	 *            - listener to call when the date is entered
	 * @param controlId
	 *            - if needed, pass a control id here
	 */
	public static void show(FragmentActivity activity,
			TimeDatePickerListener timePickerListener, int controlId, int year, int monthOfYear,
			int dayOfMonth) {
		listener = timePickerListener;
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		Fragment prev = fm.findFragmentByTag(TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		// The removal is committed on its own; the new fragment is then added by
		// DialogFragment.show in a separate transaction.
		ft.commit();

		// create and show date picker fragment
		DialogFragment newFragment = newInstance(controlId, year, monthOfYear,
				dayOfMonth);
		if (!newFragment.isVisible()) {
			newFragment.show(fm, TAG);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// newInstance always sets arguments; without them the int fields stay 0, which
		// onCreateDialog treats as unset except for the month.
		Bundle args = getArguments();
		if (args != null) {
			controlId = args.getInt(ARG_CONTROL_ID);
			year = args.getInt(ARG_YEAR);
			monthOfYear = args.getInt(ARG_MONTH);
			dayOfMonth = args.getInt(ARG_DAY);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Calendar c = Calendar.getInstance();
		// A year or day of 0 or less, or a month below 0, falls back to today's value; month 0 is
		// January and is kept, so passing year 0, month -1, day 0 opens on today.
		int yearValue = year > 0 ? year : c.get(Calendar.YEAR);
		int monthValue = monthOfYear >= 0 ? monthOfYear : c.get(Calendar.MONTH);
		int dayValue = dayOfMonth > 0 ? dayOfMonth : c.get(Calendar.DAY_OF_MONTH);
		// Create a new instance of DatePickerDialog and return it
		DatePickerDialog picker = new DatePickerDialog(getActivity(), this,
				yearValue, monthValue, dayValue);
		picker.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return picker;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// Reports the picked values, which shadow the fields, together with this fragment's
		// controlId; nothing is reported without a listener.
		if (listener != null) {
			listener.onDatePicked(controlId, year, monthOfYear, dayOfMonth);
		}
	}
}
