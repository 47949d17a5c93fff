/*
 * Shows the user's saved agenda entries from defaultRealm, grouped into one section per start
 * time, or an empty-state message when there are none. onStart queries the entries sorted by start
 * and then end time and redraws on each Realm change. It also listens on the remote agenda node,
 * so an agenda removed remotely is deleted locally, which in turn triggers a redraw. onStop
 * detaches both listeners. updateUI rebuilds every section from the query each time and scrolls to
 * a session in progress. Tapping an entry opens its detail screen.
 */
package com.mellavo.acb.profile;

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
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.AgendaDetailActivity;
import com.mellavo.acb.agenda.MyAgendaSection;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.MyAgenda;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Section showing the user's personal schedule.
 */

public class MySchedFragment extends FirebaseFragment
        implements MyAgendaSection.OnMyAgendaActionListener{

    private SectionedRecyclerViewAdapter adapter;

    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * The live sorted query from defaultRealm. Its change listener is what keeps the list current.
     */
    private RealmResults<MyAgenda> dataList;
    private CustomLinearLayoutManager layoutManager;
    private DatabaseReference agendaDatabaseReference;

    /**
     * Cleans up data no longer existing in the db.
     */
    private ChildEventListener agendaChildListener = new ChildEventListener() {
        @Override
        public void onChildAdded(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildChanged(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onChildRemoved(DataSnapshot dataSnapshot) {
            Agenda agenda = Agenda.parse(dataSnapshot);
            MyAgenda.removeNonExistentEntry(agenda.id , defaultRealm);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {

        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public void onStart(){
        super.onStart();
        // Sorting by start time puts entries with the same start next to each other, and the
        // secondary end-time sort puts the latest-ending one last. updateUI relies on both when it
        // groups entries and picks a section's end time.
        String[] sortField = new String[]{"startTime",
                "endTime"};
        Sort[] order = new Sort[]{Sort.ASCENDING, Sort.ASCENDING};

        // The returned reference is kept so that onStop can detach the same listener.
        agendaDatabaseReference = Agenda.query(contentDatabaseReference, agendaChildListener);

        // Without a Realm, dataList keeps its old value, null on the first start, and updateUI
        // shows the empty state.
        if(defaultRealm != null) {
            dataList = defaultRealm.where(MyAgenda.class).findAllSorted(sortField, order);
            dataList.addChangeListener(new RealmChangeListener<RealmResults<MyAgenda>>() {
                @Override
                public void onChange(RealmResults<MyAgenda> list) {
                    updateUI();
                }
            });

            MyAgenda.updateMyAgendaRealm(dataList, defaultRealm, contentDatabaseReference);
        }
        // Drawn once directly, so the screen is filled without waiting for a Realm change.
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Logged each time the view is created, not once per fragment.
        AnalyticsUtils.sendEvent("view_myschedule", "item_name",
                PreferencesWrapper.getEventCode(getActivity()));
        View view = inflater.inflate(R.layout.container_recyclerview,
                container, false);

        //Setup empty state
        SpannableString emptyMsg = new SpannableString(getString(R.string.empty_mysched_desc));
        // The message text must contain a "+". That character is replaced by the add icon, since
        // the span covers exactly one character starting there.
        int indexOfAdd = emptyMsg.toString().indexOf("+");
        Drawable icon = ContextCompat.getDrawable(getActivity(), R.drawable.ic_add_small);
        // An ImageSpan draws its drawable within the drawable's bounds, so they are set to the
        // icon's own size.
        icon.setBounds(0,0, icon.getIntrinsicWidth(), icon.getIntrinsicHeight());
        ImageSpan span = new ImageSpan(icon, ImageSpan.ALIGN_BOTTOM);
        emptyMsg.setSpan(span, indexOfAdd, indexOfAdd+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

         emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_my_sched,
                getString(R.string.empty_mysched_main), emptyMsg);

        final SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is turned off, since the list follows Realm changes instead.
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);

        return view;
    }

    /**
     * Realm can report changes while the fragment is detached, so the redraw is skipped then.
     */
    protected void updateUI(){
        if(!isAdded()){
            return;
        }
        int scrollPosition = 0;
        if(dataList !=null &&
                !dataList.isEmpty()){
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.removeAllSections();

            // A LinkedHashMap keeps keys in insertion order, so the sections follow the sorted
            // query. Entries with equal start times share one list.
            Map<Long, List<MyAgenda>> grouping = new LinkedHashMap<>();
            for(MyAgenda data : dataList){
                if(grouping.containsKey(data.getStartTime())){
                    List<MyAgenda> list = grouping.get(data.getStartTime());
                    list.add(data);
                }else{
                    List<MyAgenda> list = new ArrayList<>();
                    list.add(data);
                    grouping.put(data.getStartTime(), list);
                }
            }

            if (grouping.size() > 0) {

                int previousAdapterCount = 0;
                Iterator<Map.Entry<Long, List<MyAgenda>>> iterator = grouping.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry<Long, List<MyAgenda>> entry = iterator.next();
                    List<MyAgenda> list = entry.getValue();
                    MyAgendaSection section = new MyAgendaSection(getActivity(), list);
                    // Fall back to the end of the day when the last session has no end time
                    long endTime = list.get(list.size() - 1).getEndTime() != -1L ? list.get(list.size() - 1).getEndTime() :
                            TimeUtils.getEndOfDay(entry.getKey());
                    long startDate = entry.getKey();
                    section.setSectionTime(startDate, endTime);
                    section.setItemListener(this);
                    // The start time is used as the section tag. It is unique because each start
                    // time forms one group.
                    adapter.addSection(String.valueOf(startDate), section);
                    // The section's header position is remembered when its session is in progress.
                    // For example, with sections of 2 and 3 entries, the headers sit at 0 and 3.
                    // If the second section is in progress, the list scrolls to 3. When several
                    // sections are in progress, the last one wins.
                    boolean isToday = TimeUtils.isSessionOnGoing(startDate, endTime);
                    if (isToday) scrollPosition = previousAdapterCount;
                    // Save number of items in this section + 1 for its header/title
                    previousAdapterCount += list.size() + 1;
                }
                grouping.clear();
                adapter.notifyDataSetChanged();
                // A position of 0 is already the top, so no scroll is needed.
                if (scrollPosition > 0) layoutManager.scrollToPositionWithOffset(scrollPosition, 0);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }
        }else{
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onViewDetail(MyAgenda agendaData) {
        if(agendaData != null){
            Intent intent = new Intent(getActivity(), AgendaDetailActivity.class);
            // The key must match the one AgendaDetailActivity reads to find the entry.
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", agendaData.getId());
            startActivity(intent);
        }
    }
}
