/*
 * Shows one poll question with its options and lets the signed-in user cast a single vote through
 * a Firebase transaction. On start it either listens to the agenda item named by the agendaId
 * argument, whose pollKey then selects the poll, or, when agendaId is blank, reads the event's
 * poll key from the stored content properties. The poll listener lists the options for voting;
 * once it finds the user's id under any option's responses, it hands the list over to the options
 * listener, which adds the vote totals and the chosen option. Tapping an option stores its id, and
 * the submit button asks for confirmation before running the vote transaction. Every re-query
 * first removes the previous listener, and onStop detaches all three.
 */
package com.mellavo.eesy.feedback;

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
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Poll;
import com.mellavo.eesy.data.model.PollOption;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * Registered with the adapter as its item listener, so option taps arrive in onItemClicked.
 */
public class PollFragment extends FirebaseFragment implements PollAdapter.OnItemInteractionListener {
    private Agenda agenda;
    private Poll poll;
    private Button btnSubmit;
    private TextView tvTrack;
    private TextView tvTitle;
    private TextView tvQuestion;
    private View formView;
    private View progress;
    /**
     * Not cleared after a vote; a later tap simply replaces it.
     */
    private String selectedOptionId;
    private PollAdapter adapter;
    private View emptyView;
    /**
     * Set only on the event-poll path of onStart from isPollImageEnabled; on the agenda path it
     * keeps Java's default of false.
     */
    private boolean showItemImages;

    private String agendaId;

    /**
     * Each reference is kept so its listener can be removed before a new query replaces it and
     * again in onStop.
     */
    private DatabaseReference agendaDatabaseReference;
    private DatabaseReference pollDatabaseReference;
    private DatabaseReference optionsDatabaseReference;

    /**
     * Attached only after the user is known to have voted; it rebuilds the list from the options
     * node and sums each option's responseCount, so counts 3, 5 and 2 give a total of 10.
     */
    private ValueEventListener optionEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + ((snapshot != null) ? snapshot.toString() : "NULL") + "***");
            // Firebase can deliver data after the fragment is detached, when views and getString
            // are no longer usable, so the callback returns early.
            if (!isAdded()) {
                return;
            }

            boolean hasAnsweredPoll = false;
            String selectedId = null;

            // A missing options node leaves the current list and button untouched.
            if (snapshot.exists()) {
                List<PollOption> pollOptions = new ArrayList<>();
                int totalCount = 0;
                for (final DataSnapshot hymn : snapshot.getChildren()) {
                    PollOption pollOption = PollOption.parse(hymn);
                    totalCount += pollOption.responseCount;
                    pollOptions.add(pollOption);

                    DataSnapshot responseSnapshot = hymn.child("responses");
                    // Votes are stored as children of responses keyed by user id; if the id
                    // appears under several options, the last one iterated becomes the selection.
                    if (responseSnapshot.hasChild(getFirebaseUserId())) {
                        selectedId = pollOption.id;
                        hasAnsweredPoll = true;
                    }
                }

                // Hiding submit once a vote is found keeps the user from voting again from this
                // screen.
                btnSubmit.setVisibility(hasAnsweredPoll ? View.GONE : View.VISIBLE);
                adapter.setHasAnsweredPoll(hasAnsweredPoll);
                adapter.setSelectedOptionId(selectedId);
                adapter.setTotalCount(totalCount);
                adapter.updateDataList(pollOptions);
                adapter.showItemImages(showItemImages);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {}
    };

    private ValueEventListener pollEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + ((snapshot != null) ? snapshot.toString() : "NULL") + "***");
            if (!isAdded()) {
                return;
            }

            if (snapshot.exists()) {
                poll = Poll.parse(snapshot);
                // The option list is rebuilt from the snapshot on every change, replacing the
                // previous poll's options.
                poll.options = new ArrayList<>();
                // The first poll data after the empty state switches to the form;
                // setContainerVisibility also hides the empty view.
                if (formView.getVisibility() == View.GONE) {
                    setContainerVisibility(true, false);
                }
                tvQuestion.setText(poll.question);
                boolean hasAnswered = false;

                for (DataSnapshot data : snapshot.child("options").getChildren()) {
                    PollOption option = PollOption.parse(data);
                    if (data.child("responses").hasChild(getFirebaseUserId())) {
                        hasAnswered = true;
                    }
                    poll.options.add(option);
                }

                // After a vote, counts and the selection come from optionEventListener; removing
                // the old registration first keeps two copies from updating the adapter.
                if (hasAnswered) {

                    if (optionsDatabaseReference != null) {
                        optionsDatabaseReference.removeEventListener(optionEventListener);
                    }
                    optionsDatabaseReference = PollOption.query(pollDatabaseReference, optionEventListener);
                } else {
                    // Without a vote the adapter is marked unanswered and submit is shown; submit
                    // still does nothing until an option is tapped.
                    adapter.setHasAnsweredPoll(false);
                    adapter.updateDataList(poll.options);
                    adapter.showItemImages(showItemImages);
                    btnSubmit.setVisibility(View.VISIBLE);
                }
            } else {
                // A poll key that points to no data shows the empty view instead of the form.
                setContainerVisibility(false, true);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Cancellation only refreshes the agenda header; updateUI does nothing while agenda is
            // still null.
            updateUI();
        }
    };

    /**
     * Fills the header from the agenda item and moves the poll query to that item's pollKey, or
     * shows the empty view when there is no key.
     */
    private ValueEventListener agendaEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot snapshot) {
            DebugLog.w(PollFragment.this, "onDataChange snapshotExists:" + ((snapshot != null) ? snapshot.toString() : "NULL") + "***");
            if (!isAdded()) {
                return;
            }

            if (snapshot.exists()) {
                agenda = Agenda.parse(snapshot);
                updateUI();

                if (TextUtils.isEmpty(agenda.pollKey)) {
                    setContainerVisibility(false, true);
                } else {
                    // Clearing poll keeps submitVote from reporting the previous poll's id until
                    // the new snapshot arrives.
                    poll = null;
                    if (pollDatabaseReference != null) {
                        pollDatabaseReference.removeEventListener(pollEventListener);
                    }
                    pollDatabaseReference = Poll.queryByKey(contentDatabaseReference, agenda.pollKey, pollEventListener);
                }
            } else {
                setContainerVisibility(false, true);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(PollFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL") + "***");
        }
    };

    /**
     * The bundle is used as given; onCreate needs EXTRA_KEY_ID in it, otherwise the host activity
     * is finished.
     */
    public static FirebaseFragment getNewInstance(Bundle extras) {
        FirebaseFragment fragment = new PollFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    /**
     * The empty agendaId passes onCreate's key check but is blank, so onStart loads the
     * event-level poll.
     */
    public static FirebaseFragment getNewInstance() {
        return getNewInstance("");
    }

    public static FirebaseFragment getNewInstance(String agendaId) {
        return getNewInstance(agendaId, "");
    }

    public static FirebaseFragment getNewInstance(String agendaId, String pollKey) {
        Bundle extras = new Bundle();
        extras.putString("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
        extras.putString("com.mellavo.eesy.EXTRA_POLL_KEY", pollKey);
        FirebaseFragment fragment = new PollFragment();
        fragment.setArguments(extras);

        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();

        // Without the agendaId key the fragment has nothing to load, so the whole host activity is
        // closed.
        if (extras != null && extras.containsKey("com.mellavo.eesy.EXTRA_KEY_ID")) {
            agendaId = extras.getString("com.mellavo.eesy.EXTRA_KEY_ID");
        } else {
            getActivity().finish();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.container_poll, container, false);

        emptyView = UIUtils.setEmptyView(root, R.drawable.ic_empty_poll, getString(R.string.empty_poll), null);
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);
        formView = root.findViewById(R.id.container_form);
        progress = root.findViewById(R.id.progress);

        tvTrack = (TextView) root.findViewById(R.id.tv_track);
        tvTitle = (TextView) root.findViewById(R.id.tv_title);
        tvQuestion = (TextView) root.findViewById(R.id.tv_question);

        btnSubmit = (Button) root.findViewById(R.id.btn_submit);
        // Only the positive button calls submitVote; the negative one just closes the dialog.
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);

                builder.setMessage(context.getString(R.string.poll_message))
                        .setPositiveButton(getString(android.R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        submitVote();
                                    }
                                }
                        )
                        .setNegativeButton(getString(android.R.string.no),
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }
                        )
                        .show();
            }
        });
        AppUtils.applyDrawableBackground(getActivity(), btnSubmit.getBackground());

        RecyclerView recyclerView = (RecyclerView) root.findViewById(R.id.recyclerview);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        // The cast requires the host activity to be a FirebaseActivity.
        adapter = new PollAdapter((FirebaseActivity) getActivity(), this);
        recyclerView.setAdapter(adapter);

        return root;
    }

    /**
     * Fills the header from the loaded agenda item; it is a no-op before the agenda listener has
     * parsed one.
     */
    protected void updateUI() {
        if (agenda != null) {
            // tvTrack is hidden when the agenda has no track and shown again when it has one.
            if (TextUtils.isEmpty(agenda.track)) {
                tvTrack.setVisibility(View.GONE);
            }

            else {
                tvTrack.setText(agenda.track);
                tvTrack.setVisibility(View.VISIBLE);
            }

            tvTitle.setText(agenda.program);
        }
    }

    @Override
    public void onStart() {
        // Queries start here and are removed in onStop, so each return to the foreground re-reads
        // the data.
        super.onStart();

        // A null or whitespace-only agendaId, such as the empty string from getNewInstance(),
        // falls through to the event's poll.
        if (agendaId != null && agendaId.trim().length() > 0) {
            agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId, agendaEventListener);
        } else {
            try {
                String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
                DebugLog.w(this, "onStart contentProperties:" + (contentProperties != null ? contentProperties : "NULL") + "***");
                // When the properties are missing or invalid JSON, or pollUrl is blank, no poll
                // query is started at all.
                if (JSONObjectWrapper.isValid(contentProperties)) {
                    JSONObjectWrapper contentJSON = new JSONObjectWrapper(contentProperties);
                    Event event = new Event(contentJSON);
                    if (FormatUtility.isValidTrim(event.pollUrl)) {
                        showItemImages = event.isPollImageEnabled;
                        poll = null;
                        if (pollDatabaseReference != null) {
                            pollDatabaseReference.removeEventListener(pollEventListener);
                        }

                        // The event's pollUrl is passed as the poll key, as agenda.pollKey is in
                        // the agenda path.
                        pollDatabaseReference = Poll.queryByKey(contentDatabaseReference, event.pollUrl, pollEventListener);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is only printed, and no poll query is started.
                PrintException.print(getActivity(), e);
            }
        }
    }

    @Override
    public void onStop() {
        // The agenda, poll and options listeners are detached when the fragment is no longer visible.
        if (agendaDatabaseReference != null) {
            agendaDatabaseReference.removeEventListener(agendaEventListener);
        }

        if (pollDatabaseReference != null) {
            pollDatabaseReference.removeEventListener(pollEventListener);
        }

        if (optionsDatabaseReference != null) {
            optionsDatabaseReference.removeEventListener(optionEventListener);
        }

        super.onStop();
    }

    private void submitVote() {
        if (selectedOptionId == null) {
            return;
        }

        // The analytics item name joins the event code and poll id with an underscore, so code
        // "ABC" and poll "p1" give "ABC_p1"; the part after the underscore is empty while poll is
        // null.
        AnalyticsUtils.sendEvent("answer_poll", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + ((poll != null) ? poll.id : ""));

        // Showing progress and disabling submit keeps a second tap from starting another
        // transaction while this one runs.
        UIUtils.showProgress(true, progress, formView);
        btnSubmit.setEnabled(false);

        // selectedOptionId is set only by onItemClicked; without a tapped option nothing is sent.
        DatabaseReference ref = pollDatabaseReference.child("options").child(selectedOptionId);

        // Firebase may call doTransaction several times, the first time possibly with a null
        // cached value; returning success unchanged lets it retry with the server's data.
        ref.runTransaction(new Transaction.Handler() {
            @Override
            public Transaction.Result doTransaction(MutableData mutableData) {
                PollOption option = mutableData.getValue(PollOption.class);

                if (option == null) {
                    return Transaction.success(mutableData);
                }

                if (option.responses == null) {
                    option.responses = new HashMap<>();
                }

                // Count a vote only once per user
                if (!option.responses.containsKey(getFirebaseUserId())) {
                    // The count and the user's responses entry are written in one value, so a
                    // retry cannot store one without the other.
                    option.responseCount = option.responseCount + 1;
                    option.responses.put(getFirebaseUserId(), true);

                    mutableData.setValue(option);
                    return Transaction.success(mutableData);
                }
                // An abort reaches onComplete with b false, so an existing vote shows the same
                // failure toast as an error.
                return Transaction.abort();
            }

            @Override
            public void onComplete(DatabaseError databaseError, boolean b, DataSnapshot dataSnapshot) {
                if (!isAdded()) {
                    return;
                }

                UIUtils.hideProgress(progress, formView);

                // b is true only when the transaction committed; re-attaching the options listener
                // then shows totals, and it hides submit once it finds the user's id.
                if (b) {
                    if (optionsDatabaseReference != null) {
                        optionsDatabaseReference.removeEventListener(optionEventListener);
                    }
                    optionsDatabaseReference = PollOption.query(pollDatabaseReference, optionEventListener);
                } else {
                    Toast.makeText(context, getString(R.string.fail_send_poll), Toast.LENGTH_SHORT).show();
                    // Submit is enabled again so the user can retry after a failure or abort.
                    btnSubmit.setEnabled(true);
                }
            }
        });
    }

    /**
     * The flags are independent; the callers pass (true, false) to show the form and (false, true)
     * to show the empty view.
     */
    private void setContainerVisibility(boolean isContainer, boolean isEmpty) {
        formView.setVisibility(isContainer ? View.VISIBLE : View.GONE);
        emptyView.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onItemClicked(PollOption option) {
        // A null option keeps the previous selection, but submit is still enabled.
        if (option != null) {
            selectedOptionId = option.id;
        }

        // Tapping any option turns submit back on, which also undoes the disable from a failed or
        // aborted vote.
        if (!btnSubmit.isEnabled()) {
                btnSubmit.setEnabled(true);
        }

    }
}
