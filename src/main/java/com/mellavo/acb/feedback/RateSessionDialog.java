/*
 * Shows a dialog for rating one agenda session, and submits the score and comment to the session
 * form URL of the hosting AgendaDetailActivity's event. showDialogFragment passes the session id
 * as the only argument, and onCreate reads it into agendaId. onViewCreated then requests the
 * Agenda record with queryByKeyOnce. When the record arrives, the comment hint is chosen from the
 * session type, and any rating stored in Realm for that session fills the form. submitRating posts
 * through PostDataTask with this dialog as its DataTaskCallback, and onSuccess logs analytics,
 * saves the rating in Realm and dismisses.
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
import com.mellavo.acb.data.model.RatingAgenda;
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

public class RateSessionDialog extends RateDialog implements DataTaskCallback {

    /**
     * The session id from the arguments. It keys the RatingAgenda saved in onSuccess, while the
     * lookup on load uses the parsed agenda's id instead.
     */
    private String  agendaId;
    /**
     * Stays null until the record is delivered, and submitRating calls processOnError while it is
     * null.
     */
    private Agenda  agenda;
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;
    private DatabaseReference agendaDatabaseReference;

    /**
     * A null or empty sessionId only shows a toast and returns, without creating the dialog.
     */
    public static void showDialogFragment(Context context, FragmentManager fragmentManager, String sessionId) {
        DebugLog.w(context, "sessionId : " + sessionId);

        if (TextUtils.isEmpty(sessionId)) {
            Toast.makeText(context, context.getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            return;
        }

        Bundle bundle = new Bundle();
        bundle.putString("com.mellavo.eesy.EXTRA_KEY_ID", sessionId);

        RateSessionDialog rateDialogFragment = new RateSessionDialog();
        rateDialogFragment.setArguments(bundle);
        rateDialogFragment.show(fragmentManager, "rate_dialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(getContext());

        // Without arguments, agendaId stays null, and that null is used as the database key below.
        if (getArguments() != null) {
            agendaId = getArguments().getString("com.mellavo.eesy.EXTRA_KEY_ID");
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tvDialogTitle.setText(getString(R.string.rate_session));
        // The returned reference is kept so that onDestroy can remove the listener.
        agendaDatabaseReference = Agenda.queryByKeyOnce(databaseReference, agendaId, agendaEventListener);
    }

    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(RateSessionDialog.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // A missing record leaves agenda null and the hint unset, so a later submit goes to
            // processOnError.
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                // Session type 1 is a break
                if (agenda.sessionType == 1L) {
                    // The hint is picked here rather than in onViewCreated because it depends on
                    // the loaded record.
                    inputHint = getString(R.string.hint_comment_break);
                } else {
                    inputHint = getString(R.string.hint_comment);
                }
                // Finds a rating saved earlier for this session. Without one, the form opens at
                // rating 0 with no comment.
                RatingAgenda rateSession = defaultRealm.where(RatingAgenda.class).equalTo("sessionId", agenda.id).findFirst();
                String comment = null;
                float rating = 0f;
                // isValid rejects a deleted object or one from a closed Realm before its getters
                // are used.
                if (rateSession != null && rateSession.isValid()) {
                    comment = rateSession.getComment();
                    rating = rateSession.getRating();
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
        // Detaches the listener so that no database callback reaches a destroyed dialog.
        if (agendaDatabaseReference != null && agendaEventListener != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }
        super.onDestroy();
    }

    @Override
    protected void submitRating() {
        if (DeviceUtils.isOnline(getActivity())) {
            if (agenda != null) {
                formContainer.setVisibility(View.INVISIBLE);
                progress.setVisibility(View.VISIBLE);
                btnSubmit.setEnabled(false);

                String email = "none";
                String contact = "none";
                String userName = "none";

                // Missing or blank fields become "none", and the name falls back to the email.
                // With no name and no email, the user is sent as "none".
                if (user != null && user.isValid()) {
                    email = FormatUtility.isValidTrim(user.getEmail()) ? user.getEmail().trim() : "none";
                    contact = FormatUtility.isValidTrim(user.getContactNumber()) ? user.getContactNumber().trim() : "none";
                    userName = FormatUtility.isValidTrim(user.getFullName()) ? user.getFullName().trim() : email;
                }

                try {
                    String data = "";
                    // Each value follows its form field key. Only the last field, the comment,
                    // passes true.
                    data += "entry.785119285" + AppUtils.appendUrlValue(userName, false);
                    data += "entry.1353856932" + AppUtils.appendUrlValue(email, false);
                    data += "entry.2079023021" + AppUtils.appendUrlValue(contact, false);
                    data += "entry.299033276" + AppUtils.appendUrlValue(agenda.program, false);
                    // The float rating is written as text, so 3 becomes "3.0".
                    data += "entry.1783465649" + AppUtils.appendUrlValue(String.valueOf(ratingValue), false);
                    data += "entry.1282223415" + AppUtils.appendUrlValue(ratingComment, true);

                    // The dialog must be hosted by AgendaDetailActivity. Any other host throws
                    // ClassCastException, which the catch does not cover.
                    String url = ((AgendaDetailActivity) getActivity()).event.formSessionUrl;

                    // Posts the URL and body on the thread pool executor, off the main thread.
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
        // This event is logged before the isAdded check, so it is sent even when the dialog is
        // gone and the rest is skipped.
        Bundle bundleSession = new Bundle();
        bundleSession.putString("agendaID", agendaId);
        bundleSession.putFloat("givenRating", ratingValue);
        mAnalytics.logEvent("sessionRatingDAta", bundleSession);

        // Saving, the result callback, dismissing and the other analytics run only while the
        // fragment is still added.
        if (isAdded()) {
            defaultRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    // Keyed by agendaId, the same id the dialog was opened with, so a later
                    // opening finds the saved rating.
                    RatingAgenda rateSession = RatingAgenda.createOrReturn(defaultRealm, agendaId);
                    rateSession.setComment(ratingComment);
                    rateSession.setRating(ratingValue);
                }
            });

            if (rateListener != null) {
                rateListener.onRateResult(true, Category.AGENDA);
            }

            UIUtils.hideProgress(progress, formContainer);
            dismiss();

            AnalyticsUtils.sendEvent("rate_session", FirebaseAnalytics.Param.ITEM_NAME, PreferencesWrapper.getEventCode(getActivity()) + "_" + agendaId);
            AnalyticsUtils.sendEvent("rate_session", FirebaseAnalytics.Param.SCORE, PreferencesWrapper.getEventCode(getActivity()) + "_" + ratingValue);
            // A missing agenda or program name is sent as "", and the cast truncates the rating,
            // so 4.5 is sent as 4.
            EngagementUtils.postRateApi((AgendaDetailActivity) getActivity(), null, "rate", "session", new StringBuilder().toString(), agendaId, agenda!=null && agenda.program != null?agenda.program:"", (int) ratingValue);
        }
    }

    /**
     * Builds the agendaRating callable payload. agenda must be non-null, because agenda.program is
     * read directly. A failed call or a non-string result ends as a failed Task through the
     * continuation's cast.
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
     * Follows the same pattern for participantSessionRatings, keyed by the user's id. user must be
     * non-null, because it is dereferenced without a check.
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
