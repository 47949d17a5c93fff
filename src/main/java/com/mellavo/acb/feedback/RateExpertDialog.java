/*
 * Shows a dialog for rating one expert within one agenda session, and submits the score and
 * comment to the speaker form URL of the hosting AgendaDetailActivity's event. showDialogFragment
 * packs the session id, expert id and expert name into the arguments, and onCreate reads them
 * back. onViewCreated then starts listening for the session's Agenda record in the Firebase
 * database. When that record arrives, any rating already saved in Realm for the same session and
 * expert fills the form. submitRating posts through PostDataTask, passing this dialog as its
 * DataTaskCallback, and onSuccess saves the rating in Realm, logs analytics and dismisses.
 */
package com.mellavo.acb.feedback;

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
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.data.DataTaskCallback;
import com.mellavo.acb.data.PostDataTask;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.RatingExpert;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.EngagementUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * RateDialog supplies the shared form state (ratingValue, ratingComment, user, defaultRealm and
 * the views); this subclass adds the expert-specific loading and submitting.
 */
public class RateExpertDialog extends RateDialog implements DataTaskCallback {

    /**
     * Read from the arguments in onCreate; together with sessionId it keys the RatingExpert saved
     * locally in onSuccess.
     */
    private String  expertId;
    private String  expertName;
    private String  sessionId;
    /**
     * Stays null until the database listener delivers an existing record, and submitRating refuses
     * to post while it is null.
     */
    private Agenda  agenda;

    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;
    /**
     * Kept so that onDestroy can detach agendaEventListener from the same reference it was
     * attached to.
     */
    private DatabaseReference agendaDatabaseReference;


    /**
     * A null or empty sessionId only shows a toast and returns, so no dialog is created. A null
     * expertId or expertName is still accepted and is only logged as NULL.
     */
    public static void showDialogFragment(Context context, FragmentManager fragmentManager, String sessionId, String expertId, String expertName) {
        DebugLog.w(context, "showDialogFragment expertId:" + (expertId!=null?expertId:"NULL") + "|sessionId:" + (sessionId!=null?sessionId:"NULL") + "|expertName:" + (expertName!=null?expertName:"NULL") + "***");

        if (TextUtils.isEmpty(sessionId)) {
            Toast.makeText(context, context.getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle bundle = new Bundle();
        // These three keys must match the ones read back in onCreate.
        bundle.putString("com.mellavo.eesy.EXTRA_KEY_ID", sessionId);
        bundle.putSerializable("com.mellavo.eesy.EXTRA_EXPERT_ID", expertId);
        bundle.putString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", expertName);

        RateExpertDialog rateDialogFragment = new RateExpertDialog();
        rateDialogFragment.setArguments(bundle);
        rateDialogFragment.show(fragmentManager, "rate_dialog");
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Without arguments, all three ids stay null, so the Realm lookup matches on nulls and
        // submitRating takes the processOnError branch.
        if (getArguments() != null) {
            sessionId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
            expertId = getArguments().getString("com.mellavo.eesy.EXTRA_EXPERT_ID");
            expertName = getArguments().getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID");
        }

        DebugLog.w(this, "onCreate expertId:" + (expertId!=null?expertId:"NULL") + "|expertName:" + (expertName!=null?expertName:"NULL") + "|sessionId:" + (sessionId!=null?sessionId:"NULL") + "***");

    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        inputHint = getString(R.string.hint_comment);
        // sessionId is the record key. The returned reference is stored so that the same listener
        // can be removed in onDestroy.
        agendaDatabaseReference = Agenda.queryByKey(databaseReference, sessionId, agendaEventListener);
        tvDialogTitle.setText(getString(R.string.rate_speaker));
    }


    /**
     * Initialised when the fragment is constructed, so it is already non-null when onViewCreated
     * passes it to queryByKey.
     */
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // A missing record leaves agenda null and the form untouched, which later sends
            // submitRating into processOnError.
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                // Looks up a rating that onSuccess saved earlier for this exact session and expert
                // pair. If there is none, the form starts at rating 0 with no comment.
                RatingExpert rateSpeaker = defaultRealm.where(RatingExpert.class).equalTo("sessionId", sessionId).equalTo("expertId", expertId).findFirst();
                String comment = null;
                float rating = 0f;
                // isValid rejects a Realm object that has been deleted or whose Realm is closed,
                // so its getters are not called on it.
                if (rateSpeaker != null && rateSpeaker.isValid()) {
                    comment = rateSpeaker.getComment();
                    rating = rateSpeaker.getRating();
                }
                updateUI(rating, comment, agenda.getTimeStart());
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    public void onDestroy() {
        // Removing the listener stops database callbacks from reaching the dialog after it is
        // destroyed.
        if (agendaDatabaseReference != null && agendaEventListener != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        super.onDestroy();
    }

    @Override
    protected void submitRating() {
        DebugLog.w(this, "submitRating expertName:" + (expertName!=null?expertName:"NULL") + "|agenda:" + (agenda!=null?agenda.program:"NULL") + "***");
        if (DeviceUtils.isOnline(getActivity())) {
            if (agenda != null && expertName != null) {
                UIUtils.hideKeyboard(etComment, getActivity());
                // Submit is disabled before the background post starts, so a second tap cannot
                // send a duplicate. Only the failure branches below turn it back on.
                btnSubmit.setEnabled(false);
                formContainer.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);

                String email = "none";
                String contact = "none";
                String userName = "none";

                if (user != null && user.isValid()) {
                    email = FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
                    contact = FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";
                    userName = FormatUtility.isValidTrim(user.getFullName()) ? user.getFullName().trim() : email;
                }

                DebugLog.w(this, "submitRating ratedBy:" + (userName!=null?userName:"NULL") + "***");

                try {
                    String data = "";
                    // Each value follows its form field key. Only the last field, the comment,
                    // passes true as the second argument.
                    data += "entry.600560518" + AppUtils.appendUrlValue(userName, false);
                    data += "entry.1590564121" + AppUtils.appendUrlValue(email, false);
                    data += "entry.1227988492" + AppUtils.appendUrlValue(contact, false);
                    data += "entry.1452367274" + AppUtils.appendUrlValue(expertName, false);
                    data += "entry.1125095116" + AppUtils.appendUrlValue(agenda.program, false);
                    // ratingValue is a float, so a rating of 4 goes into the body as "4.0".
                    data += "entry.1846387892" + AppUtils.appendUrlValue(String.valueOf(ratingValue), false);
                    data += "entry.109590058" + AppUtils.appendUrlValue(ratingComment, true);

                    // The cast requires the dialog to be hosted by AgendaDetailActivity. Any other
                    // host throws ClassCastException here, and the catch below does not handle it.
                    String url = ((AgendaDetailActivity) getActivity()).event.formSpeakerUrl;
                    DebugLog.w(this, "submitRating body:" + (data!=null?data:"NULL") + "|url:" + (url!=null?url:"NULL") + "***");

                    Bundle bundle = new Bundle();
                    bundle.putString(FirebaseAnalytics.Param.ITEM_NAME, expertName);
                    bundle.putInt(FirebaseAnalytics.Param.SCORE, (int) ratingValue);

                    // The URL and the encoded body go to PostDataTask as a two-element array. The
                    // thread pool executor runs the post off the main thread, in parallel with
                    // other AsyncTasks.
                    new PostDataTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url, data});

                } catch (UnsupportedEncodingException e) {
                    PrintException.print(this, e);
                    btnSubmit.setEnabled(true);
                }
            } else {
                processOnError();
            }
        } else {
            Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            btnSubmit.setEnabled(true);
        }
    }

    @Override
    public void onSuccess() {
        // The post can finish after the dialog has been removed. In that case nothing below runs,
        // so nothing is saved, logged or dismissed.
        if (isAdded()) {

            Bundle bundleEvents = new Bundle();
            // user is checked here the same way as in submitRating.
            bundleEvents.putString("userID", (user != null && user.isValid()) ? user.getUserId() : null);
            bundleEvents.putFloat("givenRating", ratingValue);
            // Two separate participantRatingsData events are logged with the same rating: one
            // keyed by the user and one, below, keyed by the expert.
            mAnalytics.logEvent("participantRatingsData", bundleEvents);

            Bundle bundleSpeaker = new Bundle();
            bundleSpeaker.putString("expert", expertId);
            bundleSpeaker.putFloat("givenRating", ratingValue);
            mAnalytics.logEvent("participantRatingsData", bundleSpeaker);

            // Saves the submitted rating under the session and expert pair, so reopening the
            // dialog preloads it through agendaEventListener.
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    RatingExpert rateSpeaker = RatingExpert.createOrReturn(defaultRealm, sessionId, expertId);
                    rateSpeaker.setComment(ratingComment);
                    rateSpeaker.setRating(ratingValue);
                }
            });

            // The listener learns that the expert rating succeeded before the dialog closes.
            if (rateListener != null) {
                rateListener.onRateResult(true, Category.EXPERT);
            }

            UIUtils.hideProgress(progress, formContainer);
            dismiss();

            // Each value joins the event code to the expert id or to the rating. For example,
            // event code X with rating 5 gives "X_5.0".
            AnalyticsUtils.sendEvent("rate_expert", FirebaseAnalytics.Param.ITEM_NAME, PreferencesWrapper.getEventCode(getActivity()) + "_" + expertId);
            AnalyticsUtils.sendEvent("rate_expert", FirebaseAnalytics.Param.SCORE, PreferencesWrapper.getEventCode(getActivity()) + "_" + ratingValue);
            // The empty StringBuilder supplies an empty string, and a null expert name is sent as
            // "". The cast truncates the rating, so 4.5 becomes 4.
            EngagementUtils.postRateApi((AgendaDetailActivity) getActivity(), null, "rate", "speaker", new StringBuilder().toString(), sessionId, expertName!=null?expertName:"", (int) ratingValue);
        }
    }

    /**
     * Builds the speakerRatings callable payload from the expert fields, the event code and the
     * rating. The continuation casts the returned data to String, so a failed call or a non-string
     * result ends as a failed Task.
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

    /**
     * Follows the same pattern for participantSpeakerRatings, keyed by the user's id. user must be
     * non-null here, because it is dereferenced without the validity check used in submitRating.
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
}
