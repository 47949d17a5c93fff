/*
 * Base dialog for giving a star rating with an optional comment, or for showing one already given;
 * subclasses supply submitRating. It opens with progress showing and the form hidden, and
 * onViewCreated loads the content database reference, the default realm and the first User from
 * the user realm. A subclass then calls updateUI with the stored rating: zero opens input mode,
 * where submit waits for a non-zero star count, and any other value shows it read-only with an OK
 * button. onFailure restores the form after a failed data task, and an activity that implements
 * OnRateActionListener is kept as rateListener.
 */
package com.mellavo.eesy.feedback;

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
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.DataTaskCallback;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.resources.ButtonLightTextStates;
import com.mellavo.eesy.ui.FirebaseActivity;

import io.realm.Realm;

public abstract class RateDialog extends DialogFragment implements DataTaskCallback {
    public static final String FRAGMENT_TAG = "rate_dialog";

    protected DatabaseReference databaseReference;
    protected Realm defaultRealm;
    protected View formContainer;
    protected View progress;
    protected TextView tvDialogTitle;
    protected RatingBar ratingBar;
    protected Button btnCancel;
    protected Button btnSubmit;
    protected EditText etComment;
    protected TextView tvComment;

    /**
     * Holds whole stars only, because the change listener truncates, so 3.5 stars is stored as
     * 3.0.
     */
    protected float ratingValue;
    protected String ratingComment;
    /**
     * Used as the comment box hint in input mode; it stays null unless assigned before updateUI
     * runs.
     */
    protected String inputHint;

    /**
     * Null when the host activity does not implement OnRateActionListener.
     */
    protected OnRateActionListener rateListener;
    protected User user;
    /**
     * Called by the submit click in input mode, after ratingComment has been read from the comment
     * box.
     */
    protected abstract void submitRating();


    public enum Category { EXPERT, AGENDA }

    public interface OnRateActionListener {
        void onRateResult(boolean success, Category category);
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.dialog_rating, container, false);

        tvDialogTitle = (TextView) root.findViewById(R.id.label_title);
        ratingBar = (RatingBar) root.findViewById(R.id.ratingbar);
        etComment = (EditText) root.findViewById(R.id.et_comment);
        tvComment = (TextView) root.findViewById(R.id.tv_comment);

        btnSubmit = (Button) root.findViewById(R.id.btn_submit);

        btnCancel = (Button) root.findViewById(R.id.btn_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        formContainer =  root.findViewById(R.id.container_form);
        progress =  root.findViewById(R.id.progress);

        btnCancel.setTextColor(new ButtonLightTextStates());
        btnSubmit.setTextColor(new ButtonLightTextStates());

        // The form stays hidden behind the progress view until updateUI fills it.
        formContainer.setVisibility(View.INVISIBLE);
        progress.setVisibility(View.VISIBLE);

        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        databaseReference = MainApp.getContentDatabaseReference();
        // Both casts require the host activity to be a FirebaseActivity.
        defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();
        Realm userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
        // Realm's findFirst returns null when the user realm holds no User, so user can be null.
        user = userRealm.where(User.class).findFirst();
    }

    protected void processOnError() {
        Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        dismiss();
    }

    void updateUI(float rating, String comment, long resultCount) {
        formContainer.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);

        // No rating yet: let the user rate and comment
        if (rating == 0) {
            tvComment.setVisibility(View.GONE);
            etComment.setHint(inputHint);

            btnSubmit.setEnabled(false);
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ratingComment = etComment.getText().toString();
                    submitRating();
                }
            });

            ratingBar.setIsIndicator(false);
            ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                @Override
                public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                    // Casting to int drops fractional stars before the value is stored.
                    ratingValue = (int) rating;

                    // Clearing the rating back to zero disables submit again, so a zero rating is
                    // never submitted.
                    if (rating == 0.0f) {
                        btnSubmit.setEnabled(false);
                    } else {
                        btnSubmit.setEnabled(true);
                    }
                }
            });
        }

        else {
            // An existing rating is shown read-only, and the comment box is replaced by the saved
            // text.
            ratingBar.setIsIndicator(true);
            ratingBar.setRating(rating);
            etComment.setVisibility(View.GONE);

            if (!TextUtils.isEmpty(comment)) {
                tvComment.setText(comment);
                tvComment.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the comment's space in the layout when there is
                // no comment.
                tvComment.setVisibility(View.INVISIBLE);
            }

            // In read-only mode submit becomes an OK button that only closes the dialog, and
            // cancel is hidden.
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
            // A host that does not implement the interface is accepted and leaves rateListener
            // null.
            if (context instanceof RateDialog.OnRateActionListener) {
                rateListener = (RateDialog.OnRateActionListener) context;
            }
        } catch (ClassCastException e) {
            throw new ClassCastException(" must implement OnRateActionListener");
        }
    }

    @Override
    public void onFailure() {
        // The isAdded check skips the UI reset when the callback arrives after the dialog has left
        // its activity.
        if (isAdded()) {
            btnSubmit.setEnabled(true);
            formContainer.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
            Toast.makeText(getActivity(), getString(R.string.error_rating), Toast.LENGTH_SHORT).show();
        }
    }
}
