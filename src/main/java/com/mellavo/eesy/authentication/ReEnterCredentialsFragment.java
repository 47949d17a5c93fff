/*
 * Asks the user to enter their email and password again, with the email field prefilled from the
 * fragment arguments. Watchers on both fields call validateForm, which enables the next button
 * only for a valid email and password. The next button signs in through authUtils. On success the
 * screen hands over to RegisterFragment in from-login mode; on failure it restores the form and
 * shows the error.
 */
package com.mellavo.eesy.authentication;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.design.widget.TextInputLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.firebase.auth.FirebaseUser;
import com.mellavo.eesy.R;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.Utils;

public class ReEnterCredentialsFragment extends BaseAuthFragment implements AuthInputWatcher.InputWatcherCallback{
    private String emailAddres;

    private TextInputEditText etEmail;
    private TextInputEditText etPassword;
    private Button btnSubmit;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment must be created with an arguments bundle, because getArguments() is
        // dereferenced without a null check. The email extra itself may be missing or empty.
        emailAddres = getArguments().getString("com.mellavo.eesy.EXTRA_EMAIL");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_reenter_credentials, container, false);

        progressView = view.findViewById(R.id.progress);
        formContainer = view.findViewById(R.id.container_form);

        TextInputLayout tilEmail = view.findViewById(R.id.input_layout_email);
        etEmail = view.findViewById(R.id.input_email);
        // A new watcher is attached every time the view is created, so each inflated view has its
        // own watchers.
        etEmail.addTextChangedListener(new AuthInputWatcher(etEmail, tilEmail, this));

        TextInputLayout tilPassword = view.findViewById(R.id.input_layout_password);
        etPassword = view.findViewById(R.id.input_password);
        etPassword.addTextChangedListener(new AuthInputWatcher(etPassword, tilPassword, this));

        btnSubmit = view.findViewById(R.id.btn_next);

        // The field is prefilled only when a non-empty email was passed. setText also notifies the
        // email watcher attached above.
        if (!TextUtils.isEmpty(emailAddres)) {
            etEmail.setText(emailAddres);
        }

        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UIUtils.hideKeyboard(getActivity().getCurrentFocus(), getActivity());

                // The form is hidden and the button disabled while the request runs, so another
                // tap cannot start a second sign-in.
                progressView.setVisibility(View.VISIBLE);
                formContainer.setVisibility(View.INVISIBLE);
                btnSubmit.setEnabled(false);

                // The values are trimmed the same way validateForm trims them, so what was
                // validated is what gets submitted.
                String password = etPassword.getText().toString().trim();
                String email = etEmail.getText().toString().trim();

                authUtils.doEmailPwdSignIn(email, password, new AuthUtils.FirebaseAuthCallback() {
                    @Override
                    public void onSuccess(FirebaseUser user, GoogleSignInAccount googleSignInAccount) {
                        progressView.setVisibility(View.GONE);
                        formContainer.setVisibility(View.VISIBLE);
                        // The screen commits allowing state loss, so a success arriving
                        // after state is saved does not make commit throw. Back returns here.
                        // The account exists now, so the register screen only completes its profile.
                        RegisterFragment registerFragment = new RegisterFragment();
                        Bundle args = new Bundle();
                        args.putBoolean("com.mellavo.eesy.EXTRA_FROM_LOGIN", true);
                        registerFragment.setArguments(args);
                        getFragmentManager()
                                .beginTransaction()
                                .replace(R.id.main_container, registerFragment, "register_profile")
                                .addToBackStack("reenter_credential")
                                .commitAllowingStateLoss();
                    }

                    @Override
                    public void onFailure(String exception) {
                        // Failure reverses the three changes made before the request and shows the
                        // raw error text from the callback.
                        btnSubmit.setEnabled(true);
                        progressView.setVisibility(View.GONE);
                        formContainer.setVisibility(View.VISIBLE);

                        Toast.makeText(context, exception, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });

        return view;
    }

    /**
     * The rule matches LoginFragment's: the button is enabled only when both the trimmed email and
     * password pass validation.
     */
    @Override
    public void validateForm() {
        String password = etPassword.getText().toString().trim();
        String emailAdd = etEmail.getText().toString().trim();

        if (Utils.isEmailValid(emailAdd) && Utils.isPasswordValid(password)) {
            btnSubmit.setEnabled(true);
        } else {
            btnSubmit.setEnabled(false);
        }
    }
}
