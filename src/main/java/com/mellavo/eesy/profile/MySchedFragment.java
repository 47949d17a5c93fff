/*
 * Lists the user's saved agenda items (MyAgenda in the default Realm) sorted by start and then end
 * time, grouped into one section per distinct start time. onStart runs the Realm query, registers
 * a change listener that rebuilds the list through updateUI, calls MyAgenda.updateMyAgendaRealm,
 * and attaches agendaChildListener to the agenda content through Agenda.query. onStop detaches
 * both listeners. When an agenda node is removed remotely, the matching local entry is pruned.
 * Tapping an item opens AgendaDetailActivity for its id.
 */
package com.mellavo.eesy.profile;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.AgendaDetailActivity;
import com.mellavo.eesy.agenda.MyAgendaSection;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MySchedFragment extends FirebaseFragment implements MyAgendaSection.OnMyAgendaActionListener {

    //UI Components
    private View emptyView;
    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter adapter;

    /**
     * Live Realm results; its change listener is what keeps the list current after the first
     * build.
     */
    private RealmResults<MyAgenda> dataList;

    private CustomLinearLayoutManager layoutManager;

    private DatabaseReference agendaDatabaseReference;

    @Override
    public void onStart() {
        super.onStart();

        // The two arrays pair by index: sort by startTime ascending, then by endTime ascending.
        String[] fields = {"startTime", "endTime"};
        Sort[] sort = {Sort.ASCENDING, Sort.ASCENDING};
        // The reference returned by Agenda.query is kept so onStop can remove the same listener
        // from it.
        agendaDatabaseReference = Agenda.query(contentDatabaseReference, agendaChildListener);

        // Without a default Realm, dataList keeps its previous value, null on a first start, and
        // updateUI then shows the empty view.
        if (defaultRealm != null) {
            dataList = defaultRealm.where(MyAgenda.class).findAllSorted(fields, sort);
            dataList.addChangeListener(new RealmChangeListener<RealmResults<MyAgenda>>() {
                @Override
                public void onChange(RealmResults<MyAgenda> element) {
                    updateUI();
                }
            });

            MyAgenda.updateMyAgendaRealm(dataList, defaultRealm, contentDatabaseReference);
        }

        // Builds once immediately rather than waiting for the first Realm change notification.
        updateUI();
    }

    @Override
    public void onStop() {
        // What onStart attached is detached here and attached again on the next start.
        if (agendaDatabaseReference != null)
            agendaDatabaseReference.removeEventListener(agendaChildListener);
        if (dataList != null)
            dataList.removeAllChangeListeners();
        super.onStop();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sent every time the view is created.
        AnalyticsUtils.sendEvent(
                "view_myschedule",
                "item_name",
                PreferencesWrapper.getEventCode(getActivity()));

        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        SpannableString emptyMsg = new SpannableString(getString(R.string.empty_mysched_desc));
        // Precondition: the empty-message string contains a "+"; that single character is drawn as
        // the add icon, since idx would be -1 otherwise.
        int idx = emptyMsg.toString().indexOf("+");

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_small);
        // An ImageSpan draws its drawable within its bounds, so they are set to the icon's
        // intrinsic size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM);

        emptyMsg.setSpan(span, idx, idx + 1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        emptyView = UIUtils.setEmptyView(view,
                R.drawable.ic_empty_my_sched,
                getString(R.string.empty_mysched_main),
                emptyMsg);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is turned off; the list is refreshed from Realm changes instead.
        swipeRefreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        // Kept as a field so updateUI can scroll to the ongoing section.
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    protected void updateUI() {
        // The Realm listener can fire when the fragment is not attached, when its views must not
        // be touched.
        if (!isAdded()) {
            return;
        }

        boolean isShowList = dataList != null && !dataList.isEmpty();
        if (!isShowList) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        emptyView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        // Every call rebuilds all sections from scratch.
        adapter.removeAllSections();

        //Data sectioning preparation
        List<MyAgenda> dataInSection;
        // LinkedHashMap keeps insertion order, so sections follow the sorted order of dataList.
        // Items starting at 9:00, 9:00 and 10:00 give two sections of sizes 2 and 1.
        Map<Long, List<MyAgenda>> groupedData = new LinkedHashMap<>();
        for (MyAgenda data : dataList) {
            if (groupedData.containsKey(data.getStartTime())) {
                groupedData.get(data.getStartTime()).add(data);
                continue;
            }
            dataInSection = new ArrayList<>();
            dataInSection.add(data);
            groupedData.put(data.getStartTime(), dataInSection);
        }

        boolean hasData = groupedData.size() > 0;
        if (!hasData) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            return;
        }
        // Adapter positions count one header row per section plus its items.
        int indexOnGoing = 0;
        int incrementalIndexCount = 0;
        for (Map.Entry<Long, List<MyAgenda>> entry : groupedData.entrySet()) {
            List<MyAgenda> myAgendaListSection = entry.getValue();
            MyAgendaSection section = new MyAgendaSection(getActivity(), myAgendaListSection);
            // Within a section items are sorted by end time, so the last one ends latest; an end
            // time of -1 means none, and the section then runs to the end of its start day.
            MyAgenda lastObject = myAgendaListSection.get(myAgendaListSection.size() - 1);
            long endTimeSection;
            if (lastObject.getEndTime() != -1) {
                endTimeSection = lastObject.getEndTime();
            } else {
                endTimeSection = TimeUtils.getEndOfDay(entry.getKey());
            }
            long startTimeSection = entry.getKey();
            section.setSectionTime(startTimeSection, endTimeSection);
            section.setItemListener(this);

            // The start time is the section's tag, which is unique because it is the map key.
            adapter.addSection(String.valueOf(startTimeSection), section);
            // Each later ongoing section overwrites the index, so the last ongoing one is the
            // scroll target.
            if (TimeUtils.isSessionOnGoing(startTimeSection, endTimeSection)) {
                indexOnGoing = incrementalIndexCount;
            }
            int iterSize = myAgendaListSection.size();
            // Sections of 2 and 1 items start at positions 0 and 3.
            incrementalIndexCount += iterSize + 1;
        }
        groupedData.clear();
        adapter.notifyDataSetChanged();
        // An index of 0 means either nothing is ongoing or the first section is, and in both cases
        // the list stays at the top.
        if (indexOnGoing > 0) {
            layoutManager.scrollToPositionWithOffset(indexOnGoing, 0);
        }
    }

        @Override
        public void onViewDetail (MyAgenda myAgenda){
            // A null item is ignored; otherwise its id is passed to the detail screen.
            if (myAgenda != null) {
                Intent intent = new Intent(getActivity(), AgendaDetailActivity.class);
                intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", myAgenda.getId());
                startActivity(intent);
            }
        }

        // Only removed agenda nodes are handled; they prune the matching local schedule entry.
        private ChildEventListener agendaChildListener = new ChildEventListener() {
            // Added, changed and moved nodes and cancellation are ignored here.
            @Override
            public void onChildAdded(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildChanged(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onChildRemoved(DataSnapshot dataSnapshot) {
                // The removed node is parsed, and the schedule entry with its id is removed from
                // the default Realm.
                Agenda agenda = Agenda.parse(dataSnapshot);
                MyAgenda.removeNonExistentEntry(agenda.id, defaultRealm);
            }

            @Override
            public void onChildMoved(DataSnapshot dataSnapshot, String s) {

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        };
    }
