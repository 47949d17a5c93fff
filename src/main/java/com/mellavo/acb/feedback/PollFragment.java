/*
 * Shows one poll from the Firebase Realtime Database, lets the signed-in user pick an option and
 * vote, then switches the list to a results view. onStart chooses the poll: with an agenda id it
 * listens to that agenda and follows its poll key, otherwise it reads a poll URL from the stored
 * content properties. The poll listener checks whether the user's id is already in any option's
 * responses; if so it attaches the options listener, which passes totals and the user's choice to
 * PollAdapter. A vote runs as a transaction on one option node and, once committed, attaches the
 * options listener too.
 */
package com.mellavo.acb.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.MutableData;
import com.google.firebase.database.Transaction;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Poll;
import com.mellavo.acb.data.model.PollOption;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Registers itself with PollAdapter as the item listener, so option clicks arrive in onItemClicked
 * and set selectedOptionId for submitVote.
 */
public class PollFragment extends FirebaseFragment implements PollAdapter.OnItemInteractionListener {

    private TextView tvTrack, tvTitle, tvQuestion;
    private Button btnSubmit;

    private View progress, formView;
    private View emptyView;
    private PollAdapter adapter;

    /**
     * Set from the last poll snapshot and reset to null before each new poll query; submitVote
     * reads it only to build the analytics item name.
     */
    private Poll poll;
    /**
     * Copied from the event's isPollImageEnabled flag in the event path and passed to the adapter
     * on every list update; it stays false when the poll comes from an agenda.
     */
    private boolean showItemImages;

    /**
     * An empty or null agendaId sends onStart down the event path; selectedOptionId names the
     * option child that submitVote updates.
     */
    private String agendaId, selectedOptionId;
    private Agenda agenda;
    /**
     * Each reference is kept so its listener can be removed before a new query or in onStop;
     * optionsDatabaseReference stays null until the user is known to have voted.
     */
    private DatabaseReference agendaDatabaseReference, pollDatabaseReference, optionsDatabaseReference;

    /**
     * onCreate finishes the host activity unless these arguments contain the agenda id key.
     */
    public static FirebaseFragment getNewInstance(Bundle args) {
        FirebaseFragment fragment = new PollFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Passes an empty agenda id, so onStart loads the poll named in the stored content properties.
     */
    public static FirebaseFragment getNewInstance() {
        return getNewInstance("");
    }

    public static FirebaseFragment getNewInstance(String agendaId) {
        return getNewInstance(agendaId, "");
    }

    /**
     * An empty agendaId still passes the key check in onCreate, and onStart then takes the event
     * path.
     */
    public static FirebaseFragment getNewInstance(String agendaId, String pollKey) {
        Bundle args = new Bundle();
        args.putString("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
        args.putString("com.mellavo.eesy.EXTRA_POLL_KEY", pollKey);

        FirebaseFragment fragment = new PollFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // An empty string passes this check; only a missing key or missing arguments finish the
        // activity.
        if (args != null && args.containsKey("com.mellavo.eesy.EXTRA_KEY_ID")) {
            this.agendaId = args.getString("com.mellavo.eesy.EXTRA_KEY_ID");
        } else {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_poll, container, false);

        // set empty view
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_poll, getString(R.string.empty_poll), null);

        // hide keyboard onLoad
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

        // set up views
        formView = view.findViewById(R.id.container_form);
        progress = view.findViewById(R.id.progress);

        tvTrack = (TextView) view.findViewById(R.id.tv_track);
        tvTitle = (TextView) view.findViewById(R.id.tv_title);
        tvQuestion = (TextView) view.findViewById(R.id.tv_question);
        btnSubmit = (Button) view.findViewById(R.id.btn_submit);
        // Voting goes through a yes/no confirmation dialog, and only the positive button reaches
        // submitVote.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setMessage(context.getString(R.string.poll_message))
                        .setPositiveButton(getString(android.R.string.yes), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                submitVote();
                            }
                        })
                        .setNegativeButton(getString(android.R.string.no), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        });
        AppUtils.applyDrawableBackground(getActivity(), btnSubmit.getBackground());

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The cast requires the host to be a FirebaseActivity.
        adapter = new PollAdapter(((FirebaseActivity) getActivity()), this);
        recyclerView.setAdapter(adapter);
        return view;
    }

    /**
     * Fills the header from the agenda; before an agenda snapshot arrives, and on the event path,
     * the track and title views keep their inflated state.
     */
    protected void updateUI() {
        if (agenda != null) {
            if (TextUtils.isEmpty(agenda.track))
                tvTrack.setVisibility(View.GONE);
            else {
                tvTrack.setVisibility(View.VISIBLE);
                tvTrack.setText(agenda.track);
            }
            tvTitle.setText(agenda.program);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // A non-blank agenda id queries that agenda. For example, getNewInstance() stores "", so
        // the else branch reads the event from preferences.
        if (agendaId != null && agendaId.trim().length() > 0)
            agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId, agendaEventListener);
        else {
            try {
                // get content Event
                String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
                DebugLog.w(this,"onStart contentProperties:" + (contentProperties != null ? contentProperties : "NULL") + "***");
                // Missing or invalid JSON skips loading, so neither the form nor the empty view
                // changes. A JSONException is printed rather than thrown.
                if (JSONObjectWrapper.isValid(contentProperties)) {
                    JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(contentProperties);
                    Event event = new Event(jsonObjectWrapper);
                    // Only a non-blank poll URL starts a query; it is used as the poll key under
                    // the content database reference.
                    if (FormatUtility.isValidTrim(event.pollUrl)) {
                        showItemImages = event.isPollImageEnabled;
                        poll = null;
                        // The old listener is removed first so an earlier query does not keep
                        // feeding pollEventListener.
                        if (pollDatabaseReference != null)
                            pollDatabaseReference.removeEventListener(pollEventListener);
                        pollDatabaseReference = Poll.queryByKey(contentDatabaseReference, event.pollUrl, pollEventListener);
                    }
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }
        }
    }

    @Override
    public void onStop() {
        // The poll listener is detached here as well; onStart attaches it again through the
        // agenda or event path.
        if (agendaDatabaseReference != null)
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        if (pollDatabaseReference != null)
            pollDatabaseReference.removeEventListener(pollEventListener);
        if (optionsDatabaseReference != null) {
            optionsDatabaseReference.removeEventListener(optionEventListener);
        }
        super.onStop();
    }

    /**
     * Transaction used for
     * - vote is successfully registered if current user has never voted.
     * */
    private void submitVote() {
        // The item name is the event code, "_" and the poll id, with an empty id when no poll has
        // loaded.
        AnalyticsUtils.sendEvent("answer_poll", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + (poll!=null?poll.id:""));
        UIUtils.showProgress(true, progress, formView);
        // Submit stays disabled while the transaction runs and is enabled again only when the
        // transaction does not commit.
        btnSubmit.setEnabled(false); //disable
        // Targets options/<selectedOptionId> under the current poll, so only that option's count
        // and responses map change.
        DatabaseReference optionRef = pollDatabaseReference.child("options").child(selectedOptionId);
        optionRef.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                PollOption option = mutableData.getValue(PollOption.class);
                // A transaction handler can first run against empty local data; returning success
                // lets the database run it again with the server's value.
                if (option == null) {
                    return Transaction.success(mutableData);
                }

                if (option.responses == null) {
                    option.responses = new HashMap<>();
                }

                // Responses are keyed by Firebase user id, so the same map records the vote and
                // blocks a second one on this option. For example, a count of 4 with no entry for
                // the user becomes 5 with the user added.
                if (!option.responses.containsKey(getFirebaseUserId())) {
                    option.responseCount += 1;
                    // Add the user to the responses
                    option.responses.put(getFirebaseUserId(), true);

                    // Set value and report transaction success
                    mutableData.setValue(option);
                    return Transaction.success(mutableData);
                } else {
                    // You've already answered the poll, abort.
                    return Transaction.abort();
                }
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean committed, DataSnapshot dataSnapshot) {
                // The callback can arrive after the fragment is detached, when its views and
                // getString are not usable.
                if (!isAdded())
                    return;
                // Transaction completed
                UIUtils.hideProgress(progress, formView);
                // On commit the options listener replaces any earlier one, and its first snapshot
                // puts the adapter in the answered state. An abort because the user already voted
                // also reaches the failure branch, with its toast.
                if (committed) {
                    if (optionsDatabaseReference != null)
                        optionsDatabaseReference.removeEventListener(optionEventListener);
                    optionsDatabaseReference = PollOption.query(pollDatabaseReference, optionEventListener);
                }else{
                    Toast.makeText(context, getString(R.string.fail_send_poll), Toast.LENGTH_SHORT).show();
                    btnSubmit.setEnabled(true); //enable
                }
                return;
            }
        });
    }

    /**
     * Form and empty view are toggled as a pair; the progress view is handled by
     * UIUtils.showProgress and hideProgress.
     */
    private void setContainerVisibility(boolean isFormVisible, boolean isEmptyVisible) {
        formView.setVisibility(isFormVisible ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isEmptyVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(PollOption option) {
        // A null option keeps the previous selection but still enables submit.
        if (option != null)
            selectedOptionId = option.id;
        if (!btnSubmit.isEnabled())
            btnSubmit.setEnabled(true);
    }

    /**
     * EventListeners
     **/
    private ValueEventListener optionEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.w(PollFragment.this,"onDataChange snapshotExists:" + (snapshot != null ? snapshot.toString() : "NULL") + "***");
            if (!isAdded()) //check if fragment is attached
                return;
            // The snapshot is the options node. The loop adds up responseCount over all options
            // and marks the option whose responses hold the current user id; for example, counts
            // of 3, 5 and 2 give a total of 10. A missing node leaves the adapter unchanged.
            if (snapshot.exists()) {

                List<PollOption> newOptions = new ArrayList<>();
                // This local hides the field, so the user's recorded choice goes to the adapter
                // without changing the selection that submitVote uses.
                String selectedOptionId = null;
                boolean hasAnsweredPoll = false;
                int totalCount = 0;
                PollOption option;

                for (DataSnapshot dataSnapshot : snapshot.getChildren()) {
                    option = PollOption.parse(dataSnapshot);
                    totalCount += option.responseCount;
                    newOptions.add(option);
                    if (dataSnapshot.child("responses").hasChild(getFirebaseUserId())) {
                        selectedOptionId = option.id;
                        hasAnsweredPoll = true;
                    }
                }

                // if response found in any of the options, then hasAnswered= true
                btnSubmit.setVisibility(hasAnsweredPoll ? View.GONE : View.VISIBLE);
                adapter.setHasAnsweredPoll(hasAnsweredPoll);
                adapter.setSelectedOptionId(selectedOptionId);
                adapter.setTotalCount(totalCount);
                adapter.updateDataList(newOptions);
                adapter.showItemImages(showItemImages);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Handles the whole poll node: it sets the question, rebuilds poll.options and chooses between
     * the voting form and the results listener.
     */
    private ValueEventListener pollEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.w(PollFragment.this,"onDataChange snapshotExists:" + (snapshot != null ? snapshot.toString() : "NULL") + "***");
            if (!isAdded())
                return;
            if (snapshot.exists()) {
                // set Poll
                poll = Poll.parse(snapshot);
                // Options are rebuilt from the snapshot's options child on every change instead of
                // being taken from Poll.parse.
                poll.options = new ArrayList<>();
                // Brings the form back if a missing poll or agenda had switched to the empty view.
                if (formView.getVisibility() == View.GONE)
                    setContainerVisibility(true, false);

                tvQuestion.setText(poll.question);

                PollOption pollOption;
                // check if user has voted
                boolean hasAnsweredPoll = false;
                for (DataSnapshot dataSnapshot : snapshot.child("options").getChildren()) {
                    pollOption = PollOption.parse(dataSnapshot);
                    // The OR keeps the flag set, so one option holding the user's id is enough to
                    // mark the poll answered.
                    hasAnsweredPoll |= dataSnapshot.child("responses").hasChild(getFirebaseUserId());
                    poll.options.add(pollOption);
                }
                if (hasAnsweredPoll) {
                    // if user hasAnswered the poll, just query options
                    if (optionsDatabaseReference != null)
                        optionsDatabaseReference.removeEventListener(optionEventListener);
                    // A previous options listener is removed first so only one query feeds
                    // optionEventListener.
                    optionsDatabaseReference = PollOption.query(pollDatabaseReference, optionEventListener);
                } else {
                    // else update adapter and enable button
                    adapter.setHasAnsweredPoll(false);
                    // Only the answered flag, options and image flag are set here; the adapter's
                    // selected id and total count keep their last values.
                    adapter.updateDataList(poll.options);
                    adapter.showItemImages(showItemImages);
                    btnSubmit.setVisibility(View.VISIBLE);
                }
            } else {
                //  poll doesn't exist
                setContainerVisibility(false, true);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On cancel only the agenda header is refreshed; the form and empty view keep their
            // state.
            updateUI();
        }
    };

    /**
     * Follows an agenda node to its poll key; a missing agenda or an empty key shows the empty
     * view.
     */
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.w(PollFragment.this,"onDataChange snapshotExists:" + (snapshot != null ? snapshot.toString() : "NULL") + "***");
            if (!isAdded())
                return;
            if (snapshot.exists()) {
                agenda = Agenda.parse(snapshot);
                updateUI();

                if (TextUtils.isEmpty(agenda.pollKey))
                    setContainerVisibility(false, true);
                else {
                    // Clearing poll and the old listener before querying the new key means a
                    // changed pollKey replaces the poll instead of adding a second listener.
                    poll = null;
                    if (pollDatabaseReference != null)
                        pollDatabaseReference.removeEventListener(pollEventListener);
                    pollDatabaseReference = Poll.queryByKey(contentDatabaseReference, agenda.pollKey, pollEventListener);
                }
            } else {
                setContainerVisibility(false, true);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Only logged; the views keep whatever state they had.
            DebugLog.w(PollFragment.this,"onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
        }
    };
}
