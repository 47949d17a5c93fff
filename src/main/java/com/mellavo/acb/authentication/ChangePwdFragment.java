/*
 * Asks for an email address and sends a password reset email through AuthUtils. The
 * EXTRA_FROM_LOGIN argument chooses the title and label text and what follows a successful send:
 * from login the back stack is popped, otherwise ReEnterCredentialsFragment is shown with the
 * email. AuthInputWatcher calls validateForm as the text changes, so Submit is enabled only while
 * the address passes Utils.isEmailValid.
 */
package com.mellavo.acb.authentication;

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

import com.mellavo.acb.R;
import com.mellavo.acb.ui.AuthInputWatcher;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.Utils;

public class ChangePwdFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback {

    /**
     * False unless the argument is present and true. It is read in onCreate, so it is set before
     * onCreateView uses it.
     */
    private boolean fromLogin;
    private View formContainer, progressView;
    private Button btnSubmit;
    private TextInputEditText etEmail;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            fromLogin = getArguments().getBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", false);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_change_pwd, container, false);
        // Passing zero for both animation resources turns off the activity's pending transition
        // animation.
        getActivity().overridePendingTransition(0, 0);
        TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
        if (fromLogin) {
            tvTitle.setText(getString(R.string.reset_password_notice));
        } else {
            tvTitle.setText(getString(R.string.create_account));
        }
        progressView = view.findViewById(R.id.progress);
        formContainer = view.findViewById(R.id.container_form);

        TextView tvLabel = (TextView) view.findViewById(R.id.tv_label);
        if (fromLogin) {
            tvLabel.setText(getString(R.string.note_change_pwd));
        } else {
            tvLabel.setText(getString(R.string.note_init_pwd));
        }

        TextInputLayout tilEmail = (TextInputLayout) view.findViewById(R.id.til_email);
        etEmail = (TextInputEditText) view.findViewById(R.id.input_email);
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));


        btnSubmit = (Button) view.findViewById(R.id.btn_next);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                processPwdChange();
            }
        });
        return view;
    }

    private void processPwdChange() {
        UIUtils.hideKeyboard(etEmail, getActivity());
        UIUtils.showProgress(true, progressView, formContainer);
        btnSubmit.setEnabled(false);
        final String emailAddress = etEmail.getText().toString().trim();
        // onSuccess checks isAdded(), so a reply after detach does not call getString or
        // getFragmentManager.
        authUtils.resetPassword(emailAddress, new AuthUtils.FirebaseResetPwdCallback() {
            @Override
            public void onSuccess() {
                if (!isAdded()) {
                    return;
                }
                UIUtils.hideProgress(progressView, formContainer);
                Toast.makeText(context, getString(R.string.email_sent), Toast.LENGTH_SHORT).show();
                if (fromLogin) {
                    getFragmentManager().popBackStack();
                } else {
                    // The email is passed on as EXTRA_EMAIL. The transaction is added to the back
                    // stack as "initial_password", so Back returns here, and
                    // commitAllowingStateLoss lets it commit even after state was saved.
                    ReEnterCredentialsFragment fragment = new ReEnterCredentialsFragment();
                    Bundle args = new Bundle();
                    args.putString("com.mellavo.eesy.EXTRA_EMAIL", emailAddress);
                    fragment.setArguments(args);
                    getFragmentManager().beginTransaction()
                            .replace(R.id.main_container, fragment, "reenter_credential")
                            .addToBackStack("initial_password")
                            .commitAllowingStateLoss();
                }
            }

            @Override
            public void onFailure(String exception) {
                // After a failure, Submit is re-enabled if the entered email is still valid.
                validateForm();
                UIUtils.hideProgress(progressView, formContainer);
                Toast.makeText(context, exception, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Called by AuthInputWatcher on each edit and again after a failed reset. It recomputes Submit
     * from the trimmed text on every call.
     */
    @Override
    public void validateForm() {
        String emailAdd = etEmail.getText().toString().trim();
        if (Utils.isEmailValid(emailAdd)) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }

}
