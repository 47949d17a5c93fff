/*
 * Validates one sign-up or profile text field after the user stops typing, and shows or clears an
 * error on its TextInputLayout. Each edit restarts a 500 ms timer on a Handler. When the timer
 * fires, the rule chosen by the field's view id runs, and then the callback re-checks the whole
 * form. One watcher serves one field.
 */
package com.mellavo.eesy.ui;

import android.content.Context;
import android.os.Handler;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.mellavo.eesy.R;
import com.mellavo.eesylib.util.Utils;

public class AuthInputWatcher implements TextWatcher {

    private InputWatcherCallback callback;
    private Context context;
    /**
     * confirmEditText is set only by the four-argument constructor and is read only for the
     * confirm-email field, so that field must be built with that constructor.
     */
    private TextInputEditText confirmEditText, editText;
    private TextInputLayout textInputLayout;

    /**
     * The Handler is bound to the looper of the thread that constructs the watcher, so the check
     * runs on the UI thread when the watcher is created there.
     */
    private Handler mHandler = new Handler();
    private Runnable verifyInput = new Runnable() {
        @Override
        public void run() {
            // The value is trimmed, so a value of only spaces counts as empty for the
            // required-field rule.
            String etValue = editText.getText().toString().trim();
            switch (editText.getId()) {
                case R.id.input_fname:
                    if (!Utils.isNameValid(etValue)) {
                        textInputLayout.setError(context.getString(R.string.error_input_name));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_lastname:
                    if (!Utils.isNameValid(etValue)) {
                        textInputLayout.setError(context.getString(R.string.error_input_lastname));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                // Company and position have no rule, so their error state is left as it was.
                case R.id.input_company:

                    break;
                case R.id.input_position:

                    break;
                case R.id.input_contact_number:
                    if (!Utils.isContactNumberValid(etValue)) {
                        textInputLayout.setError(context.getString(R.string.error_input_phone));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_confirmemail:
                    // The two values are compared exactly after trimming, so a difference in
                    // letter case counts as a mismatch.
                    String confirmEmail = confirmEditText.getText().toString().trim();
                    if (!confirmEmail.equals(etValue)) {
                        textInputLayout.setError(context.getString(R.string.error_input_confirm_email));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_password:
                    if (!Utils.isPasswordValid(etValue)) {
                        textInputLayout.setError(context.getString(R.string.error_input_password));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                case R.id.input_email:
                    if (!Utils.isEmailValid(etValue)) {
                        textInputLayout.setError(context.getString(R.string.error_input_email));
                    } else {
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
                // Any other field id only has to be non-empty.
                default:
                    if (TextUtils.isEmpty(etValue)) {
                        textInputLayout.setError(context.getString(R.string.error_required_field));
                    } else {
                        // Disabling the error clears the error display for this field.
                        textInputLayout.setErrorEnabled(false);
                    }
                    break;
            }
            // Runs after the switch for every field, including those with no rule, so the form is
            // re-checked after each debounced edit.
            callback.validateForm();
        }
    };

    public AuthInputWatcher(TextInputEditText editText, TextInputLayout textInputLayout, InputWatcherCallback callback) {
        this.editText = editText;
        this.textInputLayout = textInputLayout;
        this.callback = callback;
        context = editText.getContext();
    }

    public AuthInputWatcher(TextInputEditText editText, TextInputEditText confirmEditText, TextInputLayout textInputLayout,
                            InputWatcherCallback callback) {
        this.confirmEditText = confirmEditText;
        this.editText = editText;
        this.textInputLayout = textInputLayout;
        this.callback = callback;
        context = editText.getContext();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {


    }

    @Override
    public void afterTextChanged(Editable s) {
        // Dropping every pending message before posting again is the debounce. Typing "abc"
        // quickly leaves one check, 500 ms after the c. The Handler belongs to this watcher, so
        // the timers of other watchers are untouched.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(verifyInput, 500);
    }

    /**
     * Called after each field check so the owner can re-evaluate the whole form.
     */
    public interface InputWatcherCallback {
        public void validateForm();
    }
}
