package com.belrifen.dev.dialogfragments;

import android.app.Activity;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;
import android.widget.TimePicker;

import com.belrifen.dev.listeners.TimeDatePickerListener;

import java.util.Calendar;

/**
 * TimePickerDialogFragment.java
 * 
 * Time picker dialog fragment.
 * 
 */
public class TimePickerDialogFragment extends DialogFragment implements
		TimePickerDialog.OnTimeSetListener {

	private static final String TAG = "TimePickerDialogFragment";

	private static final String ARG_CONTROL_ID = "controlId";
	private static final String ARG_HOUR_OF_DAY = "hourOfDay";
	private static final String ARG_MINUTE = "minute";
	private static final String ARG_24_HOUR_VIEW = "is24HourView";

	/**
	 * Static, so it is shared by every instance, and each show call replaces it.
	 */
	private static TimeDatePickerListener listener;
	private int controlId;
	private int hourOfDay;
	private int minute;
	private boolean is24HourView;

	/**
	 * Create new instance
	 * 
	 * @param controlId
	 * @param hourOfDay
	 * @param minute
	 * @param is24HourView
	 * @return newly initialized dialog
	 */
	private static TimePickerDialogFragment newInstance(int controlId,
			int hourOfDay, int minute, boolean is24HourView) {
		// Values go into the arguments bundle rather than fields so they survive the fragment
		// being recreated.
		TimePickerDialogFragment f = new TimePickerDialogFragment();

		Bundle args = new Bundle();
		args.putInt(ARG_CONTROL_ID, controlId);
		args.putInt(ARG_HOUR_OF_DAY, hourOfDay);
		args.putInt(ARG_MINUTE, minute);
		args.putBoolean(ARG_24_HOUR_VIEW, is24HourView);

		f.setArguments(args);
		return f;
	}

	/**
	 * Shows the time picker dialog fragment
	 * 
	 * @param activity
	 * @param timePickerListener
	 *            - listener to call when the time is entered
	 * @param controlId
	 *            - if needed, pass a control id here
	 */
	public static void show(FragmentActivity activity, TimeDatePickerListener timePickerListener,
			int controlId, int hourOfDay, int minute) {
		// Uses the 12-hour clock.
		TimePickerDialogFragment.show(activity, timePickerListener, controlId, hourOfDay,
				minute, false);
	}

	/**
	 * Shows the time picker dialog fragment
	 * 
	 * @param activity
	 * @param timePickerListener
	 *            - listener to call when the time is entered
	 * @param controlId
	 *            - if needed, pass a control id here
	 * @param hourOfDay
	 * @param minute
	 * @param is24HourView
	 */
	public static void show(FragmentActivity activity, TimeDatePickerListener timePickerListener,
			int controlId, int hourOfDay, int minute, boolean is24HourView) {
		listener = timePickerListener;
		FragmentManager fm = activity.getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// A dialog already shown under TAG is removed first, so only one stays on screen.
		Fragment prev = fm.findFragmentByTag(TAG);
		if (prev != null) {
			ft.remove(prev);
		}
		ft.commit();
		// create and show time picker fragment
		DialogFragment newFragment = TimePickerDialogFragment.newInstance(
				controlId, hourOfDay, minute, is24HourView);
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
		Calendar c = Calendar.getInstance();
		Bundle args = getArguments();
		if (args != null) {
			// The fallbacks apply only to keys missing from the bundle. newInstance always sets
			// every key, so they matter only for arguments built elsewhere. With no bundle at all
			// the fields stay 0, which gives midnight in 12-hour view with control id 0.
			controlId = args.getInt(ARG_CONTROL_ID, -1);
			hourOfDay = args.getInt(ARG_HOUR_OF_DAY, c.get(Calendar.HOUR_OF_DAY));
			minute = args.getInt(ARG_MINUTE, c.get(Calendar.MINUTE));
			is24HourView = args.getBoolean(ARG_24_HOUR_VIEW, false);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see android.support.v4.app.DialogFragment#onCreateDialog(android.os.Bundle)
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Create a new instance of TimePickerDialog and return it
		Dialog dialog = new TimePickerDialog(getActivity(), this, hourOfDay,
				minute, is24HourView);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}

	@Override
	public void onDismiss(DialogInterface dialog) {
		super.onDismiss(dialog);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Hour and minute are passed on as the picker reports them. Nothing is reported when no
		// listener is set.
		if (listener != null) {
			listener.onTimePicked(controlId, hourOfDay, minute);
		}
	}
}
