/*
 * Shows a dialog where the user rates one agenda session, then submits that rating.
 * showDialogFragment puts the session id into the arguments, and onCreate reads it back.
 * onViewCreated hands a database listener to Agenda.queryByKeyOnce. That listener parses the
 * agenda, picks the comment hint from its session type, and pre-fills the form from any
 * RatingAgenda stored in Realm. submitRating runs PostDataTask with an encoded body against the
 * event's session form URL. onSuccess then calls Firebase callable functions, logs analytics and,
 * while the fragment is attached, saves the rating locally and dismisses the dialog.
 */
package com.mellavo.eesy.feedback;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.functions.HttpsCallableResult;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.data.DataTaskCallback;
import com.mellavo.eesy.data.PostDataTask;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class RateSessionDialog extends RateDialog implements DataTaskCallback {

    /**
     * Set only by the listener. While it is null, submitRating sends processOnError and posts
     * nothing.
     */
    private Agenda agenda;
    /**
     * The session key from the arguments. It is used for the query, the Realm save and the
     * analytics events.
     */
    private String agendaId;

    // Analytics
    private FirebaseAnalytics mAnalytics;

    private DatabaseReference agendaDatabaseReference;

    /**
     * Non-existent snapshots are ignored, so agenda keeps its previous value and the form stays as
     * it was.
     */
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(RateSessionDialog.this, "onDataChange dataSnapshotExists:" +
                    (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);

                // A sessionType of 1 selects hint_comment_break, and any other value selects the
                // plain comment hint. The hint is set before updateUI runs.
                if (agenda.sessionType == 1) {
                    inputHint = getString(R.string.hint_comment_break);

                } else {
                    inputHint = getString(R.string.hint_comment);
                }


                // The stored rating is looked up by the id of the parsed agenda, and the first
                // match is used.
                RatingAgenda ratingAgenda =
                        defaultRealm.where(RatingAgenda.class)
                                .equalTo("sessionId", agenda.id).findFirst();

                String ratingComment = null;
                float rating = 0.0f;
                // isValid skips a deleted or detached Realm object. Without a usable record, the
                // form starts at 0.0 with a null comment.
                if (ratingAgenda != null && ratingAgenda.isValid()) {
                    ratingComment = ratingAgenda.getComment();
                    rating = ratingAgenda.getRating();
                }
                updateUI(rating, ratingComment, agenda.getTimeStart());
            }
        }

        // Cancellation is ignored. agenda stays null, so a submit ends in processOnError.
        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private FirebaseFunctions mFunctions;


    public static void showDialogFragment(Context context, FragmentManager fragmentManager, String sessionId ) {
        DebugLog.w(context, "sessionId : " + sessionId);
        // Both null and "" fail this check. The user then sees a toast and no dialog is shown.
        if (TextUtils.isEmpty(sessionId)) {
            Toast.makeText(context, context.getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("com.mellavo.eesy.EXTRA_KEY_ID", sessionId);

        RateSessionDialog rateSessionDialog = new RateSessionDialog();
        rateSessionDialog.setArguments(bundle);
        rateSessionDialog.show(fragmentManager, "rate_dialog");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Firebase Functions.
        mFunctions = FirebaseFunctions.getInstance();

        // Obtain the FirebaseAnalytics instance.
        mAnalytics = FirebaseAnalytics.getInstance(getContext());

        if (getArguments() != null) {
            agendaId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        tvDialogTitle.setText(getString(R.string.rate_session));

        // queryByKeyOnce is given the listener, and the reference it returns is kept so onDestroy
        // can remove the listener.
        agendaDatabaseReference = Agenda.queryByKeyOnce(databaseReference, agendaId, agendaEventListener);
    }

    @Override
    public void onDestroy() {
        // The listener is detached before super.onDestroy, so a late snapshot cannot touch the
        // destroyed dialog's views.
        if (agendaDatabaseReference != null && agendaEventListener != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        super.onDestroy();
    }


    @Override
    protected void submitRating() {

        // When offline, the button is re-enabled and the method returns before the form is hidden,
        // so the user can retry.
        if (!DeviceUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            btnSubmit.setEnabled(true);

            return;
        }

        // Without agenda there is no program name for the body, so the post is skipped and
        // processOnError handles the failure.
        if (agenda == null) {
            processOnError();

        } else {

            // The form is hidden and the button disabled before posting, which blocks a duplicate
            // submit while the request runs.
            formContainer.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);

            btnSubmit.setEnabled(false);

            // Each value defaults to "none". ratedBy uses the trimmed full name if isValidTrim
            // accepts it, otherwise the email, which may itself be "none".
            String ratedBy = "none", email = "none", mobileNumber = "none";
            if (user != null && user.isValid()) {
                email = FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
                mobileNumber = FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";

                ratedBy = FormatUtility.isValidTrim(user.getFullName()) ?
                        user.getFullName().trim() : email;
            }

            try {
                StringBuilder b = new StringBuilder();
                // Six key and value pairs are concatenated, and only the final comment value
                // passes true to appendUrlValue. The keys must match what the endpoint at
                // formSessionUrl expects. A float rating of 5 is sent as "5.0".
                b.append("entry.785119285").append(
                        AppUtils.appendUrlValue(ratedBy, false)).
                        append("entry.1353856932").append(
                        AppUtils.appendUrlValue(email, false)).
                        append("entry.2079023021").append(
                        AppUtils.appendUrlValue(mobileNumber, false)).
                        append("entry.299033276").append(
                        AppUtils.appendUrlValue(agenda.program, false)).
                        append("entry.1783465649").append(
                        AppUtils.appendUrlValue(String.valueOf(ratingValue), false)).
                        append("entry.1282223415").append(
                        AppUtils.appendUrlValue(ratingComment, true));

                //Make call to the API.
                AgendaDetailActivity activity = (AgendaDetailActivity) getActivity();
                // The host must be AgendaDetailActivity, or the cast throws ClassCastException.
                String url = activity.event.formSessionUrl;
                // The post runs on the parallel thread pool, with the URL first and the body
                // second.
                new PostDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{url,
                                b.toString()
                        });

            } catch (UnsupportedEncodingException uee) {
                // An encoding failure is logged and the button is re-enabled so the user can
                // submit again.
                PrintException.print(this, uee);
                btnSubmit.setEnabled(true);
            }
        }
    }


    @Override
    public void onSuccess() {

        // sending session ratings data to Firebase
        sendSessionRatingData();
        // The participant call reads user.getUserId(), so it needs a valid user.
        if (user != null && user.isValid()) {
            sendParticpantSessionRatingData();
        }

        // [START event]
        Bundle bundle = new Bundle();
        bundle.putString("agendaID", agendaId);
        bundle.putFloat("givenRating", ratingValue);
        // This event is logged on every success, attached or not, with the session id and float
        // rating.
        mAnalytics.logEvent("sessionRatingDAta", bundle);
        // [END event]


        if (isAdded()) {
            // createOrReturn fetches or creates the record for agendaId, so a second rating
            // overwrites the first.
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RatingAgenda ratingAgenda = RatingAgenda.createOrReturn(
                            defaultRealm, agendaId);
                    ratingAgenda.setComment(ratingComment);
                    ratingAgenda.setRating(ratingValue);
                }
            });


            if (rateListener != null) {
                // The result is reported as successful for Category.AGENDA before the dialog
                // dismisses.
                rateListener.onRateResult(true, Category.AGENDA);
            }
            UIUtils.hideProgress(progress, formContainer);
            dismiss();

            // send analytics events for the rating
            AnalyticsUtils.sendEvent("rate_session", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + agendaId);
            AnalyticsUtils.sendEvent("rate_session", "score", PreferencesWrapper.getEventCode(getActivity()) + "_" + ratingValue);

            // A missing agenda or program name is sent as "", and the rating is truncated to an
            // int.
            EngagementUtils.postRateApi((AgendaDetailActivity) getActivity(),
                    null,
                    "rate",
                    "session",
                    new StringBuilder().toString(),
                    agendaId,
                    (agenda != null && agenda.program != null) ? agenda.program : "",
                    (int)ratingValue);
        }
    }



    /**
     * Reads agenda.program, so agenda must be non-null. The callable "agendaRating" gets the
     * program name, session id, event code and rating, and the data it returns is cast to String.
     */
    private Task<String> sendSessionRatingData() {

        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();

        data.put("agendaName", agenda.program);
        data.put("agendaID", agendaId);
        data.put("eventCode", PreferencesWrapper.getEventCode(getContext()));
        data.put("givenRating", ratingValue);

        return mFunctions
                .getHttpsCallable("agendaRating")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData();
                        return result;

                    }
                });
    }


    /**
     * Precondition: user must be non-null and valid, since its id is read. The callable
     * "participantSessionRatings" gets the user id, event code and rating.
     */
    private Task<String> sendParticpantSessionRatingData() {

        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();

        data.put("userID", user.getUserId());
        data.put("eventCode", PreferencesWrapper.getEventCode(getContext()));
        data.put("givenRating", ratingValue);

        return mFunctions
                .getHttpsCallable("participantSessionRatings")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // This continuation runs on either success or failure, but if the task
                        // has failed then getResult() will throw an Exception which will be
                        // propagated down.
                        String result = (String) task.getResult().getData();
                        return result;

                    }
                });
    }
}
