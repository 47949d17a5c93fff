/*
 * Shows one awardee's profile in a collapsing app bar layout, loaded by the id in the launching
 * intent. onCreate prepares the views and starts a listener query. Each data change parses the
 * awardee and refreshes the header texts and avatar through updateUI. When assignments are shown,
 * it also queries each assigned agenda and rebuilds a single sessions section as results arrive.
 * The event header image arrives separately through eventOutput, and tapping a session opens its
 * agenda detail.
 */
package com.mellavo.acb.awardee;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.Awardee;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.expert.ExpertAgendaSection;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AwardeeProfileActivity extends FirebaseActivity implements ListAction.OnItemListener<Agenda> {


    /**
     * Intent extra that hides the sessions list when it is false; if the extra is absent the list
     * is shown.
     */
    public static final String EXTRA_SHOW_ASSIGNMENT = "com.mellavo.eesy.EXTRA_SHOW_ASSIGNMENT";

    private AppBarLayout appBarLayout;
    private AppBarLayout.OnOffsetChangedListener offsetChangedListener;
    private TextView tvLabel;
    private TextView tvSublabel;
    private TextView tvDescription;
    private ImageView avatar;
    private ImageView ivHeader;
    private DatabaseReference awardeesDatabaseReference;
    private SectionedRecyclerViewAdapter adapter;
    private Awardee awardee;
    private String expertId;
    private boolean showAssignment;
    /**
     * Replaced by a new list on each awardee data change. The per-agenda callbacks compare against
     * it to tell whether they still belong to the latest snapshot.
     */
    private List<Agenda> agendaList;

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event event) {
        // With no event, or an event without a header url, an empty string is passed along with
        // default_header_banner as the default drawable.
        String eventUrl = "";
        if (event != null && !TextUtils.isEmpty(event.headerUrl)) {
            eventUrl = event.headerUrl;
        }
        AppUtils.applyImageCache(this, eventUrl, ivHeader, R.drawable.default_header_banner);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_expert);

        setupActionBar(true, "");

        expertId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
        // Finish does not stop onCreate, so it returns here before a query starts with the empty
        // id.
        if (TextUtils.isEmpty(expertId)) {
            Toast.makeText(this, "No profile to view", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        showAssignment = getIntent().getBooleanExtra(EXTRA_SHOW_ASSIGNMENT, true);

        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);

        ivHeader = (ImageView) findViewById(R.id.backdrop);
        avatar = (ImageView) findViewById(R.id.avatar);
        tvLabel = (TextView) findViewById(R.id.tv_name);
        tvSublabel = (TextView) findViewById(R.id.tv_affiliation);
        tvDescription = (TextView) findViewById(R.id.label_desc);

        collapsingToolbarLayout.setContentScrimColor(getResources().getColor(R.color.primaryColor));

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerview);
        // The list never scrolls on its own: nested scrolling and the layout manager's scrolling
        // are both off, and auto-measure sizes the list to its rows.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);

        CustomLinearLayoutManager layoutManager = new CustomLinearLayoutManager(this);
        layoutManager.setScrollEnabled(false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        // The returned reference is kept so that onDestroy can detach this same listener.
        awardeesDatabaseReference = Awardee.queryListByKey(contentDatabaseReference, expertId, awardeeEventListener);
    }

    @Override
    protected void onDestroy() {
        // The reference is null when onCreate returned early for an empty id.
        if (awardeesDatabaseReference != null) {
            awardeesDatabaseReference.removeEventListener(awardeeEventListener);
        }

        super.onDestroy();
    }

    private void updateUI() {
        if (awardee != null) {
            // The offset listener of an earlier data change is replaced, so repeated updates do
            // not stack listeners on the app bar.
            if (offsetChangedListener != null) appBarLayout.removeOnOffsetChangedListener(offsetChangedListener);
            appBarLayout.addOnOffsetChangedListener(offsetChangedListener = new AppBarLayout.OnOffsetChangedListener() {
                // scrollRange is read once, on the first offset change, and then cached; -1 means
                // it has not been read yet.
                int scrollRange = -1;
                boolean isShown = false;

                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 down to minus the total range, so the sum is zero
                    // only when the bar is fully collapsed. For example, a range of 300 with an
                    // offset of -300 gives 0, and then the name moves into the toolbar.
                    if (scrollRange + verticalOffset == 0) {
                        if (!isShown) {
                            tvLabel.setVisibility(View.GONE);
                            tvSublabel.setVisibility(View.GONE);
                            avatar.setVisibility(View.GONE);
                            setToolbarTitle(awardee.name);
                            isShown = true;
                        }
                    } else if (isShown) {
                        avatar.setVisibility(View.VISIBLE);
                        tvLabel.setVisibility(View.VISIBLE);
                        tvSublabel.setVisibility(View.VISIBLE);
                        setToolbarTitle(" ");
                        isShown = false;
                    }
                }
            });

            // An empty name or affiliation leaves the earlier text in place, while an empty
            // description hides its view.
            if (!TextUtils.isEmpty(awardee.name)) {
                tvLabel.setText(awardee.name);
            }

            if (!TextUtils.isEmpty(awardee.affiliation)) {
                tvSublabel.setText(awardee.affiliation);
            }

            if (!TextUtils.isEmpty(awardee.description)) {
                tvDescription.setText(awardee.description);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }

            AppUtils.applyImageCache(this, awardee.imageLink, avatar, R.drawable.ic_speaker_default);
        } else {
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        }
    }

    private void setAgendaExperts() {
        // This runs after every agenda result, so the section is rebuilt from scratch each time.
        // For example, three assignments that all exist show 1, then 2, then 3 sessions, with the
        // label changing to "Sessions" from the second one on.
        adapter.removeAllSections();

        if (agendaList != null && !agendaList.isEmpty()) {
            String label;

            if (agendaList.size() > 1) {
                label = "Sessions";
            } else {
                label = "Session";
            }

            ExpertAgendaSection agendaSection = new ExpertAgendaSection(this, label, agendaList);
            agendaSection.setItemListener(this);
            adapter.addSection(agendaSection);
            adapter.notifyDataSetChanged();
        }
    }

    private ValueEventListener awardeeEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AwardeeProfileActivity.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // A missing node leaves the current view as it is, with no message.
            if (dataSnapshot.exists()) {
                awardee = Awardee.parse(dataSnapshot);

                if (showAssignment) {
                    // A fresh list is started so a data change does not keep sessions from the
                    // previous snapshot, and late results for that snapshot are dropped.
                    final List<Agenda> loadingList = new ArrayList<>();
                    agendaList = loadingList;
                    // Each child key under "assignments" is queried as an agenda id. Sessions are
                    // added as results arrive, so their order follows the arrival order, not the
                    // key order.
                    for (DataSnapshot agendaDataSnapshot : dataSnapshot.child("assignments").getChildren()) {
                        Agenda.queryByKey(contentDatabaseReference, agendaDataSnapshot.getKey(), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (loadingList != agendaList) {
                                    return;
                                }
                                if (dataSnapshot.exists()) {
                                    Agenda agenda = Agenda.parse(dataSnapshot);
                                    agendaList.add(agenda);
                                }
                                setAgendaExperts();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {
                            }
                        });
                    }
                }
                // The header is refreshed right away, before any agenda result, because it needs
                // only the awardee.
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            // On cancellation the error is logged and a toast is shown, and whatever is on screen
            // stays.
            DebugLog.w(AwardeeProfileActivity.this, "onCancelled:" + (databaseError != null ? databaseError.getMessage() : "NULL"));
            Toast.makeText(AwardeeProfileActivity.this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    public void onItemClick(Agenda item) {
        // A null item is ignored; otherwise the agenda id is passed under the same extra key this
        // activity reads for its own id.
        if (item != null) {
            Intent intent = new Intent(this, AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            startActivity(intent);
        }
    }

}
