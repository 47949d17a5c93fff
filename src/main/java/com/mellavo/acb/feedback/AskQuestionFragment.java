/*
 * Lets a user type and submit a question about one agenda session, optionally addressed to an
 * expert whose id and name arrive with the session id in the fragment arguments. onCreate reads
 * those arguments, and onStart loads the current user from Realm and listens to the agenda record.
 * Each agenda update refills the form through updateUI and wires the anonymity checkbox, the
 * submit button and a watcher that enables submit for non-empty input. Submitting builds a
 * Question from the form, user and agenda, writes it through Question.sendQuestion and shows
 * progress until the completion callback restores the form.
 */
package com.mellavo.acb.feedback;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.Question;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;

import java.util.HashMap;
import java.util.Map;

public class AskQuestionFragment extends FirebaseFragment {

    /**
     * Held so onStop can detach agendaEventListener from the same reference that onStart
     * registered it on.
     */
    private DatabaseReference agendaDatabaseReference;

    private Agenda agenda;
    private User user;
    private String agendaId, eventCode;
    private String expertId, expertName;

    private View containerForm;
    private ProgressBar progressBar;
    private TextView tvTopic, tvTrack;
    private TextInputEditText etQuestion;
    private CheckBox cbAnonymous;
    private View btnSubmit;
    /**
     * Starts false and changes only through the checkbox listener, which updateUI installs only
     * when the agenda allows anonymous questions.
     */
    private boolean isAnonymous;
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;
    private TextWatcher questionWatcher;

    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AskQuestionFragment.this, "onDataChange dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
            // A missing agenda record produces no update, leaving the form as it was.
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // The isAdded check guards getActivity and getString, which need the fragment to be
            // attached when the error arrives.
            if (isAdded()) {
                Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            }
        }
    };

    public AskQuestionFragment() {
    }

    public static Fragment getNewInstance(Bundle args) {
        AskQuestionFragment fragment = new AskQuestionFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * This runs on every agenda change and replaces the text watcher each time. The analytics
     * event is sent on the first run only.
     */
    protected void updateUI() {
        // With a null agenda the form stays unfilled and submit stays disabled, because neither
        // the click listener nor the text watcher gets installed.
        if (agenda == null) {
            Toast.makeText(getActivity(), getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
            return;
        }

        if (questionWatcher == null)
            AnalyticsUtils.sendEvent("ask_question", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + agenda.id);

        tvTrack.setText(agenda.track);
        tvTopic.setText(agenda.program);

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

        // Each tap logs one question to analytics, with the user id only when a user record was
        // found, before the send starts.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                if (user != null) {
                    bundle.putString("userID", user.getUserId());
                }
                bundle.putFloat("questionCount", 1);
                mAnalytics.logEvent("participantRatingsData", bundle);
                AskQuestionFragment.this.doSendQuestion();
            }
        });

        // Removing the previous watcher before adding the new one keeps a single watcher on the
        // field; without it, each agenda update would stack another.
        etQuestion.removeTextChangedListener(questionWatcher);
        questionWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Whitespace-only text still enables submit because isEmpty does not trim, while
                // doSendQuestion trims the text it sends.
                if (TextUtils.isEmpty(editable)) {
                    btnSubmit.setEnabled(false);
                } else {
                    btnSubmit.setEnabled(true);
                }
            }
        };
        etQuestion.addTextChangedListener(questionWatcher);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();

        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(context);
        // Without the agenda id key the hosting activity is finished; the other three values
        // default to an empty string when absent.
        if (extras != null && extras.containsKey("com.mellavo.eesy.EXTRA_KEY_ID")) {
            agendaId = extras.getString("com.mellavo.eesy.EXTRA_KEY_ID", "");
            expertId = extras.getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", "");
            expertName = extras.getString("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", "");
            eventCode = extras.getString("com.mellavo.eesy.EXTRA_DB_NODE", "");

            DebugLog.w(this, "agendaId:" + agendaId + "|expertId:" + expertId + "|expertName:" + expertName + "***");
        } else {
            getActivity().finish();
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

        // Submit starts disabled and is enabled only by the text watcher that updateUI installs
        // once the agenda has loaded.
        btnSubmit.setEnabled(false);

        AppUtils.applyDrawableBackground(getActivity(), btnSubmit.getBackground());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        if (!isAdded()) {
            return;
        }
        // The Realm instance is taken from the host activity when none is set yet; the host must
        // be a FirebaseActivity or the cast throws.
        if (userRealm == null) {
            userRealm = ((FirebaseActivity) getActivity()).getUserRealm();
        }
        // The first stored User is taken as the current user; it may be null, which doSendQuestion
        // treats as anonymous.
        user = userRealm.where(User.class).findFirst();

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
        // When offline, only a toast is shown and the form is left as is, so the user can tap
        // submit again.
        if (!DeviceUtils.isOnline(context)) {
            Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
        } else {
            UIUtils.hideKeyboard(getActivity().getCurrentFocus(), getActivity());
            UIUtils.showProgress(true, progressBar, containerForm);
            // Submit stays disabled while the write is in flight so the same question is not sent
            // twice; only the failure path re-enables it.
            btnSubmit.setEnabled(false);

            String question = etQuestion.getText().toString().trim();
            String userFullName = getString(R.string.anonymous);
            String userEmail = getString(R.string.anonymous);

            // Name and email default to the anonymous label and are replaced only for a
            // non-anonymous, valid user. A user with an empty full name is shown by email, e.g. an
            // empty name and a set email put that email in both fields.
            if (isAnonymous || user == null || !user.isValid()) {
                //ANONYMOUS
            } else {
                if (!TextUtils.isEmpty(user.getEmail())) {
                    userEmail = user.getEmail();
                }

                if (!TextUtils.isEmpty(user.getFullName())) {
                    userFullName = user.getFullName();
                } else {
                    userFullName = userEmail;
                }
            }

            // The title is read back from the topic view, which updateUI filled from
            // agenda.program.
            String agendaTitle = tvTopic.getText().toString().trim();
            String firebaseUserId = getFirebaseUserId();

            // Integer division keeps whole seconds since the epoch and drops the millisecond
            // remainder, e.g. 1999 ms becomes 1.
            long timestamp = System.currentTimeMillis() / 1000;

            // agenda is non-null here because the submit listener is set only after updateUI has
            // seen a loaded agenda.
            final Question questionModel = new Question(agendaId, userFullName, userEmail, question, expertId, expertName, agenda.timeStart, timestamp, agendaTitle);

            Question.sendQuestion(contentDatabaseReference, questionModel, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    DebugLog.w(AskQuestionFragment.this, "onComplete firebaseUserId:" + ((firebaseUserId != null) ? firebaseUserId : "NULL") + "|databaseReference:" + ((databaseReference != null) ? databaseReference.getKey() : "NULL") + "|databaseError:" + ((databaseError != null) ? databaseError.getMessage() : "NULL") + "***");

                    // The write can complete after the fragment is detached; then the result is
                    // only logged.
                    if (!isAdded()) {
                        return;
                    }

                    // Only an error with a non-blank message counts as failure; a null error, or
                    // one with a blank message, takes the success path.
                    if (databaseError != null && !databaseError.getMessage().trim().contentEquals("")) {
                        UIUtils.hideProgress(progressBar, containerForm);
                        btnSubmit.setEnabled(true);

                        Toast.makeText(getActivity(), getString(R.string.error_send_message), Toast.LENGTH_SHORT).show();
                    } else {
                        UIUtils.hideProgress(progressBar, containerForm);

                        // Clearing the field fires the text watcher, which disables submit again
                        // until new text is typed.
                        etQuestion.setText("");
                        // Unchecking also resets isAnonymous through the checkbox listener when
                        // updateUI has set one.
                        cbAnonymous.setChecked(false);

                        Toast.makeText(getActivity(), getString(R.string.success_ask_question), Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    /**
     * Calls the participantTotalQuestions callable function with the user id and event code and
     * maps its result to a String. user must be non-null here, and getResult throws if the call
     * failed, so the returned task then fails too.
     */
    private Task<String> addParticipantQuestionCount() {
        Map<String, Object> data = new HashMap<>();
        data.put("userID", user.getUserId());
        data.put("eventCode", PreferencesWrapper.getEventCode(context));

        return mFunctions
                .getHttpsCallable("participantTotalQuestions")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }

    /**
     * Same pattern for the speakerQuestions function, keyed by the expert id and name taken from
     * the fragment arguments plus the event code.
     */
    private Task<String> addSpeakerQuestionCount() {
        Map<String, Object> data = new HashMap<>();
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
}
