/*
 * Lets a signed-in user join an event by typing a six-character code into six one-character boxes,
 * or by tapping a code saved in an earlier session. Every text change rebuilds inputCode from the
 * boxes. When the total length grows, send moves focus forward and, once all six boxes hold text
 * and Utils.isCodeValid accepts the code, queries the realtime database path "GANAPP/<code>" with
 * eventValueListener. A found event is recorded for the Firebase user, in preferences and in the
 * local ContentManager, and the user then moves on to contact entry or home. A missing node, a
 * null mapping or a cancelled query hides progress, shows an error toast and empties the boxes,
 * while onKey handles backspace across boxes.
 */
package com.mellavo.eesy.authentication;

import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Stub;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.data.model.UserEvent;
import com.mellavo.eesy.database.ContentManager;
import com.mellavo.eesy.ui.AuthInputWatcher;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.eesylib.util.Utils;

/**
 * This fragment is itself the listener for the six boxes' text and key events, the form-container
 * click and list taps, so these callbacks share state only through inputCode and the box contents.
 */
public class CodeListFragment extends BaseAuthFragment implements
        AuthInputWatcher.InputWatcherCallback,
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        TextWatcher,
        View.OnKeyListener {

    /**
     * Holds the code as it was at the last rebuild, and onTextChanged compares its length against
     * the new total to tell typing from deleting. It starts empty, so the first typed character
     * counts as growth. onItemClick also sets it directly before a lookup.
     */
    private String                          inputCode = "";
    /**
     * Boxes for characters one to six, in order. They are always read and joined in this order, so
     * the order defines the code.
     */
    private EditText                        char1;
    private EditText                        char2;
    private EditText                        char3;
    private EditText                        char4;
    private EditText                        char5;
    private EditText                        char6;

    /**
     * Heading above the saved-code list. It is visible only when the local store returned at least
     * one row.
     */
    private LinearLayout                    listLabelLayout;
    private ListView                        listView;
    /**
     * Reference returned by Event.query for the latest lookup, kept so onStop can detach
     * eventValueListener. It stays null until the first lookup starts.
     */
    private DatabaseReference               eventDatabaseReference;
    /**
     * Code passed to the latest lookup, kept apart from inputCode so later typing cannot change it
     * before the answer arrives.
     */
    private String                          queriedEventCode;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Without this flag onCreateOptionsMenu is never called, and the settings item that leads
        // to the logout prompt would not appear.
        setHasOptionsMenu(true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.container_code_list, container, false);

        setupCustomActionBar(view, getActivity().getResources().getColor(R.color.appDefaultColor), false, getString(R.string.navigation_myprofile));

        // Zero for both animations removes the activity transition animation while this screen
        // appears.
        getActivity().overridePendingTransition(0, 0);

        View snsContainer =                             view.findViewById(R.id.container_sns);

        // The social sign-in container stays visible only when preferences record a social-network
        // login.
        if(!PreferencesWrapper.isSnsLogin(getActivity())) {

            snsContainer.setVisibility(View.GONE);

        }

        // These inherited fields are the pair that UIUtils.showProgress and hideProgress swap
        // between the spinner and the form.
        progressView =                                  view.findViewById(R.id.progress);
        formContainer =                                 view.findViewById(R.id.container_form);

        TextView welcomeUserText =                      (TextView) view.findViewById(R.id.codeListWelcomeUserText);
        char1 =                                         (EditText) view.findViewById(R.id.codeInputChar1);
        char2 =                                         (EditText) view.findViewById(R.id.codeInputChar2);
        char3 =                                         (EditText) view.findViewById(R.id.codeInputChar3);
        char4 =                                         (EditText) view.findViewById(R.id.codeInputChar4);
        char5 =                                         (EditText) view.findViewById(R.id.codeInputChar5);
        char6 =                                         (EditText) view.findViewById(R.id.codeInputChar6);

        listLabelLayout =                               (LinearLayout) view.findViewById(R.id.codeListLabelLayout);
        listView =                                      (ListView) view.findViewById(R.id.codeListView);

        // A click on the form background goes to onClick, which only hides the keyboard for this
        // id.
        formContainer.setOnClickListener(this);

        // All six boxes share one TextWatcher. Any edit therefore lands in onTextChanged, which
        // re-reads every box instead of relying on the changed sequence alone.
        char1.addTextChangedListener(this);
        char2.addTextChangedListener(this);
        char3.addTextChangedListener(this);
        char4.addTextChangedListener(this);
        char5.addTextChangedListener(this);
        char6.addTextChangedListener(this);

        // The key listener sees backspace presses that change no text, such as one in an already
        // empty box, which the TextWatcher never reports.
        char1.setOnKeyListener(this);
        char2.setOnKeyListener(this);
        char3.setOnKeyListener(this);
        char4.setOnKeyListener(this);
        char5.setOnKeyListener(this);
        char6.setOnKeyListener(this);

        // When no ContentManager is open, the cursor stays null and the adapter reports zero rows.
        ContentManager contentManager =                 ((MainApp)getActivity().getApplication()).openContentManager();
        Cursor userEventCursor =                        null;

        if(contentManager != null) {

            userEventCursor =                           contentManager.selectAllUserEvents();

        }

        CodeListAdapter codeListAdapter =               new CodeListAdapter(getActivity(), userEventCursor);

        listView.setAdapter(codeListAdapter);
        listView.setOnItemClickListener(this);

        // A null cursor or an empty result hides the list heading, so only the code boxes show.
        if(userEventCursor != null && userEventCursor.getCount() > 0) {

            listLabelLayout.setVisibility(View.VISIBLE);

        } else {

            listLabelLayout.setVisibility(View.GONE);

        }

        User user =                                     null;

        // The greeting uses the first stored User. With no realm or no user, the welcome text
        // keeps its layout default.
        if(userRealm != null) {

            user =                                      userRealm.where(User.class).findFirst();

        }

        if(user != null) {

            String userFirstName =                      user.getFirstName();

            welcomeUserText.setText(userFirstName + "!");

        }

        return view;

    }

    @Override
    public void onStart() {

        super.onStart();
        validateForm();

    }

    @Override
    public void onStop() {

        // Detaching here stops a late database answer from reaching this fragment after it leaves
        // the screen. If no lookup has started, the reference is null and nothing is removed.
        if(eventDatabaseReference != null) {

            eventDatabaseReference.removeEventListener(eventValueListener);

        }

        super.onStop();

    }

    @Override
    public void onDestroyView() {

        super.onDestroyView();
        if(listView != null && listView.getAdapter() instanceof CodeListAdapter) {

            Cursor listCursor =                         ((CodeListAdapter) listView.getAdapter()).cursor;

            if(listCursor != null) {

                listCursor.close();

            }

        }
        // The keyboard is hidden on teardown so it does not stay open over the next screen.
        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

    }

    /**
     * Adds the menu whose action_setting item onOptionsItemSelected turns into the logout
     * confirmation.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_code_list, menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id =                                        item.getItemId();

        // The settings item opens the logout confirmation rather than a settings screen. Returning
        // true marks the selection as handled.
        if(id == R.id.action_setting) {

            showLogoutNotice(getActivity());
            return true;

        }

        return super.onOptionsItemSelected(item);

    }

    /**
     * Runs when the typed length did not grow. It rebuilds inputCode, then focuses box N for each
     * adjacent pair where box N has text and box N+1 is empty. Pairs are checked from 1-2 to 5-6,
     * so the last match wins. Example: with boxes A,B,"","","","" only the 2-3 pair matches, and
     * char2 gets focus.
     */
    private void focusOnPreviousCharacter() {

        String character1 =                             char1.getEditableText().toString().trim();
        String character2 =                             char2.getEditableText().toString().trim();
        String character3 =                             char3.getEditableText().toString().trim();
        String character4 =                             char4.getEditableText().toString().trim();
        String character5 =                             char5.getEditableText().toString().trim();
        String character6 =                             char6.getEditableText().toString().trim();

        // Joining the trimmed boxes gives a code whose length equals the number of non-blank
        // boxes, the same total onTextChanged sums. This keeps the two lengths comparable.
        inputCode =                                     (character1 + character2
                + character3 + character4
                + character5 + character6).trim();

        DebugLog.w(this, "focusOnPreviousCharacter" +
            " inputCode:" + (inputCode != null ? inputCode : "NULL") +
            "|character1:" + character1 +
            "|character2:" + character2 +
            "|character3:" + character3 +
            "|character4:" + character4 +
            "|character5:" + character5 +
            "|character6:" + character6 +
        "***");

        if(character1 != null && character1.length() > 0 &&
                character2 != null && character2.length() == 0 ) {

            char1.requestFocus();

        }

        if(character2 != null && character2.length() > 0 &&
                character3 != null && character3.length() == 0 ) {

            char2.requestFocus();

        }

        if(character3 != null && character3.length() > 0 &&
                character4 != null && character4.length() == 0 ) {

            char3.requestFocus();

        }

        if(character4 != null && character4.length() > 0 &&
                character5 != null && character5.length() == 0 ) {

            char4.requestFocus();

        }

        if(character5 != null && character5.length() > 0 &&
                character6 != null && character6.length() == 0 ) {

            char5.requestFocus();

        }

    }

    /**
     * Called when the typed length grew. It rebuilds inputCode and moves focus to the next empty
     * box, and it starts a lookup only when all six boxes hold text. When offline it returns at
     * once after a network toast, leaving focus and inputCode unchanged.
     */
    private void send() {

        if(!DeviceUtils.isOnline(context)) {

            Toast.makeText(context, getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
            return;

        }

        String character1 =                             char1.getEditableText().toString().trim();
        String character2 =                             char2.getEditableText().toString().trim();
        String character3 =                             char3.getEditableText().toString().trim();
        String character4 =                             char4.getEditableText().toString().trim();
        String character5 =                             char5.getEditableText().toString().trim();
        String character6 =                             char6.getEditableText().toString().trim();

        inputCode =                                     (character1 + character2
                + character3 + character4
                + character5 + character6).trim();

        DebugLog.w(this, "send" +
                " inputCode:" + (inputCode != null ? inputCode : "NULL") +
                "|character1:" + character1 +
                "|character2:" + character2 +
                "|character3:" + character3 +
                "|character4:" + character4 +
                "|character5:" + character5 +
                "|character6:" + character6 +
        "***");

        // Focus moves to box N+1 for each pair where box N has text and box N+1 is empty. Example:
        // with boxes A,B,C,"","","" the 3-4 pair matches, so char4 gets focus, ready for the
        // fourth character.
        if(character1 != null && character1.length() > 0 &&
                character2 != null && character2.length() == 0 ) {

            char2.requestFocus();

        }

        if(character2 != null && character2.length() > 0 &&
                character3 != null && character3.length() == 0 ) {

            char3.requestFocus();

        }

        if(character3 != null && character3.length() > 0 &&
                character4 != null && character4.length() == 0 ) {

            char4.requestFocus();

        }

        if(character4 != null && character4.length() > 0 &&
                character5 != null && character5.length() == 0 ) {

            char5.requestFocus();

        }

        if(character5 != null && character5.length() > 0 &&
                character6 != null && character6.length() == 0 ) {

            char6.requestFocus();

        }

        // Only a complete set of six filled boxes goes further. A partial code stops after the
        // focus change above.
        if(character1 != null && character1.length() > 0 &&
                character2 != null && character2.length() > 0 &&
                character3 != null && character3.length() > 0 &&
                character4 != null && character4.length() > 0 &&
                character5 != null && character5.length() > 0 &&
                character6 != null && character6.length() > 0 ) {

            // The spinner replaces the form and the keyboard closes before the asynchronous query
            // starts. The listener or the rejected-code branch below hides the spinner again.
            UIUtils.showProgress(true, progressView, formContainer);
            UIUtils.hideKeyboard(char1, getActivity());

            // Utils.isCodeValid decides whether the joined six characters are acceptable. Rejected
            // codes never reach the database.
            if(Utils.isCodeValid(inputCode)) {

                // The code becomes the child key under "GANAPP/", the same path later passed to
                // MainApp.setContentDatabaseReference once the event is accepted.
                DatabaseReference contentDatabaseReference =
                                                        FirebaseDatabase.getInstance().getReference("GANAPP/" + inputCode);
                // eventValueListener receives the answer. The returned reference is stored so
                // onStop can remove that listener.
                queriedEventCode =                      inputCode;
                eventDatabaseReference =                Event.query(contentDatabaseReference, eventValueListener);

            } else {

                Toast.makeText(context, getString(R.string.error_code_message), Toast.LENGTH_SHORT).show();
                // On a rejected code the typed characters stay in the boxes, unlike the
                // database-failure paths, which call clearViews.
                allowBackNav =                          true;
                UIUtils.hideProgress(progressView, formContainer);

            }

        }

    }

    /**
     * Empties all six boxes, focuses the first and reopens the keyboard. The watchers stay
     * attached, so each setText("") reaches onTextChanged. Because the total never exceeds
     * inputCode's length there, focusOnPreviousCharacter runs instead of send, and inputCode
     * shrinks step by step to empty.
     */
    private void clearViews() {

        DebugLog.w(this, "clearViews");

        char1.setText("");
        char2.setText("");
        char3.setText("");
        char4.setText("");
        char5.setText("");
        char6.setText("");

        char1.requestFocus();
        UIUtils.showSoftKeyboard(getActivity());

    }

    /**
     * Asks for confirmation before logging out. The context parameter shadows the inherited
     * context field, so the dialog and the preference clearing use the context passed in.
     */
    private void showLogoutNotice(Context context) {

        AlertDialog.Builder builder =                   new AlertDialog.Builder(context);

        builder.setMessage(context.getString(R.string.confirm_logout))
            .setPositiveButton(context.getString(R.string.logout),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // On confirm, the analytics event is sent, stored event data is cleared,
                        // and Firebase sign-out starts. AppUtils.doPostLogout runs from the
                        // sign-out callback, not right after the sign-out call.
                        AnalyticsUtils.sendEvent("logout");
                        PreferencesWrapper.clearAllEventData(context);
                        authUtils.doFirebaseSignOut(getActivity(), new AuthUtils.OnSignOutListener() {
                            @Override
                            public void onPostLogout() {

                                AppUtils.doPostLogout(getActivity());

                            }
                        });

                    }
                })
            .setNegativeButton(context.getString(android.R.string.cancel),
                new DialogInterface.OnClickListener() {
                    // Cancel only closes the dialog, with no change to preferences or sign-in.
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.dismiss();

                    }
                }).show();

    }

    /**
     Listener for Event value
     **/

    private ValueEventListener                      eventValueListener =               new ValueEventListener() {
        // Receives the answer to a lookup started by send or onItemClick. Both set queriedEventCode
        // first, so it is taken as the queried code. There are three outcomes: a node that
        // maps to an Event joins the event; a node that maps to null, or no node at all, hides
        // progress, shows the invalid-code toast and clears the boxes.
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(CodeListFragment.this, "onDataChange" +
                    " dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString(): "NULL") +
            "***");

            // exists() is false when nothing is stored at "GANAPP/<code>", which is how an unknown
            // code is detected.
            if (dataSnapshot.exists()) {

                Event eventInfo =                                       dataSnapshot.getValue(Event.class);

                DebugLog.w(CodeListFragment.this, "onDataChange" +
                    " eventInfo:" + (eventInfo != null && eventInfo.name != null ? eventInfo.name : "NULL") +
                "***");

                if(eventInfo != null) {

                    // queriedEventCode was recorded when the lookup started, and it is
                    // stored as the joined event's code.
                    String eventCode =                                  queriedEventCode;
                    String eventName =                                  eventInfo.name;
                    String eventStartDate =                             eventInfo.startDate;
                    String eventEndDate =                               eventInfo.endDate;
                    Stub eventStub =                                    eventInfo.stub;

                    // Only the code, name and two date strings go into the UserEvent. The stub is
                    // written separately once the user-event write completes.
                    UserEvent userEvent =                               new UserEvent(eventCode, eventName, eventStartDate, eventEndDate);

                    // With no signed-in Firebase user, nothing is written under a user record, but
                    // the preference, local-store and navigation steps below still run.
                    String firebaseUserId  =                            (authUtils.getCurrentUser() != null ? authUtils.getCurrentUser().getUid() : null);

                    DebugLog.w(CodeListFragment.this, "eventOutput" +
                            " firebaseUserId:" + (firebaseUserId != null ? firebaseUserId : "NULL") +
                            "|userEvent:" + userEvent.printObject() +
                    "***");

                    if(firebaseUserId != null) {

                        // The write under the user's record is asynchronous, and the steps after
                        // this block run at once without waiting for its completion callback.
                        User.addUserEvent(firebaseUserId, userEvent, new DatabaseReference.CompletionListener() {
                            @Override
                            public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                                DebugLog.w(CodeListFragment.this, "onComplete" +
                                    " databaseReference:" + (databaseReference != null ? databaseReference.getKey() : "NULL") +
                                    "|databaseError:" + (databaseError != null ? databaseError.getMessage() : "NULL") +
                                "***");

                                // A stub is saved only when it exists and
                                // FormatUtility.isValidTrim accepts its label. It then goes to
                                // preferences and to a "stub" child under the reference this
                                // completion callback reports.
                                if(eventStub != null && FormatUtility.isValidTrim(eventStub.label)) {

                                    PreferencesWrapper.setStub(getActivity(), eventStub);
                                    DatabaseReference userStubPath =            databaseReference.child("stub");

                                    DebugLog.w(CodeListFragment.this, "onComplete" +
                                        " userStubPath:" + userStubPath.getPath() +
                                    "***");

                                    // setValue can throw DatabaseException for a value it cannot
                                    // convert. The exception is logged, and it does not reach the
                                    // join steps, which have already run.
                                    try {

                                        userStubPath.setValue(eventStub, new DatabaseReference.CompletionListener() {
                                            @Override
                                            public void onComplete(@Nullable DatabaseError databaseError, @NonNull DatabaseReference databaseReference) {

                                                DebugLog.w(CodeListFragment.this, "onComplete" +
                                                        " databaseReference:" + (databaseReference != null ? databaseReference.getKey() : "NULL") +
                                                        "|databaseError:" + (databaseError != null ? databaseError.getMessage() : "NULL") +
                                                "***");

                                            }
                                        });

                                    } catch(DatabaseException e) {

                                        PrintException.print(CodeListFragment.this, e);

                                    }

                                }

                            }
                        });

                    }

                    // The boolean from setEventCode gates everything below. When it is false, none
                    // of the analytics, local-store or navigation steps run.
                    boolean isValid =                                       PreferencesWrapper.setEventCode(getActivity(), eventCode);

                    if(isValid) {

                        AnalyticsUtils.sendEvent("login_event", "item_name", eventCode);

                        // Stores the joined event through ContentManager using eventInfo's
                        // getStartDate and getEndDate, not the raw startDate and endDate strings
                        // placed in the UserEvent. The step is skipped when no ContentManager is
                        // open.
                        ContentManager contentManager =                     ((MainApp)getActivity().getApplication()).openContentManager();

                        if(contentManager != null) {

                            contentManager.insertUserEvent(getActivity(), eventCode, eventName, eventInfo.getStartDate(), eventInfo.getEndDate());

                        }

                        // Later content reads are pointed at the same "GANAPP/<code>" path that
                        // was just queried.
                        MainApp.setContentDatabaseReference("GANAPP/" + eventCode);

                        // When the first-contact-details preference is false, the user goes to the
                        // contact entry screen. Otherwise the user goes straight home.
                        if(!PreferencesWrapper.getFirstContactDetails(getActivity())) {

                            EnterContactFragment.createNewFragment(getFragmentManager());

                        } else {

                            AppUtils.launchHome(getActivity());

                        }

                    }

                } else {

                    // A node that exists but maps to a null Event is handled exactly like a
                    // missing code.
                    UIUtils.hideProgress(progressView, formContainer);
                    Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();

                    clearViews();

                }

            } else {

                UIUtils.hideProgress(progressView, formContainer);
                Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();

                clearViews();

            }

        }

        // A cancelled or refused query is reported to the user as an invalid code. It uses the
        // same hide-progress, toast and clear steps as a missing node.
        @Override
        public void onCancelled(DatabaseError databaseError) {

            DebugLog.w(CodeListFragment.this, "onCancelled" +
                    " databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") +
            "***");

            UIUtils.hideProgress(progressView, formContainer);
            Toast.makeText(getActivity(), R.string.error_invalid_code, Toast.LENGTH_LONG).show();

            clearViews();

        }

    };

    @Override
    public void validateForm() {

    }

    /**
     * Every click first hides the keyboard. A tap on the form container does nothing more, so it
     * just dismisses the keyboard, while other views fall through to BaseAuthFragment's onClick.
     */
    @Override
    public void onClick(View v) {

        UIUtils.hideKeyboard(getActivity().getCurrentFocus(), context);

        switch(v.getId()) {

            case R.id.container_form:
                break;

            default:
                super.onClick(v);

        }

    }

    /**
     * Reuses a saved code. The row id supplied by the adapter (the cursor's _id) selects one
     * stored row, whose user_event_code is checked and queried the same way as a typed code, with
     * the boxes left empty. A null ContentManager, an empty result or a rejected code does
     * nothing, and this path never shows the spinner.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        ContentManager contentManager =                 ((MainApp)getActivity().getApplication()).openContentManager();
        Cursor userEventCursor =                        null;

        if(contentManager != null) {

            userEventCursor =                           contentManager.selectUserEvent(id);

        }

        DebugLog.w(this, "onItemClick" +
                " id:" + id +
                "|position:" + position +
                "|cursorCount:" + (userEventCursor != null ? userEventCursor.getCount() : "NULL") +
        "***");

        if(userEventCursor != null && userEventCursor.getCount() > 0) {

            // A freshly returned cursor sits before its first row, so it must be moved before
            // getString can read.
            userEventCursor.moveToFirst();

            String eventCode =                                  userEventCursor.getString(userEventCursor.getColumnIndex("user_event_code"));

            DebugLog.w(this, "onItemClick" +
                    " eventCode:" + (eventCode != null ? eventCode : "NULL") +
            "***");

            if(Utils.isCodeValid(eventCode)) {

                // queriedEventCode must be set before the query, because eventValueListener reads
                // it as the code to save.
                inputCode =                                     eventCode;
                queriedEventCode =                              eventCode;

                DatabaseReference contentDatabaseReference =
                                                        FirebaseDatabase.getInstance().getReference("GANAPP/" + eventCode);
                eventDatabaseReference =                Event.query(contentDatabaseReference, eventValueListener);

            }

        }

        if(userEventCursor != null) {

            userEventCursor.close();

        }

    }

    @Override
    public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

    }

    /**
     * Typing and deleting are told apart by total length, not by which box changed. newCount is
     * the sum of trimmed box lengths, compared with inputCode from the last rebuild. Example:
     * inputCode "AB" and C typed into box 3 gives 3 > 2, so send runs and inputCode becomes "ABC".
     * Clearing box 3 then gives 2, not above 3, so focusOnPreviousCharacter runs.
     */
    @Override
    public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

        String character1 =                             char1.getEditableText().toString().trim();
        String character2 =                             char2.getEditableText().toString().trim();
        String character3 =                             char3.getEditableText().toString().trim();
        String character4 =                             char4.getEditableText().toString().trim();
        String character5 =                             char5.getEditableText().toString().trim();
        String character6 =                             char6.getEditableText().toString().trim();

        int newCount =                                  character1.length() + character2.length() + character3.length()
                                                            + character4.length() + character5.length() + character6.length();

        DebugLog.w(this, "onTextChanged" +
                " charSequence:" + (charSequence != null ? charSequence : "NULL") +
                "|newCount:" + newCount +
                "|inputCodeLength:" + inputCode.length() +
        "***");

        // Equal totals, as when one character replaces another, also take the else branch, so send
        // is not called for them.
        if(newCount > inputCode.length()) {

            send();

        } else {

            focusOnPreviousCharacter();

        }

    }

    @Override
    public void afterTextChanged(Editable editable) {

    }

    /**
     * Backspace in an empty box N whose left neighbour holds text clears box N-1 and focuses it,
     * so one press deletes across boxes. Only the key-down of KEYCODE_DEL is handled. Returning
     * false still lets the box process the key normally.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        DebugLog.w(this, "onKey" +
            " keyCode:" + keyCode +
            "|KeyEvent.KEYCODE_DEL:" + KeyEvent.KEYCODE_DEL +
            "|eventAction:" + event.getAction() +
            "|KeyEvent.ACTION_DOWN:" + KeyEvent.ACTION_DOWN +
        "***");

        if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {

            // The watchers are detached so the setText calls below do not re-enter onTextChanged
            // and start focus or send logic mid-edit. They are reattached at the end of this
            // branch.
            char1.removeTextChangedListener(this);
            char2.removeTextChangedListener(this);
            char3.removeTextChangedListener(this);
            char4.removeTextChangedListener(this);
            char5.removeTextChangedListener(this);
            char6.removeTextChangedListener(this);

            int viewId =                                v.getId();

            String character1 =                         char1.getEditableText().toString().trim();
            String character2 =                         char2.getEditableText().toString().trim();
            String character3 =                         char3.getEditableText().toString().trim();
            String character4 =                         char4.getEditableText().toString().trim();
            String character5 =                         char5.getEditableText().toString().trim();
            String character6 =                         char6.getEditableText().toString().trim();

            DebugLog.w(this, "onKey" +
                    " viewId:" + viewId +
                    "|inputCode:" + (inputCode != null ? inputCode : "NULL") +
                    "|character1:" + character1 +
                    "|character2:" + character2 +
                    "|character3:" + character3 +
                    "|character4:" + character4 +
                    "|character5:" + character5 +
                    "|character6:" + character6 +
            "***");

            // Each check also requires the press to come from box N+1, so backspace in box 3
            // affects only box 2. The strings were captured before any clearing, so one press
            // clears at most one box. Example: boxes A,B,"","","","" and backspace in char3 match
            // the 2-3 check, so char2 is emptied and focused.
            if(character1 != null && character1.length() > 0 &&
                    character2 != null && character2.length() == 0 && viewId == R.id.codeInputChar2) {

                char1.setText("");
                char1.requestFocus();

            }

            if(character2 != null && character2.length() > 0 &&
                    character3 != null && character3.length() == 0 && viewId == R.id.codeInputChar3) {

                char2.setText("");
                char2.requestFocus();

            }

            if(character3 != null && character3.length() > 0 &&
                    character4 != null && character4.length() == 0 && viewId == R.id.codeInputChar4) {

                char3.setText("");
                char3.requestFocus();

            }

            if(character4 != null && character4.length() > 0 &&
                    character5 != null && character5.length() == 0 && viewId == R.id.codeInputChar5) {

                char4.setText("");
                char4.requestFocus();

            }

            if(character5 != null && character5.length() > 0 &&
                    character6 != null && character6.length() == 0 && viewId == R.id.codeInputChar6) {

                char5.setText("");
                char5.requestFocus();

            }

            // The boxes are re-read after clearing so inputCode matches their new contents. The
            // next onTextChanged then compares against the shortened code.
            character1 =                                char1.getEditableText().toString().trim();
            character2 =                                char2.getEditableText().toString().trim();
            character3 =                                char3.getEditableText().toString().trim();
            character4 =                                char4.getEditableText().toString().trim();
            character5 =                                char5.getEditableText().toString().trim();
            character6 =                                char6.getEditableText().toString().trim();

            inputCode =                                 (character1 + character2
                    + character3 + character4
                    + character5 + character6).trim();

            char1.addTextChangedListener(this);
            char2.addTextChangedListener(this);
            char3.addTextChangedListener(this);
            char4.addTextChangedListener(this);
            char5.addTextChangedListener(this);
            char6.addTextChangedListener(this);

        }

        return false;

    }

    /**
     * Feeds the saved-code list from the cursor given at construction. It reads by column name, so
     * the cursor needs _id, user_event_name and user_event_start_time columns.
     */
    private class CodeListAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private Cursor cursor;

        public CodeListAdapter(Context context, Cursor cursor) {

            inflater =                                  LayoutInflater.from(context);
            this.cursor =                               cursor;

        }

        public void setData(Cursor cursor) {

            this.cursor =                               cursor;

        }

        @Override
        public int getCount() {

            // A null cursor gives an empty list instead of an error.
            return cursor == null ? 0 : cursor.getCount();

        }

        @Override
        public String getItem(int position) {

            if (cursor == null) {

                return null;

            }

            // The cursor is shared by getItem, getItemId and bind. Each repositions it before
            // reading, so none depends on where another left it.
            cursor.moveToPosition(position);

            return cursor.getString(cursor.getColumnIndex("user_event_name"));

        }

        @Override
        public long getItemId(int position) {

            // Returns the row's _id rather than its position, so onItemClick can fetch the same
            // stored row with selectUserEvent. With no cursor it returns -1.
            if (cursor == null) {

                return -1;

            }

            cursor.moveToPosition(position);

            return cursor.getLong(cursor.getColumnIndex("_id"));

        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder viewHolder;

            // convertView is reused when the list supplies one, taking the ViewHolder from its
            // tag, so findViewById runs only once per inflated row.
            if (convertView == null) {

                convertView =                           inflater.inflate(R.layout.item_code_list, null);
                viewHolder =                            new ViewHolder(convertView);
                convertView.setTag(viewHolder);

            } else {

                viewHolder =                            (ViewHolder) convertView.getTag();

            }

            viewHolder.bind(position);

            return convertView;

        }

        private class ViewHolder {

            private TextView eventDate;
            private TextView eventMonth;
            private TextView eventName;

            /**
             * Looks up the three row text views once, so bind can fill them for any position.
             */
            public ViewHolder(View view) {

                this.eventDate =                        (TextView) view.findViewById(R.id.codeListItemDate);
                this.eventMonth =                       (TextView) view.findViewById(R.id.codeListItemMonth);
                this.eventName =                        (TextView) view.findViewById(R.id.codeListItemEventName);

            }

            /**
             * Fills one row with the day of month ("dd") and short month ("MMM") formatted from
             * the stored start time in milliseconds, plus the event name. Null strings become
             * empty text, so a reused row never keeps its old values. Positions at or beyond
             * getCount leave the row untouched.
             */
            public void bind(int position) {

                if(cursor != null && position < getCount()) {

                    cursor.moveToPosition(position);

                    long eventStartDateInMillis =       cursor.getLong(cursor.getColumnIndex("user_event_start_time"));

                    String eventDateString =            TimeUtils.getFormattedDate(eventStartDateInMillis, "dd");
                    String eventMonthString =           TimeUtils.getFormattedDate(eventStartDateInMillis, "MMM");
                    String eventNameString =            cursor.getString(cursor.getColumnIndex("user_event_name"));

                    eventDate.setText(eventDateString != null ? eventDateString : "");
                    eventMonth.setText(eventMonthString != null ? eventMonthString : "");
                    eventName.setText(eventNameString != null ? eventNameString : "");

                }

            }

        }

    }

}
