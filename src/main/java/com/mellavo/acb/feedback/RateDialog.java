/*
 * Base dialog for rating an item with stars and an optional comment. Subclasses load any existing
 * rating, call updateUI with it and implement submitRating. The view starts with a progress
 * indicator and a hidden form. updateUI then shows either an editable form, when the rate is 0, or
 * a read-only view of the stored rating and comment. onViewCreated sets the database and Realm
 * handles for subclasses, and onFailure restores the form after a failed submission.
 */
package com.mellavo.acb.feedback;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DatabaseReference;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.data.DataTaskCallback;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.resources.ButtonLightTextStates;
import com.mellavo.acb.ui.FirebaseActivity;

import io.realm.Realm;

public abstract class RateDialog extends DialogFragment implements DataTaskCallback {

    public static final String FRAGMENT_TAG = "rate_dialog";

    /**
     * Passed to OnRateActionListener so the host can tell which kind of item was rated.
     */
    public enum Category {EXPERT, AGENDA}

    protected View formContainer, progress;
    protected Button btnSubmit, btnCancel;
    protected TextView tvDialogTitle, tvComment;
    protected EditText etComment;
    protected RatingBar ratingBar;
    /**
     * inputHint becomes the comment hint in the editable form; ratingComment captures the comment
     * text when submit is pressed.
     */
    protected String inputHint, ratingComment;
    /**
     * Holds whole stars only, because the bar value is cast to int; for example, 3.5 is stored as
     * 3.0.
     */
    protected float ratingValue;
    protected DatabaseReference databaseReference;

    /**
     * The first User in the user Realm, or null when none is stored.
     */
    protected User user;
    protected Realm defaultRealm;
    /**
     * Null when the host activity does not implement OnRateActionListener.
     */
    protected OnRateActionListener rateListener;

    public interface OnRateActionListener {
        void onRateResult(boolean isSuccess, Category category);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_rating, container, false);
        tvDialogTitle = (TextView) view.findViewById(R.id.label_title);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
        etComment = (EditText) view.findViewById(R.id.et_comment);
        tvComment = (TextView) view.findViewById(R.id.tv_comment);

        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        btnCancel = (Button) view.findViewById(R.id.btn_cancel);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        formContainer = view.findViewById(R.id.container_form);
        progress = view.findViewById(R.id.progress);

        // set buttons textcolor state
        btnCancel.setTextColor(new ButtonLightTextStates(getActivity()));
        btnSubmit.setTextColor(new ButtonLightTextStates(getActivity()));

        // The form stays invisible until a subclass calls updateUI with loaded data.
        formContainer.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Initialize Database
        databaseReference = MainApp.getContentDatabaseReference();

        // Initialize Realm
        defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();
        // The cast requires a FirebaseActivity host; the user comes from the user Realm, while
        // defaultRealm is kept for subclasses.
        Realm realm = ((FirebaseActivity) getActivity()).getUserRealm();
        user = realm.where(User.class).findFirst();
    }

    /**
     * Shows a toast, then dismisses the dialog.
     */
    protected void processOnError() {
        Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    /**
     * Shows an editable rating form if nothing was rated yet, otherwise the submitted rating
     */
    void updateUI(float rate, String comment, long timeStamp) {
        formContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        // A rate of exactly 0 means nothing was rated yet, so the form is editable; any other
        // value is shown read-only.
        if (rate == 0f) {
            tvComment.setVisibility(View.GONE);
            etComment.setHint(inputHint);
            // Submit stays disabled until the user picks at least one star.
            btnSubmit.setEnabled(false);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The comment is read at click time so the latest text is submitted along with
                    // the last ratingValue.
                    ratingComment = etComment.getText().toString();
                    submitRating();
                }
            });

            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    ratingValue = (int) rating;
                    // Tests the stored value, so a value under 1 keeps submit disabled.
                    if (ratingValue == 0) {
                        btnSubmit.setEnabled(false);
                    } else {
                        btnSubmit.setEnabled(true);
                    }
                }
            });
        } else {
            // Indicator mode makes the bar display-only, so the stored rating cannot be changed.
            ratingBar.setIsIndicator(true);
            ratingBar.setRating(rate);
            etComment.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(comment)) {
                tvComment.setText(comment);
                tvComment.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the comment's space in the layout.
                tvComment.setVisibility(View.INVISIBLE);
            }
            // Submit becomes a plain OK button that only dismisses, and cancel is hidden.
            btnSubmit.setText(getString(android.R.string.ok));
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismiss();
                }
            });
            btnCancel.setVisibility(View.GONE);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host is used as listener only if it implements the interface; otherwise
            // rateListener stays null.
            if (context instanceof OnRateActionListener) {
                rateListener = (OnRateActionListener) context;
            }
        } catch (ClassCastException ex) {
            throw new ClassCastException(" must implement OnRateActionListener");
        }
    }

    protected abstract void submitRating();

    @Override
    public void onFailure() {
        // A failure after the dialog is detached is ignored. Otherwise submit is enabled again,
        // the form replaces the progress view, and a toast reports the error.
        if (isAdded()) {
            btnSubmit.setEnabled(true);
            formContainer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.error_rating), Toast.LENGTH_SHORT).show();
        }
    }
}
