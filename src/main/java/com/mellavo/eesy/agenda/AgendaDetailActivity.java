/*
 * Shows one agenda session, found by the ID in the launching intent. While the screen is resumed
 * it listens to two Firebase database queries: one for the agenda record and one for questions
 * keyed by the agenda ID. Each callback updates the shared fields and calls updateUI, which
 * rebuilds the header, time, venue, description, action buttons and a list of experts grouped by
 * role. Realm holds the local bookmarks (MyAgenda), the session ratings and the signed-in user.
 * The bookmark menu item either opens the system calendar insert screen or asks to remove the
 * local bookmark and posts that change to the event's form URL.
 */
package com.mellavo.eesy.agenda;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.DataTaskCallback;
import com.mellavo.eesy.data.PostDataTask;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.data.model.Question;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.expert.ExpertProfileActivity;
import com.mellavo.eesy.feedback.AskQuestionActivity;
import com.mellavo.eesy.feedback.PollActivity;
import com.mellavo.eesy.feedback.RateDialog;
import com.mellavo.eesy.feedback.RateExpertDialog;
import com.mellavo.eesy.feedback.RateSessionDialog;
import com.mellavo.eesy.map.MapActivity;
import com.mellavo.eesy.questions.QuestionsListActivity;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.Realm;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * Acts as click listener for the detail views, as the rating dialogs' result listener, and as the
 * expert row listener handed to each AgendaExpertSection.
 */
public class AgendaDetailActivity extends FirebaseActivity implements View.OnClickListener,
        RateDialog.OnRateActionListener, ListAction.OnExpertItemListener {
    /**
     * Key for both database queries, for the local rating lookup and for the questions screen.
     */
    private String agendaId;
    private AppBarLayout appBarLayout;
    private TextView tvLabel, tvSublabel, tvTime, tvVenue, tvDesc, tvOngoing, tvQuestions, tvRateSession, tvPoll,
            tvUnreadQuestionsCount;
    private ImageView ivHeader;
    private View containerTime;
    private RelativeLayout questionsLayout, unreadQuestionsCircle;
    /**
     * Latest parsed agenda snapshot. It stays null until the first agenda callback, so updateUI,
     * the menu handlers and onClick all check it before use.
     */
    private Agenda agenda;

    /**
     * Holds only the questions whose speaker ID matches the signed-in user's. It is null until the
     * first questions snapshot and is replaced as a whole on each later one.
     */
    private ArrayList<Question> questionsList;

    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private DatabaseReference agendaDatabaseReference, questionsDatabaseReference;
    private MenuItem menuItem;
    /**
     * Kept so updateUI can detach the previous listener before attaching a new one; updateUI runs
     * on every agenda and questions update, so without this the listeners would pile up.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    /**
     * isBookmarkAllowed is read once in onCreate. isBookmarked is true when a MyAgenda row with
     * the agenda's ID exists; it is recomputed on each agenda snapshot and flipped by the add and
     * remove paths.
     */
    private boolean isBookmarkAllowed, isBookmarked;
    /**
     * Local rating for this session, looked up once in onCreate; null means no stored rating.
     */
    private RatingAgenda ratingAgenda;
    /**
     * Filled from the signed-in user in onResume. While speakerId is null the questions listener
     * keeps no questions.
     */
    private String speakerId, speakerName;

    /**
     * Parses each agenda snapshot, restores the unread count and bookmark state, then refreshes
     * the screen; if the record does not exist the screen shows an error and closes.
     */
    private ValueEventListener agendaValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                agenda = Agenda.parse(dataSnapshot);
                // The unread count is not part of the agenda snapshot, so it is rebuilt from the
                // last questions list, if any has arrived.
                long lastTimestamp = PreferencesWrapper.getTimestamp(AgendaDetailActivity.this);
                // Questions may arrive before the agenda, when the questions listener cannot count
                // because agenda is null. Example: stored timestamp 1000 and questions for this
                // agenda at 900, 1200 and 1500 add 2 to the parsed count.
                if (questionsList != null) {
                    for (Question question : questionsList) {
                        if (question.getTimestamp() > lastTimestamp && agenda.id != null && question.getAgendaId() != null
                                && agenda.id.contentEquals(question.getAgendaId())) agenda.unreadQuestionsCount++;
                    }
                }
                // Counting the matching Realm rows decides the bookmark icon, which is applied
                // through invalidateOptionsMenu in updateUI.
                isBookmarked = defaultRealm.where(MyAgenda.class).equalTo("id", agenda.id).count() > 0;
                updateUI();
            } else {
                Toast.makeText(AgendaDetailActivity.this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public boolean listenToEvent() {
        return true;
    }

    /**
     * With no event, or an event with an empty header URL, an empty URL goes to the image helper
     * along with the default banner resource.
     */
    @Override
    public void eventOutput(Event event) {
        String headerUrl = "";
        if (event != null && !TextUtils.isEmpty(event.headerUrl)) {
            headerUrl = event.headerUrl;
        }
        AppUtils.applyImageCache(this, headerUrl, ivHeader, R.drawable.default_header_banner);
    }

    /**
     * Binds the views and sets up the expert list, but starts no queries; those are attached in
     * onResume so they pair with the removal in onPause.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_agenda);
        setupActionBar(true, "");

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        tvLabel = (TextView) findViewById(R.id.tv_title);
        tvSublabel = (TextView) findViewById(R.id.tv_track);
        tvLabel.setTextColor(getResources().getColor(R.color.collapsingToolbarTitleColor));
        tvSublabel.setTextColor(getResources().getColor(R.color.collapsingToolbarSubtitleColor));
        ivHeader = (ImageView) findViewById(R.id.backdrop);
        containerTime = findViewById(R.id.container_time);
        tvOngoing = (TextView) findViewById(R.id.tv_ongoing);
        tvTime = (TextView) findViewById(R.id.tv_time);
        tvVenue = (TextView) findViewById(R.id.tv_room);
        tvPoll = (TextView) findViewById(R.id.tv_poll);
        tvRateSession = (TextView) findViewById(R.id.tv_rate_session);
        questionsLayout = (RelativeLayout) findViewById(R.id.questions_layout);
        unreadQuestionsCircle = (RelativeLayout) findViewById(R.id.agenda_detail_unread_questions_count_circle);
        tvUnreadQuestionsCount = (TextView) findViewById(R.id.tv_agenda_detail_unread_questions_count);
        tvQuestions = (TextView) findViewById(R.id.tv_questions);
        tvDesc = (TextView) findViewById(R.id.tv_detail);
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.primaryColor));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The list does no scrolling of its own: nested scrolling and layout manager scrolling are
        // off and auto-measure is on, so it sizes to all its rows inside the enclosing scrolling
        // layout.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        agendaId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
        isBookmarkAllowed = PreferencesWrapper.isBookmarkAllowed(this);

        // findFirst returns null when this session has no stored rating; updateUI reads that as
        // not rated.
        ratingAgenda = defaultRealm.where(RatingAgenda.class).equalTo("sessionId", agendaId).findFirst();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both listeners are attached again on every resume, and onPause removes them, so
        // callbacks only arrive while the screen is in the foreground.
        agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId, agendaValueListener);
        // The speaker ID is read from the user here; questionsValueListener compares each question
        // against it.
        User user = userRealm.where(User.class).findFirst();
        if (user != null) {
            speakerId = user.getSpeakerId();
            speakerName = user.getFullName();
            DebugLog.w(this,
                    "Agenda agendaId:" + (agendaId != null ? agendaId : "NULL") + "|speakerId:" + (speakerId != null ?
                    speakerId : "NULL") + "|speakerName:" + (speakerName != null ? speakerName : "NULL") + "***");
        }
        questionsDatabaseReference = Question.addListener(contentDatabaseReference, agendaId, questionsValueListener);
    }

    @Override
    protected void onPause() {
        // Null checks cover a pause before any reference was assigned.
        if (agendaDatabaseReference != null) agendaDatabaseReference.removeEventListener(agendaValueListener);
        if (questionsDatabaseReference != null) questionsDatabaseReference.removeEventListener(questionsValueListener);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * Rebuilds the whole screen from agenda, questionsList, ratingAgenda and the stored user. Both
     * listeners call it, so it must stay repeatable; it does nothing while agenda is null.
     */
    private void updateUI() {
        if (agenda != null) {
            // Makes onPrepareOptionsMenu run again so the bookmark icon follows the new agenda and
            // isBookmarked.
            invalidateOptionsMenu();
            tvLabel.setText(agenda.program);
            if (TextUtils.isEmpty(agenda.track)) {
                tvSublabel.setVisibility(View.GONE);
            } else {
                tvSublabel.setVisibility(View.VISIBLE);
                tvSublabel.setText(agenda.track);
            }

            if (offsetChangedListener != null) appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            // Moves the title into the toolbar only when the app bar is fully collapsed. The
            // scroll range is read on the first callback and cached. Example: with a range of 300,
            // the offset runs from 0 to -300; at -300 the sum is 0, so the header labels hide and
            // the program name becomes the toolbar title. Any other offset after that restores the
            // labels.
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                boolean isShown = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    if (scrollRange + verticalOffset == 0) {
                        if (!isShown) {
                            tvLabel.setVisibility(View.GONE);
                            tvSublabel.setVisibility(View.GONE);
                            setToolbarTitle(agenda.program);
                            isShown = true;
                        }
                    } else if (isShown) {
                        tvLabel.setVisibility(View.VISIBLE);
                        tvSublabel.setVisibility(View.VISIBLE);
                        setToolbarTitle(" "); //carefull there is a space between double quote
                        isShown = false;
                    }
                }
            });

            // An end time of -1 means there is none, so the start time is used for both. Example:
            // start 1000 and end -1 format as 1000 to 1000.
            long endTime = (agenda.getTimeEnd() == -1) ? agenda.getTimeStart() : agenda.getTimeEnd();
            tvTime.setText(TimeUtils.formatDate(this, agenda.getTimeStart(), endTime, 524313));
            // The ongoing check gets the raw end time, which may be -1, not the substituted
            // endTime above.
            if (TimeUtils.isSessionOnGoing(agenda.getTimeStart(), agenda.getTimeEnd())) {
                tvOngoing.setVisibility(View.VISIBLE);
                containerTime.setSelected(true);
            } else {
                tvOngoing.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(agenda.description)) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(agenda.description);
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            // Session type 1 hides the poll button; onPrepareOptionsMenu also hides the bookmark
            // item for that type.
            if (1 == agenda.sessionType) {
                tvPoll.setVisibility(View.GONE);
            } else {
                tvPoll.setVisibility(View.VISIBLE);
                tvPoll.setOnClickListener(this);
            }

            if (agenda.isRatable) {
                // The selected state shows whether a local rating exists for this session or it
                // was rated on this screen.
                boolean isRated = (ratingAgenda != null) || tvRateSession.isSelected();
                tvRateSession.setSelected(isRated);
                tvRateSession.setVisibility(View.VISIBLE);
                tvRateSession.setOnClickListener(this);
            } else {
                tvRateSession.setVisibility(View.GONE);
            }

            // The questions entry appears only when at least one question matched the user's
            // speaker ID.
            if (questionsList != null && questionsList.size() > 0) {
                questionsLayout.setVisibility(View.VISIBLE);
                tvQuestions.setOnClickListener(this);
            } else {
                questionsLayout.setVisibility(View.GONE);
            }

            if (agenda.unreadQuestionsCount > 0) {
                unreadQuestionsCircle.setVisibility(View.VISIBLE);
                tvUnreadQuestionsCount.setText(String.valueOf(agenda.unreadQuestionsCount));
            } else {
                unreadQuestionsCircle.setVisibility(View.GONE);
            }

            // The venue is shown whenever it has a name, but it is only clickable when it also has
            // a URL; the click opens the map by venue ID.
            if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
                tvVenue.setVisibility(View.VISIBLE);
                tvVenue.setText(agenda.venue.name);
                if (!TextUtils.isEmpty(agenda.venue.url)) {
                    tvVenue.setOnClickListener(this);
                }
            } else {
                tvVenue.setVisibility(View.GONE);
            }

            User user = userRealm.where(User.class).findFirst();
            // A local variable that shadows the field; it is read fresh from Realm for the expert
            // sections.
            String speakerId = null;
            if (user != null) {
                speakerId = user.getSpeakerId();
            }

            // Sections are rebuilt from scratch on each call. Experts are first counted per role
            // so each section label can be made plural. Example: two experts with role "Speaker"
            // give the label "Speakers", and one "Moderator" stays "Moderator".
            sectionedRecyclerViewAdapter.removeAllSections();
            if (agenda.expert != null && agenda.expert.size() > 0) {
                HashMap<String, Integer> roleLabelCounter = new HashMap<>();
                for (Expert expert : agenda.expert) {
                    String role = expert.role;
                    int count = (roleLabelCounter.get(role) != null) ? roleLabelCounter.get(role) : 0;
                    roleLabelCounter.put(role, ++count);
                }

                // Sorting before sections are built sets the order of sections, which are added in
                // the order each role first appears, and the order of experts within each section.
                Collections.sort(agenda.expert, new Expert.Sorter());

                for (Expert expert : agenda.expert) {
                    DebugLog.w(this, "Agenda expert isRatable:" + expert.isRatable + "|name:" + expert.name + "***");
                    // Sections are keyed by the raw role string, so a null result means this role
                    // has no section yet.
                    AgendaExpertSection agendaExpertSection = (AgendaExpertSection) sectionedRecyclerViewAdapter.getSection(expert.role);
                    if (agendaExpertSection == null) {
                        String role = expert.role;
                        int count = (roleLabelCounter.get(role) != null) ? roleLabelCounter.get(role) : 0;
                        String label = role + (count > 1 ? "s" : "");
                        agendaExpertSection = new AgendaExpertSection(label, agenda, speakerId, defaultRealm, this);
                        agendaExpertSection.updateDataList(expert);
                        sectionedRecyclerViewAdapter.addSection(expert.role, agendaExpertSection);
                    } else {
                        agendaExpertSection.updateDataList(expert);
                    }
                }
                sectionedRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds questionsList and the unread count from each questions snapshot. A snapshot that
     * does not exist changes nothing, and the previous list and count remain.
     */
    private ValueEventListener questionsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AgendaDetailActivity.this, "onDataChange questions dataSnapshot:" + (dataSnapshot != null ?
                    dataSnapshot.toString() : "NULL") + "|exists:" + dataSnapshot.exists() + "***");
            if (dataSnapshot.exists()) {
                // The count is reset before recounting so repeated snapshots do not add up.
                if (agenda != null) agenda.unreadQuestionsCount = 0;

                long lastTimestamp = PreferencesWrapper.getTimestamp(AgendaDetailActivity.this);
                questionsList = new ArrayList<>();
                for (DataSnapshot questionChildItem : dataSnapshot.getChildren()) {
                    Question questionItem = Question.parse(questionChildItem);
                    if (questionItem != null) {
                        DebugLog.w(AgendaDetailActivity.this, "onDataChange questionItem speakerId:" + questionItem
                                .getSpeakerId() + "|agendaId:" + questionItem.getAgendaId() + "|asker:" + questionItem
                                .getAsker() + "***");
                        // Only questions for the signed-in user's speaker ID are kept. Of those, a
                        // question counts as unread when its timestamp is later than the stored
                        // timestamp and its agenda ID matches the loaded agenda. Example: stored
                        // 1000, question at 1200 for this agenda: kept and counted; question at
                        // 800: kept, not counted.
                        if (speakerId != null && questionItem.getSpeakerId().contentEquals(speakerId)) {
                            questionsList.add(questionItem);
                            long timestamp = questionItem.getTimestamp();
                            if (timestamp > lastTimestamp) {
                                String questionAgendaId = questionItem.getAgendaId();
                                if (agenda != null && agenda.id != null && questionAgendaId != null && agenda.id
                                        .contentEquals(questionAgendaId)) agenda.unreadQuestionsCount++;
                            }
                        }
                    }
                }
                DebugLog.w(AgendaDetailActivity.this, "onDataChange questions questionsListSize:" + questionsList.size
                        () + "***");
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    /**
     * Hides the bookmark item until the agenda loads and for session type 1; otherwise the icon
     * shows a check when bookmarked and a plus when not. menuItem is assigned here, and
     * updateBookmarkStatus relies on that.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isBookmarkAllowed) {
            menuItem = menu.findItem(R.id.action_bookmark);
            if (agenda == null || 1 == agenda.sessionType) {
                menuItem.setVisible(false);
            } else {
                if (isBookmarked) {
                    menuItem.setIcon(R.drawable.ic_check);
                } else {
                    menuItem.setIcon(R.drawable.ic_add);
                }
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Without bookmark permission no menu is inflated, and onPrepareOptionsMenu skips the item
        // lookup.
        if (isBookmarkAllowed) getMenuInflater().inflate(R.menu.menu_agenda_detail, menu);
        return true;
    }

    /**
     * When already bookmarked, a tap asks to remove the bookmark. Otherwise it logs an analytics
     * event and opens the system calendar insert screen. That path writes no MyAgenda row and
     * leaves isBookmarked unchanged. Other items fall through to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (agenda != null) {
            int id = item.getItemId();
            if (id == R.id.action_bookmark) {
                if (isBookmarked) {
                    removeFromMySchedule();
                } else {
                    FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
                    Bundle bundle = new Bundle();
                    bundle.putInt("SAVED_TO_CALENDAR", 1);
                    mFirebaseAnalytics.logEvent("CALENDAR_SAVES", bundle);

                    Intent intent = new Intent(Intent.ACTION_INSERT);
                    intent.setType("vnd.android.cursor.item/event");
                    // The title gets the event name as a prefix when an event is known. Example:
                    // event "Summit" and program "Keynote" give "Summit, Keynote".
                    intent.putExtra(CalendarContract.Events.TITLE, (event != null ? event.name + ", " : "") + agenda.program);
                    intent.putExtra(CalendarContract.Events.EVENT_LOCATION,
                            agenda.venue != null ? agenda.venue.name : null);
                    intent.putExtra(CalendarContract.Events.DESCRIPTION, agenda.description);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_ALL_DAY, false);
                    intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, agenda.getTimeStart());
                    // Same rule as the displayed time: an end of -1 is replaced by the start time.
                    intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, agenda.getTimeEnd() == -1 ? agenda.getTimeStart() : agenda.getTimeEnd());
                    startActivity(intent);
                }
                return true;
            } else {
                DebugLog.w(this, "action not supported");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Marks the session bookmarked, creates or updates its MyAgenda row inside a Realm
     * transaction, tells the user, posts "Added" to the form URL, then sets the check icon.
     */
    private void addToMySchedule() {
        AnalyticsUtils.sendEvent("add_to_mysched", "item_name", PreferencesWrapper.getEventCode(this) + "_" + agenda
                .id);
        isBookmarked = true;
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                MyAgenda myAgenda = MyAgenda.createOrReturn(defaultRealm, agendaId);
                myAgenda.setStartTime(agenda.getTimeStart());
                myAgenda.setEndTime(agenda.getTimeEnd());
                myAgenda.setProgram(agenda.program);
                myAgenda.setSessionType(agenda.sessionType);
                myAgenda.setSchedType(agenda.schedType);
                myAgenda.setTrack(agenda.track);
                if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name))
                    myAgenda.setVenue(agenda.venue.name);

                // The tip popup appears only until the first-tip flag is set; later additions show
                // a toast.
                if (!PreferencesWrapper.getFirstTip(AgendaDetailActivity.this)) {
                    UIUtils.createOneButtonPopup(AgendaDetailActivity.this, "Tip", "Session has been added. You can go to Profile > My Schedule to view your added schedule.", null).show();
                    PreferencesWrapper.setFirstTip(AgendaDetailActivity.this);
                } else {
                    Toast.makeText(AgendaDetailActivity.this, "Session has been added to your schedule.", Toast
                            .LENGTH_LONG).show();
                }

                sendPostData("Added");
            }
        });
        updateBookmarkStatus(true);
    }

    /**
     * Asks for confirmation first. On confirm it clears the flag, deletes the MyAgenda row for
     * this agenda, and switches the icon only when a row was found. "Removed" is posted in either
     * case.
     */
    private void removeFromMySchedule() {
        UIUtils.createTwoButtonPopup(this,
                getString(R.string.remove_bookmark_label),
                String.format(getString(R.string.remove_bookmark_desc), agenda.program),
                getString(R.string.remove),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        isBookmarked = false;
                        AnalyticsUtils.sendEvent("remove_from_mysched", "item_name",
                                PreferencesWrapper.getEventCode(AgendaDetailActivity.this) + "_" + agenda.id);
                        defaultRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                MyAgenda myAgenda = defaultRealm.where(MyAgenda.class).equalTo("id", agenda.id)
                                        .findFirst();
                                if (myAgenda != null) {
                                    myAgenda.deleteFromRealm();
                                    updateBookmarkStatus(false);
                                }
                                sendPostData("Removed");
                            }
                        });
                    }
                }).show();
    }

    /**
     * Needs menuItem to have been assigned in onPrepareOptionsMenu.
     */
    private void updateBookmarkStatus(boolean status) {
        if (status) {
            menuItem.setIcon(R.drawable.ic_check);
        } else {
            menuItem.setIcon(R.drawable.ic_add);
        }
    }

    /**
     * Posts only when there is a user, an event and a non-blank form URL. A blank email or contact
     * number is sent as "none". Each form field key is followed by its encoded value, and only the
     * status field passes true to appendUrlValue. The task's success and failure are both ignored.
     */
    private void sendPostData(String status) {
        try {
            User user = userRealm.where(User.class).findFirst();
            DebugLog.w(AgendaDetailActivity.this, "sendPostData status:" + (status != null ? status : "NULL") + "|user:" + (user != null ? user.getFullName() : "NULL") + "|formMyScheduleUrl:" + (event != null ? event.formMyScheduleUrl : "NULL") + "***");
            if (user != null && event != null && FormatUtility.isValidTrim(event.formMyScheduleUrl)) {
                String name = user.getFullName();
                String email = "none";
                if (FormatUtility.isValidTrim(user.getEmail()))
                    email = user.getEmail().trim();
                String contact = "none";
                if (FormatUtility.isValidTrim(user.getContactNumber()))
                    contact = user.getContactNumber().trim();

                StringBuilder body = new StringBuilder();
                body.append("entry.148440129").append(AppUtils.appendUrlValue(agenda.program, false));
                body.append("entry.1711679953").append(AppUtils.appendUrlValue(email, false));
                body.append("entry.221970273").append(AppUtils.appendUrlValue(contact, false));
                body.append("entry.1126521831").append(AppUtils.appendUrlValue(name, false));
                body.append("entry.1446247414").append(AppUtils.appendUrlValue(status, true));
                DebugLog.w(AgendaDetailActivity.this, "body:" + body + "***");

                PostDataTask postDataTask = new PostDataTask(new DataTaskCallback() {
                    @Override
                    public void onSuccess() {/*Do nothing*/}

                    @Override
                    public void onFailure() {/*Do nothing*/}
                });
                postDataTask.execute(event.formMyScheduleUrl, body.toString());
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the agenda ID and the expert's ID and name to the question screen.
     */
    private void askQuestion(Expert expert) {
        DebugLog.w(this, "askQuestion expert:" + (expert != null ? expert.name : "NULL") + "***");
        Intent intent = new Intent(this, AskQuestionActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.id);
        intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", expert.id);
        intent.putExtra("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", expert.name);
        startActivity(intent);
    }


    /**
     * Passes the agenda's ID and poll key to the poll screen.
     */
    private void poll() {
        Intent intent = new Intent(this, PollActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.id);
        intent.putExtra("com.mellavo.eesy.EXTRA_POLL_KEY", agenda.pollKey);
        startActivity(intent);
    }

    /**
     * Clicks are ignored until the agenda has loaded.
     */
    @Override
    public void onClick(View view) {
        if (agenda != null) {
            switch (view.getId()) {
                case R.id.tv_poll:
                    poll();
                    break;
                case R.id.tv_questions:
                    Intent intent = new Intent(this, QuestionsListActivity.class);
                    // Uses the intent's agenda ID with the user's speaker ID and name, which match
                    // the filter used to build questionsList.
                    intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
                    intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", speakerId);
                    intent.putExtra("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", speakerName);
                    startActivity(intent);
                    break;
                case R.id.tv_rate_session:
                    RateSessionDialog.showDialogFragment(this, getSupportFragmentManager(), agenda.id);
                    break;
                case R.id.tv_room:
                    intent = new Intent(this, MapActivity.class);
                    // This listener is only set when the venue has a name and URL, so venue is
                    // non-null here.
                    intent.putExtra("com.mellavo.eesy.EXTRA_VENUE_ID", agenda.venue.id);
                    startActivity(intent);
                    break;
                default:
                    DebugLog.w(this, "action not supported");
            }
        }
    }

    /**
     * A successful session rating selects the rate button, and updateUI keeps that selection on
     * later refreshes. A successful expert rating redraws the expert list.
     */
    @Override
    public void onRateResult(boolean isSuccessful, RateDialog.Category category) {
        if (isSuccessful) {
            if (RateDialog.Category.AGENDA == category) {
                tvRateSession.setSelected(true);
            } else if (RateDialog.Category.EXPERT == category) {
                sectionedRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRateExpert(String expertId, String expertName) {
        DebugLog.w(this, "onRateExpert expertId:" + (expertId != null ? expertId : "NULL") + "|expertName:" + (expertName != null ? expertName : "NULL") + "|agendaId:" + (agendaId != null ? agendaId : "NULL") + "***");
        // Uses the agenda ID from the launching intent rather than the loaded agenda's ID.
        RateExpertDialog.showDialogFragment(this, getSupportFragmentManager(), agendaId, expertId, expertName);
    }

    @Override
    public void onViewProfile(Expert expert) {
        // A null expert is ignored; otherwise the view is logged by event code and expert name,
        // and the profile opens by expert ID.
        if (expert != null) {
            AnalyticsUtils.sendEvent("view_expert_detail", "item_name", PreferencesWrapper.getEventCode(this) + "_" +
                    expert.name);
            Intent intent = new Intent(this, ExpertProfileActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", expert.id);
            startActivity(intent);
        }
    }

    @Override
    public void onAskExpertQuestion(Expert expert) {
        // The same path as asking from the detail screen: the question screen gets the agenda and
        // this expert.
        askQuestion(expert);
    }
}
