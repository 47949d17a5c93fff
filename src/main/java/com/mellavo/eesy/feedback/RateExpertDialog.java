/*
 * Shows a dialog where the user rates an expert for one agenda session, then submits that rating.
 * showDialogFragment puts the agenda id, expert id and expert name into the fragment arguments,
 * and onCreate reads them back. onViewCreated hands a Firebase Realtime Database listener to
 * Agenda.queryByKey. That listener parses the agenda and pre-fills the form from any rating
 * already stored in Realm for the same session and expert. submitRating builds an encoded body and
 * runs PostDataTask against the event's speaker form URL, passing this dialog as the
 * DataTaskCallback. onSuccess then calls two Firebase callable functions, logs analytics, saves
 * the rating in Realm and dismisses the dialog.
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
import com.mellavo.eesy.data.model.RatingExpert;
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

public class RateExpertDialog extends RateDialog implements DataTaskCallback {

    /**
     * Only the database listener sets this. It stays null until a snapshot exists, and
     * submitRating sends processOnError while it is null.
     */
    private Agenda agenda;
    /**
     * Copied from the fragment arguments in onCreate. Each stays null if the arguments or the key
     * are missing.
     */
    private String expertId, expertName, sessionId;

    // Analytics
    private FirebaseAnalytics mAnalytics;

    /**
     * Kept so onDestroy can detach agendaEventListener from the same reference it was registered
     * on.
     */
    private DatabaseReference agendaDatabaseReference;

    /**
     * Fills the form whenever agenda data arrives. Snapshots that do not exist are ignored, so
     * agenda keeps its previous value.
     */
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);

                // The stored rating is matched on both sessionId and expertId, so the same expert
                // can hold a separate rating for each session.
                RatingExpert ratingSession = defaultRealm.where(RatingExpert.class)
                        .equalTo("sessionId", sessionId)
                        .equalTo("expertId", expertId).findFirst();
                String ratingComment = null;
                float rating = 0.0f;
                // The isValid check skips a Realm object that has been deleted or whose Realm is
                // closed, where reading its fields would throw.
                if (ratingSession != null && ratingSession.isValid()) {
                    ratingComment = ratingSession.getComment();
                    rating = ratingSession.getRating();
                }
                // With no stored rating the form starts at 0.0 with a null comment. The agenda
                // start time goes along with the rating and comment.
                updateUI(rating, ratingComment, agenda.getTimeStart());
            }
        }

        // Errors are dropped. The form stays empty and agenda stays null, so a later submit ends
        // in processOnError.
        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    private FirebaseFunctions mFunctions;


    /**
     * The expert id and name may be null and are passed through unchanged. Only an empty or null
     * agendaId stops the dialog from showing.
     */
    public static void showDialogFragment(Context context, FragmentManager fragmentManager,
                                          String agendaId, String expertId, String expertName) {


        DebugLog.w(context, "showDialogFragment expertId:" + (expertId != null ? expertId : "NULL") +
                "|sessionId:" + (agendaId != null ? agendaId : "NULL") +
                "|expertName:" + (expertName != null ? expertName : "NULL") + "***");

        // TextUtils.isEmpty treats both null and "" as empty. In either case the user gets a toast
        // and no dialog is created.
        if (TextUtils.isEmpty(agendaId)) {
            Toast.makeText(context, context.getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            return;
        }

        // These keys must match the ones onCreate reads back, or the fields stay null.
        Bundle bundle = new Bundle();
        bundle.putString("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
        bundle.putSerializable("com.mellavo.eesy.EXTRA_EXPERT_ID", expertId);
        bundle.putString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", expertName);

        RateExpertDialog rateExpertDialog = new RateExpertDialog();
        rateExpertDialog.setArguments(bundle);
        rateExpertDialog.show(fragmentManager, "rate_dialog");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialize Firebase Functions.
        mFunctions = FirebaseFunctions.getInstance();

        // Obtain the FirebaseAnalytics instance.
        mAnalytics = FirebaseAnalytics.getInstance(getContext());


        // Arguments are read in onCreate, so the ids are set before onViewCreated uses sessionId
        // to query the agenda.
        if (getArguments() != null) {
            // the session id, expert id and expert name are passed as arguments
            sessionId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
            expertId = getArguments().getString("com.mellavo.eesy.EXTRA_EXPERT_ID");
            expertName = getArguments().getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID");
        }

        DebugLog.w(this, "onCreate expertId:" + (expertId != null ? expertId : "NULL") +
                "|expertName:" + (expertName != null ? expertName : "NULL") +
                "|sessionId:" + (sessionId != null ? sessionId : "NULL") + "***");
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before the query starts, so the hint is in place when the listener calls updateUI.
        inputHint = getString(R.string.hint_comment);

        // Agenda.queryByKey is given the listener and returns the reference to detach later. The
        // databaseReference it starts from comes from RateDialog.
        agendaDatabaseReference =
                Agenda.queryByKey(databaseReference, sessionId, agendaEventListener);

        tvDialogTitle.setText(getString(R.string.rate_speaker));
    }


    @Override
    public void onDestroy() {

        // The listener is removed before super.onDestroy, so no later snapshot writes agenda or
        // the UI of a destroyed dialog.
        if (agendaDatabaseReference != null && agendaEventListener != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        super.onDestroy();
    }


    @Override
    protected void submitRating() {

        DebugLog.w(this, "submitRating expertName:" + (expertName != null ? expertName : "NULL")
                + "|agenda:" + ((agenda != null) ? agenda.program : "NULL") + "***");

        // Going offline re-enables btnSubmit and returns before any UI change, so the user can
        // retry once back online.
        if (!DeviceUtils.isOnline(getActivity())) {
            Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            btnSubmit.setEnabled(true);

            return;
        }

        // Both values go into the posted body. If either is missing, nothing is posted and
        // processOnError handles the failure.
        if (agenda == null || expertName == null) {
            processOnError();

        } else {

            // The keyboard is hidden, the button disabled and the form swapped for progress before
            // posting, so a second tap cannot start a second request.
            UIUtils.hideKeyboard(etComment, getActivity());
            btnSubmit.setEnabled(false);

            formContainer.setVisibility(View.INVISIBLE);
            progress.setVisibility(View.VISIBLE);


            String ratedBy = "none", email = "none", mobileNumber = "none";
            if (user != null && user.isValid()) {
                email = FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
                mobileNumber = FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";

                ratedBy = FormatUtility.isValidTrim(user.getFullName()) ?
                        user.getFullName().trim() : email;
            }

            DebugLog.w(this, "submitRating ratedBy:" + (ratedBy != null ? ratedBy : "NULL") + "***");


            try {
                StringBuilder b = new StringBuilder();
                // Each field key is followed by the value from AppUtils.appendUrlValue. Only the
                // last pair passes true. The keys must match what the endpoint at formSpeakerUrl
                // expects. ratingValue is a float, so 4 is sent as "4.0".
                b.append("entry.600560518").append(
                        AppUtils.appendUrlValue(ratedBy, false)).
                        append("entry.1590564121").append(
                        AppUtils.appendUrlValue(email, false)).
                        append("entry.1227988492").append(
                        AppUtils.appendUrlValue(mobileNumber, false)).
                        append("entry.1452367274").append(
                        AppUtils.appendUrlValue(expertName, false)).
                        append("entry.1125095116").append(
                        AppUtils.appendUrlValue(agenda.program, false)).
                        append("entry.1846387892").append(
                        AppUtils.appendUrlValue(String.valueOf(ratingValue), false)).
                        append("entry.109590058").append(
                        AppUtils.appendUrlValue(ratingComment, true));

                //Make call to the API.
                AgendaDetailActivity activity = (AgendaDetailActivity) getActivity();
                // The cast requires the dialog to be hosted by AgendaDetailActivity. Any other
                // host throws ClassCastException here.
                String url = activity.event.formSpeakerUrl;

                DebugLog.w(this, "submitRating body:" +
                        (b != null ? b : "NULL") + "|url:" + (url != null ? url : "NULL") + "***");


                // Analytics bundle for the rating
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString(FirebaseAnalytics.Param.ITEM_NAME, expertName);
                // The cast truncates toward zero, so a 3.5 rating becomes 3.
                analyticsBundle.putInt("rate_score", (int)ratingValue);

                // THREAD_POOL_EXECUTOR lets this post run in parallel instead of queuing on
                // AsyncTask's serial executor. The first string is the URL and the second is the
                // body.
                new PostDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
                        new String[]{url,
                                b.toString()
                        });

            } catch (UnsupportedEncodingException uee) {
                // This is reached if appendUrlValue throws UnsupportedEncodingException. The
                // button is enabled again so the user can resubmit.
                PrintException.print(this, uee);
                btnSubmit.setEnabled(true);
            }
        }
    }

    @Override
    public void onSuccess() {
        // If the fragment is no longer attached, getActivity and dismiss cannot be relied on, so
        // nothing here runs: no functions, no Realm save, no listener callback.
        if (isAdded()) {

            // sending speaker ratings to the cloud functions
            if (user != null && user.isValid()) {
                // This call reads user.getUserId(), so it runs only with a valid user. The speaker
                // call below runs either way.
                sendParticpantSpeakerRatingData();
            }
            // The returned Tasks are not awaited, so the dialog dismisses whatever the callable
            // functions return.
            sendSpeakerRatingData();

            // [START event]
            Bundle bundle = new Bundle();
            // Without a valid user, userID is logged as null. The same event name is then logged a
            // second time below, keyed by expert.
            bundle.putString("userID", (user != null && user.isValid()) ? user.getUserId() : null);
            bundle.putFloat("givenRating", ratingValue);
            mAnalytics.logEvent("participantRatingsData", bundle);
            // [END event]

            Bundle bundle2 = new Bundle();
            bundle2.putString("expert", expertId);
            bundle2.putFloat("givenRating", ratingValue);
            mAnalytics.logEvent("participantRatingsData", bundle2);




            // createOrReturn fetches or creates the record for this sessionId and expertId, so
            // resubmitting overwrites the earlier comment and rating. The database listener reads
            // them back the next time the dialog opens.
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RatingExpert ratingExpert = RatingExpert.createOrReturn(
                            defaultRealm, sessionId, expertId);
                    ratingExpert.setComment(ratingComment);
                    ratingExpert.setRating(ratingValue);
                }
            });


            if (rateListener != null) {
                // The listener is told the rating succeeded and that it was for Category.EXPERT.
                rateListener.onRateResult(true, Category.EXPERT);
            }
            UIUtils.hideProgress(progress, formContainer);
            dismiss();

            // send analytics events for the rating
            AnalyticsUtils.sendEvent("rate_expert", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + expertId);
            AnalyticsUtils.sendEvent("rate_expert", "score", PreferencesWrapper.getEventCode(getActivity()) + "_" + ratingValue);

            // The host is cast to AgendaDetailActivity again. A null expert name is sent as "",
            // and the rating is truncated to an int as above.
            EngagementUtils.postRateApi((AgendaDetailActivity) getActivity(),
                    null,
                    "rate",
                    "speaker",
                    new StringBuilder().toString(),
                    sessionId,
                    expertName != null ? expertName : "",
                    (int)ratingValue);
        }
    }




    /**
     * Precondition: user must be non-null and valid, because user.getUserId() is dereferenced. The
     * callable "participantSpeakerRatings" gets the user id, event code and float rating, and the
     * continuation casts the returned data to String.
     */
    private Task<String> sendParticpantSpeakerRatingData() {

        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();

        data.put("userID", user.getUserId());
        data.put("eventCode", PreferencesWrapper.getEventCode(getContext()));
        data.put("givenRating", ratingValue);

        return mFunctions
                .getHttpsCallable("participantSpeakerRatings")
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
     * Sends the expert name and id, the event code and the rating to the callable
     * "speakerRatings". The result is cast to String, just as in the participant call.
     */
    private Task<String> sendSpeakerRatingData() {

        // Create the arguments to the callable function.
        Map<String, Object> data = new HashMap<>();

        data.put("speakerName", expertName);
        data.put("speakerID", expertId);
        data.put("eventCode", PreferencesWrapper.getEventCode(getContext()));
        data.put("givenRating", ratingValue);

        return mFunctions
                .getHttpsCallable("speakerRatings")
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
