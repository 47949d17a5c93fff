/*
 * Screen that sends a password-reset email for an entered address, used both when changing a
 * password from login and when setting the first password during account creation. The
 * EXTRA_FROM_LOGIN argument read in onCreate chooses the title and note text and, once the email
 * is sent, whether the screen pops back or moves on to ReEnterCredentialsFragment with the
 * address. The email field is watched by AuthInputWatcher with this fragment as its callback,
 * whose validateForm enables Submit only for a valid address.
 */
package com.mellavo.eesy.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.mellavo.eesy.R;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.Utils;

public class ChangePwdFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback {
    private TextInputEditText etEmail;
    private boolean fromLogin;
    /**
     * These three private fields hide the inherited protected fields of the same names, so code in
     * this class reads and writes these copies.
     */
    private View progressView;
    private View formContainer;
    private Button btnSubmit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null){
            // Stays false when there are no arguments or the key is absent, which selects the
            // account-creation texts and the move to ReEnterCredentialsFragment.
            fromLogin = getArguments().getBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", false);
        }

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_change_pwd, container, false);

        // Passing 0 for both animations turns off the pending activity transition.
        getActivity().overridePendingTransition(0, 0);

        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if(fromLogin){
            tvTitle.setText(getString(R.string.reset_password_notice));
        } else{
            tvTitle.setText(getString(R.string.create_account));
        }

        progressView = view.findViewById(R.id.progress);
        formContainer = view.findViewById(R.id.container_form);

        TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
        if(fromLogin){
            tvLabel.setText(getString(R.string.note_change_pwd));
        } else{
            tvLabel.setText(getString(R.string.note_init_pwd));
        }

        TextInputLayout tilEmail = (TextInputLayout) view.findViewById(R.id.til_email);
        etEmail = (TextInputEditText) view.findViewById(R.id.input_email);
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));

        btnSubmit = (Button) view.findViewById(R.id.btn_next);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChangePwdFragment.this.processPwdChange();
            }
        });

        return view;
    }

    /**
     * Sends the reset email for the trimmed address. The form is swapped for the progress view and
     * Submit is disabled first, so a second request cannot be started while this one runs.
     */
    private void processPwdChange(){
        UIUtils.hideKeyboard(etEmail, getActivity());
        UIUtils.showProgress(true, progressView, formContainer);
        btnSubmit.setEnabled(false);

        final String emailAddress = etEmail.getText().toString().trim();

        authUtils.resetPassword(emailAddress, new AuthUtils.FirebaseResetPwdCallback() {
            @Override
            public void onSuccess() {
                UIUtils.hideProgress(progressView, formContainer);
                Toast.makeText(context, getString(R.string.email_sent), Toast.LENGTH_SHORT).show();
                if(fromLogin){
                    // Opened from login: return to the previous screen on the back stack.
                    getFragmentManager().popBackStack();
                } else{
                    // Account creation: the address is handed to the next screen, and this step
                    // stays on the back stack under initial_password; commitAllowingStateLoss lets
                    // the commit go through even if state was saved before the callback arrived.
                    ReEnterCredentialsFragment fragment = new ReEnterCredentialsFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("com.mellavo.eesy.EXTRA_EMAIL", emailAddress);
                    fragment.setArguments(bundle);
                    getFragmentManager()
                            .beginTransaction()
                            .replace(R.id.main_container, fragment, "reenter_credential")
                            .addToBackStack("initial_password")
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(final String message) {
                // After a failure, validateForm enables Submit again if the email is still valid.
                validateForm();
                UIUtils.hideProgress(progressView, formContainer);
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void validateForm() {
        // Trimmed the same way as in processPwdChange, so the checked address is the one that gets
        // sent.
        String emailAdd = etEmail.getText().toString().trim();
        if(Utils.isEmailValid(emailAdd)){
            btnSubmit.setEnabled(true);
        } else{
            btnSubmit.setEnabled(false);
        }
    }
}
