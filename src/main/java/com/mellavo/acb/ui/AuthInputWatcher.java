/*
 * Validates one sign-up or profile field as the user types, waiting until typing pauses before
 * checking. Each edit restarts a half-second timer. When it fires, the field's view id selects the
 * rule, the TextInputLayout's error is set or cleared, and the owner's validateForm callback runs
 * so it can re-check the whole form.
 */
package com.mellavo.acb.ui;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mellavo.acb.R;
import com.mellavo.eesylib.util.Utils;

public class AuthInputWatcher implements TextWatcher {

	public interface InputWatcherCallback {
		void validateForm();
	}
	private TextInputEditText confirmEditText;
	private TextInputEditText editText;
	private TextInputLayout textInputLayout;
	private InputWatcherCallback callback;
	/**
	 * Bound to the Looper of the thread that builds the watcher, so the delayed check runs there;
	 * that thread must have a Looper, normally the UI thread.
	 */
	private Handler mHandler = new Handler();
	private Context context;

	/**
	 * confirmEditText holds the value this field must match; only this constructor sets it, so an
	 * input_confirmemail field has to use it.
	 */
	public AuthInputWatcher(TextInputEditText editText, TextInputEditText confirmEditText, TextInputLayout textInputLayout, InputWatcherCallback callback) {
		this.confirmEditText = confirmEditText;
		this.editText = editText;
		this.textInputLayout = textInputLayout;
		this.callback = callback;
		this.context = editText.getContext();
	}

	public AuthInputWatcher(TextInputEditText editText, TextInputLayout textInputLayout, InputWatcherCallback callback) {
		this.editText = editText;
		this.textInputLayout = textInputLayout;
		this.callback = callback;
		this.context = editText.getContext();
	}

	@Override
	public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable editable) {
		// Clearing every pending message first makes this a debounce: typing a, b and c within 500
		// ms runs the check once, 500 ms after c.
		mHandler.removeCallbacksAndMessages(null);
		mHandler.postDelayed(verifyInput, 500);
	}

	private Runnable verifyInput = new Runnable() {
		@Override
		public void run() {
			String etValue = editText.getText().toString().trim();

			// Each known id has its own validator and message; any id not listed below is treated
			// as a required field.
			switch(editText.getId()) {
				case R.id.input_fname:
					if(!Utils.isNameValid(etValue)) {
						textInputLayout.setError(context.getString(R.string.error_input_name));
					} else {
						textInputLayout.setErrorEnabled(false);
					}
					break;

				case R.id.input_lastname:
					if(!Utils.isNameValid(etValue)) {
						textInputLayout.setError(context.getString(R.string.error_input_lastname));
					} else {
						textInputLayout.setErrorEnabled(false);
					}
					break;

				case R.id.input_contact_number:
					if(!Utils.isContactNumberValid(etValue)) {
						textInputLayout.setError(context.getString(R.string.error_input_phone));
					} else {
						textInputLayout.setErrorEnabled(false);
					}
					break;

				case R.id.input_email:
					if(!Utils.isEmailValid(etValue)) {
						textInputLayout.setError(context.getString(R.string.error_input_email));
					} else {
						textInputLayout.setErrorEnabled(false);
					}
					break;

				case R.id.input_password:
					if(!Utils.isPasswordValid(etValue)) {
						textInputLayout.setError(context.getString(R.string.error_input_password));
					} else {
						textInputLayout.setErrorEnabled(false);
					}
					break;

				case R.id.input_confirmemail:
					String confirmEmail = confirmEditText.getText().toString().trim();
					// Exact, case-sensitive match after trimming both values.
					if(!confirmEmail.equals(etValue)) {
						textInputLayout.setError(context.getString(R.string.error_input_confirm_email));
					} else {
						textInputLayout.setErrorEnabled(false);
					}
					break;

				case R.id.input_company:
				case R.id.input_position:
					// Optional fields never change the error state but still reach validateForm
					// below.
					break; //optional

				default:
					if(TextUtils.isEmpty(etValue)) {
						textInputLayout.setError(context.getString(R.string.error_required_field));
					} else {
						textInputLayout.setErrorEnabled(false);
					}
					break;
			}

			// Runs for every field, optional ones included, so the form-level check sees the
			// latest state after each pause.
			callback.validateForm();
		}
	};
}
