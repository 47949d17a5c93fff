/*
 * Shows the detail screen for one agenda session, whose id comes from the launching intent, and
 * keeps it in step with the remote database through two value listeners attached in onResume and
 * removed in onPause. The agenda listener parses the session, works out the bookmark state from
 * local MyAgenda records and calls updateUI. The questions listener rebuilds the list of questions
 * addressed to the signed-in speaker and also calls updateUI. When it receives data, each listener
 * recounts the unread badge once the other's data is present. updateUI fills the header, time,
 * venue, poll, rating, questions and expert sections from the shared agenda and questionsList
 * fields. The bookmark menu item adds or removes a local MyAgenda copy in a Realm transaction and
 * posts the change to the event's schedule form URL, while clicks and expert-row callbacks open
 * the other screens and rating dialogs.
 */
package com.mellavo.acb.agenda;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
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
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.R;
import com.mellavo.acb.data.DataTaskCallback;
import com.mellavo.acb.data.PostDataTask;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Expert;
import com.mellavo.acb.data.model.MyAgenda;
import com.mellavo.acb.data.model.Question;
import com.mellavo.acb.data.model.RatingAgenda;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.expert.ExpertProfileActivity;
import com.mellavo.acb.feedback.AskQuestionActivity;
import com.mellavo.acb.feedback.PollActivity;
import com.mellavo.acb.feedback.RateDialog;
import com.mellavo.acb.feedback.RateExpertDialog;
import com.mellavo.acb.feedback.RateSessionDialog;
import com.mellavo.acb.map.MapActivity;
import com.mellavo.acb.questions.QuestionsListActivity;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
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
 * Acts as the click listener for the detail views, the receiver of rating dialog results, and the
 * callback target of the expert rows built in updateUI.
 */
public class AgendaDetailActivity extends FirebaseActivity implements View.OnClickListener,
        RateDialog.OnRateActionListener, ListAction.OnExpertItemListener {


    /**
     * Stays null until the first agenda snapshot arrives, so updateUI, the menu and onClick all do
     * nothing before then.
     */
    private Agenda agenda;
    /**
     * Taken from the stored User in onResume; speakerId filters which questions are kept and both
     * are passed on to QuestionsListActivity.
     */
    private String speakerId, speakerName;
    /**
     * Assigned only in onPrepareOptionsMenu, and only when bookmarking is allowed;
     * updateBookmarkStatus sets its icon.
     */
    private MenuItem menuItem;
    private AppBarLayout appBarLayout;
    /**
     * Kept so that the listener from the previous updateUI call can be removed before a new one is
     * added.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private TextView tvLabel, tvSublabel, tvOngoing, tvTime, tvVenue, tvDesc, tvPoll, tvRateSession,
            tvQuestions, tvUnreadQuestionsCount;
    private View containerTime;
    private ImageView ivHeader;
    private RelativeLayout questionsLayout, unreadQuestionsCircle;
    /**
     * isBookmarked mirrors whether a MyAgenda record exists for this session; isBookmarkAllowed is
     * read once from preferences in onCreate and gates the whole menu.
     */
    private boolean isBookmarked, isBookmarkAllowed;
    private String agendaId;
    /**
     * References returned when the listeners are attached, held so onPause can detach the same
     * listeners.
     */
    private DatabaseReference agendaDatabaseReference, questionsDatabaseReference;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    /**
     * Null until the questions listener first fires; afterwards it holds only the questions whose
     * speaker id matches speakerId.
     */
    private ArrayList<Question> questionsList;
    /**
     * Local rating record for this session, looked up once in onCreate; it is null when the
     * session has not been rated on this device.
     */
    private RatingAgenda ratingAgenda;

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event dataItem) {
        // A null event or a blank headerUrl leads to an empty string, with default_header_banner
        // passed as the drawable argument.
        String urlString = "";
        if (dataItem != null && !TextUtils.isEmpty(dataItem.headerUrl)) {
            urlString = dataItem.headerUrl;
        }
        AppUtils.applyImageCache(this, urlString, ivHeader, R.drawable.default_header_banner);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_agenda);

        setupActionBar(true, "");
        appBarLayout = findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbar =  findViewById(R.id.collapsing_toolbar);
        tvLabel = findViewById(R.id.tv_title);
        tvSublabel = findViewById(R.id.tv_track);
        tvLabel.setTextColor(getResources().getColor(R.color.collapsingToolbarTitleColor));
        tvSublabel.setTextColor(getResources().getColor(R.color.collapsingToolbarSubtitleColor));
        ivHeader = findViewById(R.id.backdrop);
        containerTime = findViewById(R.id.container_time);
        tvOngoing = findViewById(R.id.tv_ongoing);
        tvTime =  findViewById(R.id.tv_time);
        tvVenue = findViewById(R.id.tv_room);
        tvPoll = findViewById(R.id.tv_poll);
        tvRateSession = findViewById(R.id.tv_rate_session);
        questionsLayout = findViewById(R.id.questions_layout);
        unreadQuestionsCircle = findViewById(R.id.agenda_detail_unread_questions_count_circle);
        tvUnreadQuestionsCount = findViewById(R.id.tv_agenda_detail_unread_questions_count);
        tvQuestions = findViewById(R.id.tv_questions);
        tvDesc = findViewById(R.id.tv_detail);
        collapsingToolbar.setContentScrimColor(getResources().getColor(R.color.primaryColor));

        // Nested scrolling and layout-manager scrolling are both turned off and auto-measure is
        // on, so the expert list scrolls with the surrounding layout.
        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        // The session id drives both database queries, the local rating lookup and the bookmark
        // record.
        agendaId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
        isBookmarkAllowed = PreferencesWrapper.isBookmarkAllowed(this);

        // findFirst returns null when no RatingAgenda has this sessionId; the result is not
        // refreshed on resume, so a rating given on this screen is tracked through tvRateSession's
        // selected state.
        ratingAgenda = defaultRealm.where(RatingAgenda.class).equalTo("sessionId", agendaId).findFirst();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Both listeners are attached again on every resume, matching their removal in onPause, so
        // only one copy of each is registered while the screen is visible.
        agendaDatabaseReference = Agenda.queryByKey(contentDatabaseReference, agendaId, agendaValueListener);
        User user = userRealm.where(User.class).findFirst();
        if (user != null) {
            // speakerId is assigned here before the questions listener is attached; that listener
            // keeps nothing while speakerId is null.
            speakerId = user.getSpeakerId();
            speakerName = user.getFullName();
            DebugLog.w(this, "Agenda agendaId:" + (agendaId != null ? agendaId : "NULL") + "|speakerId:" +
                    (speakerId != null ? speakerId : "NULL") + "|speakerName:" + (speakerName != null ? speakerName : "NULL") + "***");
        }
        questionsDatabaseReference = Question.addListener(contentDatabaseReference, agendaId, questionsValueListener);

    }

    @Override
    protected void onPause() {
        // Null checks cover a pause that happens before onResume has attached anything.
        if (agendaDatabaseReference != null) {
            agendaDatabaseReference.removeEventListener(agendaValueListener);
        }
        if (questionsDatabaseReference != null) {
            questionsDatabaseReference.removeEventListener(questionsValueListener);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /* ****************************************************************************************** */

    private void updateUI() {
        if (agenda != null) {
            // Rebuilds the options menu so onPrepareOptionsMenu sees the loaded agenda and the
            // current isBookmarked value.
            invalidateOptionsMenu();
            tvLabel.setText(agenda.program);
            if (TextUtils.isEmpty(agenda.track)) {
                tvSublabel.setVisibility(View.GONE);
            } else {
                tvSublabel.setVisibility(View.VISIBLE);
                tvSublabel.setText(agenda.track);
            }

            // The listener of an earlier updateUI call is replaced. Each listener caches the scroll
            // range on its first callback, then treats the bar as fully collapsed when scrollRange
            // + verticalOffset == 0. For example, a range of 300 and an offset of -300 moves the
            // title from the header labels into the toolbar.
            if (offsetChangedListener != null) appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {

                boolean isShown = false;
                int scrollRange = -1;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    if (scrollRange + verticalOffset == 0) {
                        // isShown makes the header labels and toolbar title change only on the
                        // transition into or out of the collapsed state, not on every offset
                        // callback.
                        if (!isShown) {
                            tvLabel.setVisibility(View.GONE);
                            tvSublabel.setVisibility(View.GONE);
                            setToolbarTitle(agenda.program);
                            isShown = true;
                        }
                    } else if (isShown) {
                        tvLabel.setVisibility(View.VISIBLE);
                        tvSublabel.setVisibility(View.VISIBLE);
                        setToolbarTitle(" ");
                        isShown = false;
                    }
                }
            });

            // An end time of -1 falls back to the start time for the displayed range; for example
            // start 1000 and end -1 display as 1000 to 1000, while isSessionOnGoing still receives
            // the raw -1.
            long endTime = (agenda.getTimeEnd() == -1) ? agenda.getTimeStart() : agenda.getTimeEnd();
            tvTime.setText(TimeUtils.formatDate(this, agenda.getTimeStart(), endTime, 524313));
            if (TimeUtils.isSessionOnGoing(agenda.getTimeStart(), agenda.getTimeEnd())) {
                tvOngoing.setVisibility(View.VISIBLE);
                // containerTime is selected only while the session is ongoing. The selection is
                // cleared once the session is no longer ongoing.
                containerTime.setSelected(true);
            } else {
                tvOngoing.setVisibility(View.GONE);
                containerTime.setSelected(false);
            }

            if (!TextUtils.isEmpty(agenda.description)) {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(agenda.description);
            } else {
                tvDesc.setVisibility(View.GONE);
            }

            // Sessions with sessionType 1 get no poll entry, and onPrepareOptionsMenu hides their
            // bookmark item as well.
            if (1L == agenda.sessionType) {
                tvPoll.setVisibility(View.GONE);
            } else {
                tvPoll.setVisibility(View.VISIBLE);
                tvPoll.setOnClickListener(this);
            }

            if (agenda.isRatable) {
                // A session counts as rated when a local RatingAgenda record exists for this
                // session id, or when a rating succeeded on this screen.
                boolean isRated = (ratingAgenda != null || tvRateSession.isSelected()) ? true : false;
                tvRateSession.setSelected(isRated);
                tvRateSession.setVisibility(View.VISIBLE);
                tvRateSession.setOnClickListener(this);
            } else {
                tvRateSession.setVisibility(View.GONE);
            }

            // The questions entry stays hidden until the questions listener has delivered at least
            // one question for this speaker.
            if (questionsList != null && questionsList.size() > 0) {
                questionsLayout.setVisibility(View.VISIBLE);
                tvQuestions.setOnClickListener(this);
            } else {
                questionsLayout.setVisibility(View.GONE);
            }

            // unreadQuestionsCount is filled by countUnreadQuestions, which both listeners run
            // before calling updateUI.
            if (agenda.unreadQuestionsCount > 0) {
                unreadQuestionsCircle.setVisibility(View.VISIBLE);
                tvUnreadQuestionsCount.setText(String.valueOf(agenda.unreadQuestionsCount));
            } else {
                unreadQuestionsCircle.setVisibility(View.GONE);
            }

            if (agenda.venue != null && (!TextUtils.isEmpty(agenda.venue.name))) {
                tvVenue.setVisibility(View.VISIBLE);
                tvVenue.setText(agenda.venue.name);
                // The venue becomes clickable only when it has a url; onClick reads
                // agenda.venue.id for this view.
                if (!TextUtils.isEmpty(agenda.venue.url)) {
                    tvVenue.setOnClickListener(this);
                }
            } else {
                tvVenue.setVisibility(View.GONE);
            }

            // This local speakerId hides the field and is read again from the stored User, then
            // handed to every expert section.
            User user = userRealm.where(User.class).findFirst();
            String speakerId = (user != null) ? user.getSpeakerId() : null;

            // All sections are cleared first because updateUI runs on every agenda or questions
            // change and would otherwise add duplicate sections.
            sectionedRecyclerViewAdapter.removeAllSections();
            if (agenda.expert != null && agenda.expert.size() > 0) {
                // A first pass counts experts per role. For example two experts with role Speaker
                // and one with role Moderator give Speaker to 2 and Moderator to 1, so the section
                // titles become Speakers and Moderator.
                HashMap<String, Integer> roleLabelCounter = new HashMap<>();
                int labelCount;
                for (Expert item : agenda.expert) {
                    String tempRole = item.role;
                    labelCount = roleLabelCounter.get(tempRole) != null ? roleLabelCounter.get(tempRole) : 0;
                    labelCount++;
                    roleLabelCounter.put(tempRole, labelCount);
                }
                // Sorting happens before grouping, so sections are created in the order their role
                // first appears in the sorted list.
                Collections.sort(agenda.expert, new Expert.Sorter());

                for (Expert item : agenda.expert) {
                    DebugLog.w(this, "Agenda expert isRatable:" + item.isRatable + "|name:" + item.name + "***");
                    // Sections are keyed by the raw role while the title may carry the plural
                    // suffix; getSection returns null for a role not yet added.
                    AgendaExpertSection section = (AgendaExpertSection)
                            sectionedRecyclerViewAdapter.getSection(item.role);
                    if (section == null) {
                        String tempRole = item.role;
                        labelCount = roleLabelCounter.get(tempRole) != null ? roleLabelCounter.get(tempRole) : 0;
                        // pluralize the role label when several experts share it
                        String tempTitle = tempRole + ( (labelCount > 1) ? "s" : "");
                        section = new AgendaExpertSection(tempTitle, agenda, speakerId, defaultRealm, this);
                        section.updateDataList(item);
                        sectionedRecyclerViewAdapter.addSection(item.role, section);
                    } else {
                        section.updateDataList(item);
                    }
                }
                sectionedRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    // OPTIONS MENU
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // When bookmarking is not allowed the menu was never inflated, so the item is not looked
        // up.
        if (isBookmarkAllowed) {
            menuItem = menu.findItem(R.id.action_bookmark);
            // Before the agenda loads, or for sessionType 1, the bookmark item is hidden;
            // otherwise the icon shows check for bookmarked and add for not.
            if (agenda != null && 1L != agenda.sessionType) {
                if (isBookmarked) {
                    menuItem.setIcon(R.drawable.ic_check);
                } else {
                    menuItem.setIcon(R.drawable.ic_add);
                }
            } else {
                menuItem.setVisible(false);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isBookmarkAllowed) {
            getMenuInflater().inflate(R.menu.menu_agenda_detail, menu);
        }
        // Returns true even when nothing is inflated, so the menu stays empty rather than absent.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (agenda != null) {
            int id = item.getItemId();
            // The bookmark item toggles between adding and removing; it is ignored until the
            // agenda has loaded.
            if (id == R.id.action_bookmark) {
                if (isBookmarked) {
                    removeFromMySchedule();
                } else {
                    addToMySchedule();
                }
                return true;
            } else {
                DebugLog.w(this, "action not supported");
            }
        }
        return super.onOptionsItemSelected(item);
    }

    /* ****************************************************************************************** */

    private void addToMySchedule() {
        // SEND ANALYTICS
        AnalyticsUtils.sendEvent("add_to_mysched",
                "item_name", PreferencesWrapper.getEventCode(this) + "_" + agenda.id);

        // The flag is set before the transaction so the state is already bookmarked when the menu
        // is next prepared.
        isBookmarked = true;
        defaultRealm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The record is keyed by the intent's agendaId and refreshed with the current
                // session fields, so adding twice updates the same record.
                MyAgenda item = MyAgenda.createOrReturn(defaultRealm, agendaId);
                item.setStartTime(agenda.getTimeStart());
                item.setEndTime(agenda.getTimeEnd());
                item.setProgram(agenda.program);
                item.setSessionType(agenda.sessionType);
                item.setSchedType(agenda.schedType);
                item.setTrack(agenda.track);

                // The venue is stored only when it has a non-empty name; otherwise the record
                // keeps whatever venue it already had.
                if (agenda.venue != null && !TextUtils.isEmpty(agenda.venue.name)) {
                    item.setVenue(agenda.venue.name);
                }
                // SHOW TIP ON FIRST ADD, TOAST AFTERWARDS
                if (!PreferencesWrapper.getFirstTip(AgendaDetailActivity.this)) {
                    String message = "Session has been added. You can go to Profile > My Schedule to view your added schedule.";
                    UIUtils.createOneButtonPopup(AgendaDetailActivity.this, "Tip", message, null).show();
                    PreferencesWrapper.setFirstTip(AgendaDetailActivity.this);
                } else {
                    String message = "Session has been added to your schedule.";
                    Toast.makeText(AgendaDetailActivity.this, message, Toast.LENGTH_LONG).show();
                }
                // The form post runs from inside the transaction block, after the tip or toast is
                // shown.
                sendPostData("Added");
            }
        });
        // Relies on menuItem having been set by onPrepareOptionsMenu.
        updateBookmarkStatus(true);
    }

    private void removeFromMySchedule() {
        // Removal asks for confirmation first; nothing changes unless the positive button is
        // pressed.
        String message = String.format(getString(R.string.remove_bookmark_desc), agenda.program);
        UIUtils.createTwoButtonPopup(this, getString(R.string.remove_bookmark_label), message,
                getString(R.string.remove), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is cleared as soon as the removal is confirmed, even if no
                        // local record is found below.
                        isBookmarked = false;

                        // SEND ANALYTICS
                        AnalyticsUtils.sendEvent("remove_from_mysched",
                                "item_name", PreferencesWrapper.getEventCode(AgendaDetailActivity.this) + "_" + agenda.id);

                        defaultRealm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // The record is looked up by agenda.id; the icon is updated only
                                // when a record existed and was deleted.
                                MyAgenda item = defaultRealm.where(MyAgenda.class)
                                        .equalTo("id", agenda.id).findFirst();
                                if (item != null) {
                                    item.deleteFromRealm();
                                    updateBookmarkStatus(false);
                                }
                                // Removed is posted whether or not a local record was found.
                                sendPostData("Removed");
                            }
                        });
                    }
                }).show();
    }

    /**
     * Sets the bookmark icon directly, without waiting for the menu to be rebuilt.
     */
    private void updateBookmarkStatus(boolean isBookmarked) {
        if (isBookmarked) {
            menuItem.setIcon(R.drawable.ic_check);
        } else {
            menuItem.setIcon(R.drawable.ic_add);
        }
    }

    /* ****************************************************************************************** */

    private void sendPostData(String status) {
        try {
            User user = userRealm.where(User.class).findFirst();
            DebugLog.w(this, "sendPostData status:" + (status != null ? status : "NULL") +
                    "|user:" + (user != null ? user.getFullName() : "NULL") + "|formMyScheduleUrl:" +
                    (event != null ? event.formMyScheduleUrl : "NULL") + "***");
            // Nothing is sent unless there is a stored user, a loaded event and a non-blank
            // formMyScheduleUrl.
            if (user != null && (event != null) && FormatUtility.isValidTrim(event.formMyScheduleUrl)) {
                String name = user.getFullName();
                // A blank email or contact number is sent as none, and present values are trimmed.
                String email = FormatUtility.isValidTrim(user.getEmail())
                        ? user.getEmail().trim() : "none";
                String contactNumber = FormatUtility.isValidTrim(user.getContactNumber())
                        ? user.getContactNumber().trim() : "none";
                // The body carries five form fields in order, holding program, email, contact
                // number, name and status; only the last value is appended with true.
                String query = "entry.148440129" + AppUtils.appendUrlValue(agenda.program, false) +
                        "entry.1711679953" + AppUtils.appendUrlValue(email, false) +
                        "entry.221970273" + AppUtils.appendUrlValue(contactNumber, false) +
                        "entry.1126521831" + AppUtils.appendUrlValue(name, false) +
                        "entry.1446247414" + AppUtils.appendUrlValue(status, true);

                DebugLog.w(this, "body:" + query + "***");
                // Both callbacks are empty, so a failed post changes neither the UI nor the local
                // bookmark.
                PostDataTask task = new PostDataTask(new DataTaskCallback() {
                    @Override
                    public void onSuccess() {
                        // Do nothing
                    }

                    @Override
                    public void onFailure() {
                        // Do nothing
                    }
                });
                // The task receives the form URL and the encoded body as its two arguments.
                task.execute(event.formMyScheduleUrl, query);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * The expert is passed on as the secondary and tertiary extras, so item must be non-null when
     * a row asks a question.
     */
    private void askQuestion(Expert item) {
        DebugLog.w(this, "askQuestion expert:" + (item != null ? item.name : "NULL") + "***");
        Intent intent = new Intent(this, AskQuestionActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.id);
        intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", item.id);
        intent.putExtra("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", item.name);
        startActivity(intent);
    }

    private void poll() {
        Intent intent = new Intent(this, PollActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agenda.id);
        // The poll screen gets the session id and the agenda's pollKey.
        intent.putExtra("com.mellavo.eesy.EXTRA_POLL_KEY", agenda.pollKey);
        startActivity(intent);
    }


    @Override
    public void onClick(View v) {
        // Clicks do nothing until the agenda has loaded.
        if (agenda != null) {
            switch (v.getId()) {
                case R.id.tv_rate_session :
                    RateSessionDialog.showDialogFragment(this,
                            getSupportFragmentManager(), agenda.id);
                    break;
                case R.id.tv_poll :
                    poll();
                    break;
                case R.id.tv_questions :
                    // The questions list gets the intent's agendaId and the speaker id and name
                    // read in onResume.
                    Intent intent = new Intent(this, QuestionsListActivity.class);
                    intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agendaId);
                    intent.putExtra("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID", speakerId);
                    intent.putExtra("com.mellavo.eesy.EXTRA_TERTIARY_KEY_ID", speakerName);
                    startActivity(intent);
                    break;
                case R.id.tv_room :
                    Intent mapActIntent = new Intent(this, MapActivity.class);
                    // This view only has a click listener when the venue exists with a url, so
                    // agenda.venue is set here.
                    mapActIntent.putExtra("com.mellavo.eesy.EXTRA_VENUE_ID", agenda.venue.id);
                    startActivity(mapActIntent);
                    break;
                default:
                    DebugLog.w(this, "action not supported");
                    break;
            }
        }
    }

    @Override
    public void onRateResult(boolean isSuccessful, RateDialog.Category category) {
        if (isSuccessful) {
            // Marking the rate view selected makes the next updateUI keep it selected, since
            // isRated also checks this state.
            if (RateDialog.Category.AGENDA == category) {
                tvRateSession.setSelected(true);
            } else if (RateDialog.Category.EXPERT == category) {
                // An expert rating only refreshes the sections so each row can redraw its own
                // rated state.
                sectionedRecyclerViewAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onRateExpert(String expertId, String expertName) {
        DebugLog.w(this , "onRateExpert expertId:" + (expertId != null ? expertId : "NULL") +
                "|expertName:" + (expertName != null ? expertName : "NULL") +
                "|agendaId:" + (agendaId != null ? agendaId : "NULL") + "***");
        // The dialog is opened for this session's agendaId together with the chosen expert.
        RateExpertDialog.showDialogFragment(this, getSupportFragmentManager(),
                agendaId, expertId, expertName);
    }

    @Override
    public void onViewProfile(Expert item) {
        // A null expert is ignored; otherwise an analytics event is sent and the profile opens by
        // expert id.
        if (item != null) {
            // SEND ANALYTICS
            AnalyticsUtils.sendEvent("view_expert_detail",
                    "item_name", PreferencesWrapper.getEventCode(this) + "_" + item.name);

            Intent intent = new Intent(this, ExpertProfileActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            startActivity(intent);
        }
    }

    @Override
    public void onAskExpertQuestion(Expert item) {
        askQuestion(item);
    }


    /* ****************************************************************************************** */

    private ValueEventListener agendaValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            if (dataSnapshot.exists()) {
                // Each change replaces the whole agenda object, so the unread count must be
                // computed again from the questions already loaded.
                agenda = Agenda.parse(dataSnapshot);
                // The unread badge is counted again from the questions already loaded.
                if (questionsList != null) {
                    countUnreadQuestions();
                }
                // Bookmark state comes from whether any MyAgenda record has this agenda's id.
                isBookmarked = (defaultRealm.where(MyAgenda.class).equalTo("id",
                        agenda.id).count() > 0) ? true : false;
                updateUI();
            } else {
                // A missing agenda node shows an error toast and closes the screen.
                Toast.makeText(AgendaDetailActivity.this,
                        getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
                finish();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // Do nothing
        }
    };

    /**
     * Counts the loaded questions newer than the last seen timestamp, and on this agenda, as its
     * unread questions. The count starts from zero, as the listeners call this on every change.
     */
    private void countUnreadQuestions() {
        agenda.unreadQuestionsCount = 0;
        long timestamp = PreferencesWrapper.getTimestamp(this);
        for (Question question : questionsList) {
            String questionAgendaId = question.getAgendaId();
            // For example, with a last-seen timestamp of 500 and questions on this agenda stamped
            // 400, 600 and 700, the count becomes 2; questions with a null agenda id are skipped.
            if (question.getTimestamp() > timestamp && agenda.id != null && questionAgendaId != null &&
                    agenda.id.contentEquals(questionAgendaId)) {
                agenda.unreadQuestionsCount++;
            }
        }
    }

    private ValueEventListener questionsValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(AgendaDetailActivity.this, "onDataChange questions dataSnapshot:" +
                        ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") +
                        "|exists:" + dataSnapshot.exists() + "***");
                if (dataSnapshot.exists()) {
                    // A new list is built on every change, so questions removed remotely disappear
                    // here as well.
                    questionsList = new ArrayList<>();
                    for (DataSnapshot item : dataSnapshot.getChildren()) {
                        Question questionItem = Question.parse(item);
                        if (questionItem != null) {
                            DebugLog.w(AgendaDetailActivity.this, "onDataChange questionItem speakerId:" +
                                    questionItem.getSpeakerId() + "|agendaId:" + questionItem.getAgendaId() +
                                    "|asker:" + questionItem.getAsker() + "***");
                            // Only questions addressed to the signed-in speaker are kept; with no
                            // speakerId the list stays empty and the questions entry stays hidden.
                            if (speakerId != null && questionItem.getSpeakerId().contentEquals(speakerId)) {
                                questionsList.add(questionItem);
                            }
                        }
                    }
                    // If the agenda has not loaded yet, nothing is counted.
                    if (agenda != null) {
                        countUnreadQuestions();
                    }
                    DebugLog.w(AgendaDetailActivity.this, "onDataChange questions questionsListSize:" +
                            questionsList.size() + "***");
                    updateUI();
                } else {
                    // A missing questions node leaves an empty list and a zero unread count, which
                    // hides the questions entry and the badge.
                    questionsList = new ArrayList<>();
                    if (agenda != null) {
                        agenda.unreadQuestionsCount = 0;
                    }
                    updateUI();
                }
            }
            @Override
            public void onCancelled(DatabaseError databaseError) {
                // Do nothing
            }
        };
}
