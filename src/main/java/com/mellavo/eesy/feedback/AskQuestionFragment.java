/*
 * Lets a user ask a question about one agenda session, stores it in the realtime database, and
 * then updates question counters through callable Cloud Functions. onCreate reads the agenda id,
 * expert id, expert name and event code from the arguments. onCreateView binds the form with
 * submit disabled. onStart loads the local user from Realm and listens to the agenda node. Each
 * agenda update runs updateUI, which fills in the topic and track and wires the checkbox, the
 * submit button and the text watcher. Submitting goes through doSendQuestion. onStop removes the
 * agenda listener.
 */
package com.mellavo.eesy.feedback;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputEditText;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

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
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class AskQuestionFragment extends FirebaseFragment {

    private View btnSubmit;
    private ProgressBar progressBar;
    private View containerForm;

    private User user;
    private TextView tvTopic;
    private TextView tvTrack;
    private TextInputEditText etQuestion;
    private CheckBox cbAnonymous;
    /**
     * Set only by the checkbox listener, which is attached only when the agenda allows anonymous
     * questions. Otherwise it stays false and the user's name and email are sent.
     */
    private boolean isAnonymous;

    private String agendaId;
    private String expertId;
    private String expertName;
    private String eventCode;
    private DatabaseReference agendaDatabaseReference;
    private Agenda agenda;
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;
    /**
     * Kept so the previous watcher can be removed before a new one is added. Being null also marks
     * the first updateUI call for the analytics event.
     */
    private TextWatcher questionWatcher;
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AskQuestionFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // If the agenda node is missing, nothing is wired, so no watcher is attached and
            // submit stays disabled.
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // getString and getActivity need the fragment to be attached, so the toast is skipped
            // otherwise.
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            }
        }
    };

    /**
     * The bundle must carry the agenda id key that onCreate checks, or the host activity is
     * finished.
     */
    public static Fragment getNewInstance(Bundle extras) {
        FirebaseFragment f = new AskQuestionFragment();
        f.setArguments(extras);
        return f;
    }

    /**
     * Wires listeners only after the agenda has loaded; called again on each agenda change, so
     * listeners are replaced each time.
     */
    protected void updateUI() {
        if (agenda == null) {
            Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        } else {

            // questionWatcher is null only before the first successful updateUI, so this event is
            // sent once per fragment instance however often the agenda changes.
            if (questionWatcher == null) {
                AnalyticsUtils.sendEvent("ask_question", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + agenda.id);
            }

            tvTrack.setText(agenda.track);
            tvTopic.setText(agenda.program);

            // When anonymous questions are not allowed, the checkbox is hidden and gets no
            // listener.
            if (agenda.allowAnonymous) {
                cbAnonymous.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        isAnonymous = isChecked;
                    }
                });
            } else {
                cbAnonymous.setVisibility(View.GONE);
            }
            // setOnClickListener replaces any earlier listener, so repeated updateUI calls leave
            // one click handler.
            btnSubmit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The user is set by onStart and may be null.
                    if (user != null && user.isValid()) {
                        Bundle participantRatingsData = new Bundle();
                        participantRatingsData.putString("userID", user.getUserId());
                        // One question is logged per submit click. This happens before the write
                        // and whether or not the write succeeds.
                        participantRatingsData.putFloat("questionCount", 1);
                        mAnalytics.logEvent("participantRatingsData", participantRatingsData);
                    }

                    // Both counters are requested only after the question is written.
                    doSendQuestion();
                }
            });

            // Without this removal, each agenda change would stack another watcher on the same
            // field.
            if (questionWatcher != null) {
                etQuestion.removeTextChangedListener(questionWatcher);
            }
            questionWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Submit is enabled by any non-empty text, including whitespace only.
                    // doSendQuestion trims the text later.
                    if (TextUtils.isEmpty(s)) {
                        btnSubmit.setEnabled(false);
                    } else {
                        btnSubmit.setEnabled(true);
                    }
                }
            };
            etQuestion.addTextChangedListener(questionWatcher);
        }
    }

    /**
     * Calls the participantTotalQuestions function with the user id and the event code from
     * preferences. The caller checks first that user is valid, because getUserId is read here.
     */
    private Task<String> addParticipantQuestionCount() {
        // Create the arguments to the callable function.
        Map<String, String> data = new HashMap<>();
        data.put("userID", user.getUserId());
        data.put("eventCode", PreferencesWrapper.getEventCode(context));


        return mFunctions
                .getHttpsCallable("participantTotalQuestions")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // getResult rethrows a failed call, so the returned task fails in that
                        // case. A payload that is not a String makes the cast throw and also fails
                        // the task.
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }

    /**
     * Calls the speakerQuestions function with the expert name and id from the arguments. Both are
     * empty strings when those extras were absent.
     */
    private Task<String> addSpeakerQuestionCount() {
        // Create the arguments to the callable function.
        Map<String, String> data = new HashMap<>();
        data.put("speakerName", expertName);
        data.put("speakerID", expertId);
        data.put("eventCode", PreferencesWrapper.getEventCode(context));

        return mFunctions
                .getHttpsCallable("speakerQuestions")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Bundle extras = getArguments();

        mFunctions = FirebaseFunctions.getInstance();

        // Obtain the FirebaseAnalytics instance.
        mAnalytics = FirebaseAnalytics.getInstance(context);
        // Only the agenda id key is required. The secondary keys default to "" when missing.
        if (extras == null || !extras.containsKey("com.mellavo.eesy.EXTRA_KEY_ID")) {
            getActivity().finish();
        } else {
            agendaId = extras.getString("com.mellavo.eesy.EXTRA_KEY_ID", "");
            expertId = extras.getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "");
            expertName = extras.getString("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", "");
            eventCode = extras.getString("com.mellavo.eesy.EXTRA_DB_NODE", "");
            DebugLog.w(this, "agendaId:" + agendaId + "|expertId:" + expertId + "|expertName:" + expertName + "***");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_question, container, false);
        containerForm = view.findViewById(R.id.container_form);
        progressBar = (ProgressBar) view.findViewById(R.id.progress);
        tvTopic = (TextView) view.findViewById(R.id.tv_title);
        tvTrack = (TextView) view.findViewById(R.id.tv_track);

        etQuestion = (TextInputEditText) view.findViewById(R.id.input_question);
        cbAnonymous = (CheckBox) view.findViewById(R.id.cb_anonymous);

        btnSubmit = view.findViewById(R.id.btn_submit);
        // Starts disabled. Only the text watcher that updateUI adds after the agenda loads can
        // enable it.
        btnSubmit.setEnabled(false);

        AppUtils.applyDrawableBackground(getActivity(), btnSubmit.getBackground());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Returns early when detached, since getActivity is used below.
        if (!isAdded()) {
            return;
        }

        if (userRealm == null) {
            // Falls back to the host's Realm. The host must be a FirebaseActivity, or the cast
            // throws ClassCastException.
            userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
        }

        // Takes the first stored User, or null when there is none.
        user = userRealm.where(User.class).findFirst();

        // Attached on every start to match the removal in onStop.
        agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId, agendaEventListener);
    }

    @Override
    public void onStop() {
        if (agendaDatabaseReference != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }

        super.onStop();
    }

    private void doSendQuestion() {
        // Checked first, so when offline the form stays as it is and submit remains enabled.
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            return;
        }

        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
        UIUtils.showProgress(true, progressBar, containerForm);
        // Disabled while the write runs to block repeat submissions. Only the error branch
        // re-enables it.
        btnSubmit.setEnabled(false);

        String question = etQuestion.getText().toString().trim();
        // Both fields default to the anonymous string. They keep it when anonymous is checked or
        // when there is no valid user.
        String askerName = getString(R.string.anonymous);
        String askerEmail = getString(R.string.anonymous);
        if (!isAnonymous) {
            if (user != null && user.isValid()) {
                askerEmail = !TextUtils.isEmpty(user.getEmail()) ? user.getEmail() : askerEmail;
                askerName = !TextUtils.isEmpty(user.getFullName()) ? user.getFullName() : askerEmail;
            }
        }

        // The topic is taken from the displayed title, which updateUI filled from agenda.program.
        String topic = tvTopic.getText().toString().trim();
        // Captured as final for the callback, where it is used only in the log line.
        final String userIdForLog = getFirebaseUserId();

        // agenda is non-null here because the submit listener exists only after updateUI ran with
        // a loaded agenda. The timestamp is in whole seconds, so 12,345 ms gives 12.
        Question questionObj = new Question(agendaId, askerName, askerEmail, question, expertId, expertName, agenda.timeStart, System.currentTimeMillis() / 1000, topic);
        Question.sendQuestion(contentDatabaseReference, questionObj, new DatabaseReference.CompletionListener() {
            @Override
            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                DebugLog.w(AskQuestionFragment.this, "onComplete firebaseUserId:" + (userIdForLog != null ? userIdForLog : "NULL") + "|databaseReference:" + (databaseReference != null ? databaseReference.getKey() : "NULL") + "|databaseError:" + (databaseError != null ? databaseError.getMessage() : "NULL") + "***");

                // The write may complete after the fragment has gone, and the views and getString
                // below need it attached.
                if (!isAdded()) {
                    return;
                }

                // Counts as a failure only when the error carries a non-blank message. An error
                // with a blank message takes the success branch.
                if ((databaseError != null && !databaseError.getMessage().trim().contentEquals(""))) {
                    UIUtils.hideProgress(progressBar, containerForm);
                    btnSubmit.setEnabled(true);
                    Toast.makeText(getActivity(), getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                } else {
                    UIUtils.hideProgress(progressBar, containerForm);
                    // Clearing the text fires the watcher, which disables submit again until new
                    // text is typed.
                    etQuestion.setText("");
                    // If a checkbox listener is attached, unchecking also resets isAnonymous to
                    // false.
                    cbAnonymous.setChecked(false);
                    if (user != null && user.isValid()) {
                        // The participant counter needs a user id, so it runs only for a valid
                        // user. The speaker counter always runs.
                        addParticipantQuestionCount();
                    }
                    addSpeakerQuestionCount();
                    Toast.makeText(getActivity(), getString(R.string.success_ask_question), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
