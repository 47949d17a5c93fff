/*
 * Shows one expert's profile. It reads the expert ID from the intent and listens in Firebase for
 * that expert's record. From that record it fills the collapsing header with name, affiliation,
 * description and avatar, and unless told not to, it fetches each assigned agenda item and lists
 * them in a Session(s) section. Every resume calls a callable cloud function to count a profile
 * visit and logs an analytics event. The event header image arrives through eventOutput because
 * listenToEvent returns true, and the expert listener is detached in onDestroy.
 */
package com.mellavo.eesy.expert;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertProfileActivity extends FirebaseActivity implements ListAction.OnItemListener<Agenda> {

    /**
     * Intent extra that, when false, skips fetching and listing the expert's agenda assignments;
     * when it is absent the screen behaves as if it were true.
     */
    public static final String EXTRA_SHOW_ASSIGNMENT = "com.mellavo.eesy.EXTRA_SHOW_ASSIGNMENT";

    private String expertId;
    private boolean showAssignment;

    private Expert expert;
    /**
     * Shared by reference with the ExpertAgendaSection built over it, so adding to or clearing
     * this list changes what that section renders on its next bind.
     */
    private List<Agenda> agendaList;

    private ImageView ivHeader;
    private ImageView avatar;
    private TextView tvLabel;
    private TextView tvSublabel;
    private TextView tvDescription;

    private AppBarLayout appBarLayout;
    private AppBarLayout.OnOffsetChangedListener offsetListener;
    private SectionedRecyclerViewAdapter adapter;

    private DatabaseReference expertsDatabaseReference;
    private FirebaseFunctions mFunctions;
    private FirebaseAnalytics mAnalytics;
    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event event) {
        // With no event, or an empty header URL, an empty string is passed together with the
        // default banner drawable.
        AppUtils.applyImageCache(this, event != null && !TextUtils.isEmpty(event.headerUrl) ? event.headerUrl : "",
                ivHeader, R.drawable.default_header_banner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both Firebase clients are created first because onResume, which follows onCreate, uses
        // them.
        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());
        setContentView(R.layout.detail_expert);
        setupActionBar(true, "");

        expertId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
        // finish() only schedules the close, so the rest of onCreate still runs after the toast.
        if (TextUtils.isEmpty(expertId)) {
            String message = "No profile to view";
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
            finish();
        }

        showAssignment = getIntent().getBooleanExtra(EXTRA_SHOW_ASSIGNMENT, true); // by default, always true

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ivHeader = (ImageView) findViewById(R.id.backdrop);
        avatar = (ImageView) findViewById(R.id.avatar);
        tvLabel = (TextView) findViewById(R.id.tv_name);
        tvSublabel = (TextView) findViewById(R.id.tv_affiliation);
        tvDescription = (TextView) findViewById(R.id.label_desc);

        // update collapsing toolbar text styles
        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.primaryColor));
        tvLabel.setTextColor(getResources().getColor(R.color.collapsingToolbarTitleColor));
        tvSublabel.setTextColor(getResources().getColor(R.color.collapsingToolbarSubtitleColor));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // Nested scrolling is turned off so the list does not scroll on its own inside the profile
        // page.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);


        // Starts with no sections; only setAgendaExperts adds one, after agenda lookups return.
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        // retrieve expert details
        expertsDatabaseReference = Expert.queryListByKey(contentDatabaseReference, expertId, expertEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including returning from an agenda detail screen, so each return
        // counts as another visit. The returned task is not observed here.
        addVisitCount();
        Bundle expertVisitData = new Bundle();
        expertVisitData.putString("expert", expertId);
        // The count is always 1; one event is logged per resume.
        expertVisitData.putInt("expertVisitCount", 1);
        mAnalytics.logEvent("participantRatingsData", expertVisitData);
    }
    /**
     * Called on the first load and on every later change to the expert record. It parses the
     * record, posts an engagement count and, when assignments are shown, fetches each assigned
     * agenda again by key.
     */
    private ValueEventListener expertEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ExpertProfileActivity.this, "onDataChange"
                    + " dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // A snapshot for a missing record leaves the screen as it is.
            if (dataSnapshot.exists()) {
                expert = Expert.parse(dataSnapshot);
                // The name sent is empty when parsing failed or the expert has no name.
                EngagementUtils.postCountApi(ExpertProfileActivity.this, null,
                        "expert", "", expertId,  expert != null && expert.name != null ? expert.name : "");
                    if (showAssignment) {
                        // A new list replaces the old one on later updates, so entries from an
                        // earlier snapshot, or from its lookups, do not appear alongside new ones.
                        agendaList = new ArrayList<Agenda>();
                        final List<Agenda> currentList = agendaList;
                        // Only the child keys under assignments are used. Each key is looked up as
                        // an agenda, and items are appended in the order their lookups return.
                        for (DataSnapshot assignmentSnapshot : dataSnapshot.child("assignments").getChildren()) {
                            Agenda.queryByKey(contentDatabaseReference, assignmentSnapshot.getKey(), new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (currentList != agendaList) {
                                        return;
                                    }
                                    if (dataSnapshot.exists()) {
                                        Agenda agenda = Agenda.parse(dataSnapshot);
                                        agendaList.add(agenda);
                                    }
                                    // The section is rebuilt after every lookup, even one that
                                    // finds no agenda, so the list fills in one item at a time.
                                    // For example, three assignments cause three rebuilds, showing
                                    // 1, then 2, then 3 sessions.
                                    setAgendaExperts(); // set the assignment per item added during loop
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }
                // Runs right after the lookups are started, so the header is filled before any
                // session appears.
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) { }
    };

    /**
     * Calls the speakerProfileVisits callable function with the speaker name, the ID and the
     * stored event code. The continuation casts the returned data to String.
     */
    private Task<String> addVisitCount() {
        // Create the arguments to the callable function.
        Map<String, String> data = new HashMap<>();
        // the expert may not be loaded yet on the first resume
        data.put("speakerName", expert != null ? expert.name : null);
        data.put("speakerID", expertId);
        data.put("eventCode", PreferencesWrapper.getEventCode(getApplicationContext()));
        return mFunctions
                .getHttpsCallable("speakerProfileVisits")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        // getResult throws when the call failed, so a failed call produces a
                        // failed task rather than a null string.
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Detaching the listener stops later database changes from calling updateUI after the
        // activity is gone.
        if (expertsDatabaseReference != null) {
            expertsDatabaseReference.removeEventListener(expertEventListener);
        }
        super.onDestroy();
    }

    private void updateUI() {
        if (expert != null) {
            if (offsetListener != null) {
                appBarLayout.removeOnOffsetChangedListener(offsetListener);
            }
            offsetListener = new AppBarLayout.OnOffsetChangedListener() {
                // scrollRange is read once, on the first offset callback. isShown records whether
                // the collapsed-toolbar title is showing, so views are only toggled when that
                // state changes.
                int scrollRange = -1;
                boolean isShown = false;
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 when expanded down to minus the total range when
                    // collapsed. With a range of 300, an offset of -300 sums to 0 and switches to
                    // the toolbar title; any other offset restores the header views.
                    if (scrollRange + verticalOffset == 0) {
                        if (!isShown) {
                            tvLabel.setVisibility(View.GONE);
                            tvSublabel.setVisibility(View.GONE);
                            avatar.setVisibility(View.GONE);
                            // Reads the field at callback time, so the name shown is the one from
                            // the latest parsed record.
                            setToolbarTitle(expert.name);
                            isShown = true;
                        }
                    } else {
                        if (isShown) {
                            avatar.setVisibility(View.VISIBLE);
                            tvLabel.setVisibility(View.VISIBLE);
                            tvSublabel.setVisibility(View.VISIBLE);
                            setToolbarTitle(" ");
                            isShown = false;
                        }
                    }
                }
            };
            appBarLayout.addOnOffsetChangedListener(offsetListener);

            // An empty name or affiliation leaves its text view with whatever it already held,
            // while an empty description hides its view.
            if (!TextUtils.isEmpty(expert.name)) {
                tvLabel.setText(expert.name);
            }

            if (!TextUtils.isEmpty(expert.affiliation)) {
                tvSublabel.setText(expert.affiliation);
            }

            if (!TextUtils.isEmpty(expert.description)) {
                tvDescription.setText(expert.description);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            AppUtils.applyImageCache(this, expert.imageLink, avatar, R.drawable.ic_speaker_default);
        } else {
            // Reached when the record exists but Expert.parse returned null.
            String message = getString(R.string.error_invalid_data);
            Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Removes every section, then adds one section over the whole agendaList if it has items. With
     * one agenda the header reads Session; with two or more it reads Sessions.
     */
    private void setAgendaExperts() {
        adapter.removeAllSections();

        if (agendaList != null && !agendaList.isEmpty()) {
            String labelName = agendaList.size() > 1 ? "Sessions" : "Session";
            ExpertAgendaSection assignmentSection = new ExpertAgendaSection(this, labelName, agendaList);
            assignmentSection.setItemListener(this);
            adapter.addSection(assignmentSection);

            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(Agenda item) {
        // Opens the agenda detail screen for the tapped item, passing its id under the same extra
        // key this screen reads its own ID from.
        if (item != null) {
            Intent intent = new Intent(this, AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            startActivity(intent);
        }
    }
}
