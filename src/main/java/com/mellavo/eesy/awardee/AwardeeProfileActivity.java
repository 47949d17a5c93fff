/*
 * Shows one awardee's profile: a collapsing header image, avatar, name, affiliation and
 * description, plus an optional section of the agenda sessions the awardee is assigned to. The
 * awardee id comes from the intent, and the activity finishes at once if it is missing. A Firebase
 * value listener on the awardee node fills the awardee and, when assignments are shown, starts one
 * agenda query per assignment key, gathering the replies into agendaList and showing them as a
 * single section. Tapping a session opens AgendaDetailActivity, and the listener is removed in
 * onDestroy.
 */
package com.mellavo.eesy.awardee;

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
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Awardee;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.expert.ExpertAgendaSection;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.List;

public class AwardeeProfileActivity extends FirebaseActivity implements ListAction.OnItemListener<Agenda> {
    /**
     * Intent extra that turns the assigned-sessions list on or off; it defaults to true when
     * absent.
     */
    public static final String EXTRA_SHOW_ASSIGNMENT = "com.mellavo.eesy.EXTRA_SHOW_ASSIGNMENT";
    private ImageView ivHeader;
    private ImageView avatar;
    private TextView tvLabel;
    private TextView tvSublabel;
    private TextView tvDescription;
    private AppBarLayout appBarLayout;

    private DatabaseReference awardeesDatabaseReference;
    /**
     * Runs on the first load and on every later change of the awardee node; a snapshot that does
     * not exist leaves the screen unchanged.
     */
    private ValueEventListener awardeeEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AwardeeProfileActivity.this, "onDataChange dataSnapshotExists:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");
            if (dataSnapshot.exists()) {
                awardee = Awardee.parse(dataSnapshot);
                if (showAssignment) {
                    if (agendaList == null) {
                        agendaList = new ArrayList<>();
                    } else {
                        agendaList.clear();
                    }
                    // The list is emptied and the section redrawn before new queries start, so
                    // sessions from an earlier snapshot disappear right away.
                    setAgendaExperts();
                    // Each snapshot bumps the generation and its agenda callbacks capture the new
                    // value; a reply from an older snapshot fails the check below and is dropped,
                    // so two quick updates cannot mix their sessions. For example, after snapshots
                    // 1 and 2, a late reply tagged 1 is ignored because agendaGeneration is 2.
                    final int generation = ++agendaGeneration;
                    // Only the keys under assignments are used; each is looked up as a separate
                    // agenda, and sessions are added in the order the replies arrive, not key
                    // order.
                    for (DataSnapshot data : dataSnapshot.child("assignments").getChildren()) {
                        Agenda.queryByKey(contentDatabaseReference, data.getKey(), new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                if (generation != agendaGeneration) return;
                                if (dataSnapshot.exists()) {
                                    final Agenda agenda = Agenda.parse(dataSnapshot);
                                    agendaList.add(agenda);
                                }
                                // The section is rebuilt after every reply, even for a missing
                                // agenda, so the list grows as sessions come in.
                                setAgendaExperts();
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                }
                updateUI();
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    private String expertId;
    private SectionedRecyclerViewAdapter adapter;
    private List<Agenda> agendaList;
    private Awardee awardee;
    private boolean showAssignment;
    /**
     * Counts awardee snapshots that started agenda queries; agenda replies compare against it to
     * discard those from superseded snapshots.
     */
    private int agendaGeneration;
    private boolean offsetListenerAdded;

    @Override
    public boolean listenToEvent() {return true;}

    /**
     * Sets the header image from the event's headerUrl; with no event or an empty headerUrl, an
     * empty URL is passed with default_header_banner as the fallback.
     */
    @Override
    public void eventOutput(Event event) {
        String url = "";
        if (event != null && !TextUtils.isEmpty(event.headerUrl)) {
            url = event.headerUrl;
        }
        AppUtils.applyImageCache(this, url, ivHeader, R.drawable.default_header_banner);
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_expert);
        setupActionBar(true, "");

        expertId = getIntent().getStringExtra("com.mellavo.eesy.EXTRA_KEY_ID");
        if (TextUtils.isEmpty(expertId)) {
            Toast.makeText(this, "No profile to view", Toast.LENGTH_SHORT).show();
            // finish() does not return, so return here to skip the setup below.
            finish();
            return;
        }
        showAssignment = getIntent().getBooleanExtra(EXTRA_SHOW_ASSIGNMENT, true);
        appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        CollapsingToolbarLayout collapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar);
        ivHeader = findViewById(R.id.backdrop);
        avatar = findViewById(R.id.avatar);
        tvLabel = findViewById(R.id.tv_name);
        tvSublabel = findViewById(R.id.tv_affiliation);
        tvDescription = findViewById(R.id.label_desc);
        collapsingToolbarLayout.setContentScrimColor(
                getResources().getColor(R.color.primaryColor));

        RecyclerView recyclerView = findViewById(R.id.recyclerview);
        // Scrolling is turned off both in the view and in the layout manager, and auto-measure is
        // on so the list is measured to the height of its rows.
        recyclerView.setHasFixedSize(true);
        recyclerView.setNestedScrollingEnabled(false);
        CustomLinearLayoutManager mgr = new CustomLinearLayoutManager(this);
        mgr.setScrollEnabled(false);
        mgr.setAutoMeasureEnabled(true);
        recyclerView.setLayoutManager(mgr);
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        // Starts listening for the awardee with this id; the returned reference is kept so
        // onDestroy removes the same listener.
        awardeesDatabaseReference = Awardee.queryListByKey(contentDatabaseReference, expertId, awardeeEventListener);
    }

    @Override
    protected void onDestroy() {
        // The reference is still null when onCreate returned early for a missing id, so this check
        // keeps onDestroy from dereferencing it.
        if (awardeesDatabaseReference != null)
            awardeesDatabaseReference.removeEventListener(awardeeEventListener);
        super.onDestroy();
    }

    private void updateUI() {
        if (awardee != null) {
            // The offset listener is added on the first data change only, so repeated updates
            // do not stack listeners.
            if (!offsetListenerAdded) {
            offsetListenerAdded = true;
            appBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                boolean isShown = false;
                int scrollRange = -1;
                @Override
                public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                    // The total scroll range is read once, on the first offset callback, and
                    // reused after that.
                    if (scrollRange == -1) {
                        scrollRange = appBarLayout.getTotalScrollRange();
                    }
                    // verticalOffset runs from 0 when expanded down to minus the scroll range when
                    // fully collapsed, so the sum is zero only when collapsed, e.g. range 300 and
                    // offset -300. Then the header labels and avatar are hidden and the name moves
                    // into the toolbar; isShown keeps each switch from repeating on every
                    // callback.
                    if (scrollRange + verticalOffset == 0) {
                        if (!isShown) {
                            tvLabel.setVisibility(View.GONE);
                            tvSublabel.setVisibility(View.GONE);
                            avatar.setVisibility(View.GONE);
                            // awardee is read when the callback runs, so the toolbar title follows
                            // the latest snapshot.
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
            }

            // Name and affiliation keep their previous text when the new value is empty, while an
            // empty description hides its view instead.
            if (!TextUtils.isEmpty(awardee.name))
                tvLabel.setText(awardee.name);
            if (!TextUtils.isEmpty(awardee.affiliation))
                tvSublabel.setText(awardee.affiliation);
            if (!TextUtils.isEmpty(awardee.description)) {
                tvDescription.setText(awardee.description);
                tvDescription.setVisibility(View.VISIBLE);
            } else {
                tvDescription.setVisibility(View.GONE);
            }
            AppUtils.applyImageCache(this, awardee.imageLink, avatar, R.drawable.ic_speaker_default);
        } else {
            // awardee is only ever set by Awardee.parse just before updateUI, so this shows when
            // that parse gave null.
            Toast.makeText(this, getString(R.string.error_invalid_data), Toast.LENGTH_SHORT).show();
        }

    }

    private void setAgendaExperts() {
        // Rebuilds from scratch on every call: all sections are removed and, if agendaList has
        // items, one section is added, titled Session for one item and Sessions for more.
        adapter.removeAllSections();

        if (agendaList != null && !agendaList.isEmpty()) {
            String label = "Session";
            if (agendaList.size() > 1)
                label += "s";

            ExpertAgendaSection section = new ExpertAgendaSection(this, label, agendaList);
            section.setItemListener(this);
            adapter.addSection(section);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(Agenda item) {
        if (item != null) {
            Intent intent = new Intent(this, AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            startActivity(intent);
        }
    }
}
