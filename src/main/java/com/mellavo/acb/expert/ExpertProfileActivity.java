/*
 * Shows one expert's profile, read from the database. onCreate reads the expert ID from the
 * intent, builds the views and an empty sectioned adapter, then attaches expertEventListener
 * through Expert.queryListByKey. On each data change, the listener parses the Expert and posts an
 * engagement count. If assignments are shown, it fetches each assigned agenda by key and rebuilds
 * a single session section as each one arrives. It then refreshes the header through updateUI,
 * whose app bar listener swaps the name and avatar for a toolbar title when the bar collapses.
 * onResume logs an analytics visit, and onDestroy detaches the database listener.
 */
package com.mellavo.acb.expert;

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
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Expert;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.EngagementUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ExpertProfileActivity extends FirebaseActivity implements ListAction.OnItemListener<Agenda> {

    /**
     * Read in onCreate with a default of true, so agendas are loaded unless the caller passes
     * false.
     */
    public static final String EXTRA_SHOW_ASSIGNMENT = "com.mellavo.eesy.EXTRA_SHOW_ASSIGNMENT";

    private ImageView ivHeader;

    private AppBarLayout appBarLayout;
    /**
     * Kept so updateUI can remove the previous listener before adding a new one.
     */
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private ImageView avatar;
    private TextView tvLabel;
    private TextView tvSublabel;
    private TextView tvDescription;

    private DatabaseReference expertsDatabaseReference;
    /**
     * Null until the first snapshot arrives, and null again if parsing yields null.
     */
    private Expert expert;

    private SectionedRecyclerViewAdapter adapter;

    /**
     * Replaced by a new list on every expert snapshot; agenda callbacks compare against it by
     * identity.
     */
    private List<Agenda> agendaList;

    private String expertId;
    private boolean showAssignment;

    private FirebaseAnalytics mAnalytics; // use to log UI events: views, clicks, custom events

    private FirebaseFunctions	 mFunctions;

    @Override
    public boolean listenToEvent() {
        return true;
    }

    /**
     * Uses the event's headerUrl for the backdrop, or an empty URL when there is no event or no
     * URL, with default_header_banner passed as the placeholder.
     */
    @Override
    public void eventOutput(Event event) {
        String imgUrl = "";
        if (event != null && (!TextUtils.isEmpty(event.headerUrl))) {
            imgUrl = event.headerUrl;
        }

        AppUtils.applyImageCache(this, imgUrl, ivHeader, R.drawable.default_header_banner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mFunctions = FirebaseFunctions.getInstance();
        mAnalytics = FirebaseAnalytics.getInstance(this.getApplicationContext());


        setContentView(R.layout.detail_expert);
        setupActionBar(true, "");

        expertId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");

        // finish() does not return, so it returns here before setup below runs with an empty ID.
        if(TextUtils.isEmpty(expertId)) {
            Toast.makeText(this, "No profile to view", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Read only after the ID check, since the activity may already be finishing.
        showAssignment = getIntent().getBooleanExtra(EXTRA_SHOW_ASSIGNMENT, true);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        ivHeader = (ImageView) findViewById(R.id.backdrop);
        avatar = (ImageView) findViewById(R.id.avatar);
        tvLabel = (TextView) findViewById(R.id.tv_name);
        tvSublabel = (TextView) findViewById(R.id.tv_affiliation);
        tvDescription = (TextView) findViewById(R.id.label_desc);


        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.primaryColor));

        tvLabel.setTextColor(getResources().getColor(R.color.collapsingToolbarTitleColor));
        tvSublabel.setTextColor(getResources().getColor(R.color.collapsingToolbarSubtitleColor));

        // Scrolling is turned off on the list and its layout manager, and auto-measure is on, so
        // the agenda rows move with the collapsing page instead of scrolling by themselves.
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);


        CustomLinearLayoutManager linearLayoutManager = new CustomLinearLayoutManager(this);
        linearLayoutManager.setScrollEnabled(false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Create an adapter and supply the data to be displayed.
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);



        // The returned reference is kept so onDestroy can remove this same listener.
        expertsDatabaseReference = Expert.queryListByKey(contentDatabaseReference, expertId, expertEventListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Record a visit
        Bundle params = new Bundle();
        params.putString("expert", expertId);
        // Each resume logs a count of 1, so every return to the screen counts as one visit.
        params.putInt("expertVisitCount", 1);

        // Log custom event
        mAnalytics.logEvent("participantRatingsData", params);
    }

    private Task<String> addVisitCount() {
        // Create the arguments to the callable function.
        Map<String, String> data = new HashMap<>();
        data.put("speakerName", expert.name);
        data.put("speakerID", expertId);
        data.put("eventCode", PreferencesWrapper.getEventCode(getApplicationContext()));



        return mFunctions
                .getHttpsCallable("speakerProfileVisits")
                .call(data)
                .continueWith(new Continuation<HttpsCallableResult, String>() {
                    @Override
                    public String then(@NonNull Task<HttpsCallableResult> task) throws Exception {
                        String result = (String) task.getResult().getData();
                        return result;
                    }
                });
    }




    private ValueEventListener expertEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ExpertProfileActivity.this, "onDataChange dataSnapshotExists:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");

            // A missing node changes nothing on screen and shows no message.
            if(dataSnapshot.exists()) {
                expert = Expert.parse(dataSnapshot);


                // The name falls back to an empty string when the expert or its name is null.
                EngagementUtils.postCountApi(ExpertProfileActivity.this, null, "expert", "", expertId, expert != null && expert.name != null ? expert.name : "");



                if(showAssignment) {

                    // Starting a fresh list each time stops agendas from piling up when the node
                    // changes more than once.
                    final List<Agenda> loadingList = new ArrayList<>();
                    // This list doubles as a token: only callbacks started for this snapshot may
                    // add to it.
                    agendaList = loadingList;

                    for(DataSnapshot ds : dataSnapshot.child("assignments").getChildren()) {
                        // One query per assignment key. Entries are appended as their callbacks
                        // arrive, so list order follows arrival order, not the order of the keys.
                        Agenda.queryByKey(contentDatabaseReference, ds.getKey(), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // A callback from an earlier snapshot finds agendaList replaced
                                // and is dropped.
                                if (loadingList != agendaList) {
                                    return;
                                }
                                if(dataSnapshot.exists()) {
                                    Agenda ag = Agenda.parse(dataSnapshot);
                                    agendaList.add(ag);
                                }

                                // Runs after every callback, even for a missing agenda; with 3
                                // assignments the section is rebuilt 3 times, and the last rebuild
                                // shows all that were found.
                                setAgendaExperts();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }

                // Runs before the agenda callbacks come back, so the header fills first and the
                // sessions appear later.
                updateUI();
            }

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    @Override
    protected void onDestroy() {
        // Null when onCreate returned early for an empty ID.
        if(expertsDatabaseReference != null)
            expertsDatabaseReference.removeEventListener(expertEventListener);

        super.onDestroy();
    }

    private void updateUI() {
        if(expert != null) {


            // Replaces the offset listener on every data change; the flag keeps swaps between header
            // and toolbar title to one per crossing.
            if (offsetChangedListener != null) appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                // Cached on the first callback and not measured again for the life of this
                // listener.
                int scrollRange = -1;
                boolean isShown = false;

                @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // Fully collapsed when the offset equals minus the range; for example, range
                    // 300 and offset -300.
                    if (scrollRange + verticalOffset == 0) {
                        if(!isShown) {
                            tvLabel.setVisibility(View.GONE);
                            tvSublabel.setVisibility(View.GONE);
                            avatar.setVisibility(View.GONE);
                            setToolbarTitle(expert != null ? expert.name : " ");

                            isShown = true;
                        }
                    } else if(isShown) {
                        avatar.setVisibility(View.VISIBLE);
                        tvLabel.setVisibility(View.VISIBLE);
                        tvSublabel.setVisibility(View.VISIBLE);

                        // A single space, not an empty string, is set while the bar is expanded.
                        setToolbarTitle(" ");
                        isShown = false;
                    }
                }
            });

            // An empty name or affiliation leaves whatever text the view already had.
            if(!TextUtils.isEmpty(expert.name)) tvLabel.setText(expert.name);
            if(!TextUtils.isEmpty(expert.affiliation)) tvSublabel.setText(expert.affiliation);

            if(!TextUtils.isEmpty(expert.description)) {
                tvDescription.setText(expert.description);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            AppUtils.applyImageCache(this, expert.imageLink, avatar, R.drawable.ic_speaker_default);



        } else {
            // Reached when parsing produced no expert.
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAgendaExperts() {
        // Sections are cleared first, so an empty list leaves no section at all.
        adapter.removeAllSections();

        if(agendaList == null || agendaList.isEmpty()) {
            return;
        }

        String label = "Session";
        // One agenda gives "Session"; two or more give "Sessions".
        if(agendaList.size() > 1)
            label += "s";
        ExpertAgendaSection section = new ExpertAgendaSection(this, label, agendaList);
        section.setItemListener(this);


        adapter.addSection(section);

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(Agenda item) {
        if(item != null) {
            Intent detailIntent = new Intent(this, AgendaDetailActivity.class);
            // The agenda id is passed as the key the detail screen reads.
            detailIntent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            startActivity(detailIntent);
        }
    }
}
