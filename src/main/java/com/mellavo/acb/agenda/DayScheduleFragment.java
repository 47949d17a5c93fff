/*
 * Shows one day's agenda as a banner followed by sections of sessions grouped by start time, and
 * scrolls to the session that is ongoing. onCreate reads the day and the bookmark setting, and
 * onCreateView builds the list and its empty view. onStart registers a remote removal listener and
 * a local MyAgenda change listener, then runs SetContentUITask, which loads and sorts the day's
 * Agenda entries off the main thread. Both the task and every MyAgenda change end in updateUI,
 * which rebuilds all sections from the shared dataList. onStop detaches both listeners, so onStart
 * and onStop must stay paired.
 */
package com.mellavo.acb.agenda;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.MyAgenda;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.CustomLinearLayoutManager;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.json.JSONException;

/**
 * Receives row clicks from each AgendaSection it builds, through setItemListener in updateUI.
 */
public class DayScheduleFragment extends FirebaseFragment implements ListAction.OnItemListener<Agenda> {
    /**
     * Argument key for a timestamp anywhere inside the day to show. onStart widens it to the whole
     * day with getStartOfDay and getEndOfDay.
     */
    public static final String EXTRA_START = "com.mellavo.eesy.EXTRA_START";
    /**
     * When false, onStart registers no listeners and AgendaSection is built without the Realm.
     */
    private boolean isBookmarkAllowed;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    private View emptyView;
    private RecyclerView recyclerView;
    private CustomLinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Never changed in place: SetContentUITask swaps in a new sorted list, and updateUI only reads
     * it.
     */
    private List<Agenda> dataList;
    private Event event;
    /**
     * Stays 0 when the fragment has no arguments, and becomes -1 when the arguments lack
     * EXTRA_START.
     */
    private long dateInMillis;

    public DayScheduleFragment() {
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();

        if (bundle != null) {
            dateInMillis = bundle.getLong(EXTRA_START, -1);
        }


        DebugLog.w(this, "dateInMillis:"+dateInMillis+"***");
        dataList = new ArrayList<>();

        //Enabling and disabling My Schedule
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // An unset preference counts as enabled.
        isBookmarkAllowed = sharedPreferences.getBoolean("enable_profile_mysched", true);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_recyclerview, container, false);

        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        // Swipe-to-refresh is turned off, so the spinner is only a loading indicator: onStart
        // turns it on and updateUI turns it off.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);

        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);

        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        // updateUI switches between this view and recyclerView depending on whether dataList is
        // empty.
        emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched, getString(R.string.empty_schedule_main), getString(R.string.empty_schedule_desc));

        return rootView;
    }


    /**
     * Attached by Agenda.query to the current day's range in onStart.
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
            // An agenda also leaves this day's query when its time moves to another day, so its
            // bookmark is checked against the remote node: removed when the node is gone,
            // updated otherwise.
            MyAgenda myAgenda = defaultRealm.where(MyAgenda.class).equalTo("id", dataSnapshot.getKey()).findFirst();
            if (myAgenda != null)
                MyAgenda.updateMyAgendaRealm(Collections.singletonList(myAgenda), defaultRealm, contentDatabaseReference);
        }

        // Only removals are acted on. Adds, changes and moves are ignored.
        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
        }
    };

    /**
     * Kept so that the same listener can be detached in onStop or before the next registration.
     */
    private DatabaseReference agendaChildDatabaseReference;
    /**
     * Held so that its change listeners can be cleared in onStop or on the next onStart.
     */
    private RealmResults<MyAgenda> myAgendaResults;

    @Override
    public void onStart() {
        super.onStart();

        if (refreshLayout != null)
            refreshLayout.setRefreshing(true);

        try {
            // Both bounds come from the same dateInMillis, so the queried and loaded range is one
            // calendar day.
            long dateStart = TimeUtils.getStartOfDay(dateInMillis);
            long dateEnd = TimeUtils.getEndOfDay(dateInMillis);

            if (isBookmarkAllowed) {
                // ScheduleFragment also calls onStart directly, so earlier listeners go first.
                if (agendaChildDatabaseReference != null)
                    agendaChildDatabaseReference.removeEventListener(agendaChildListener);
                if (myAgendaResults != null)
                    myAgendaResults.removeAllChangeListeners();
                // The returned reference is the one the listener was attached to, and it is needed
                // later to detach it.
                agendaChildDatabaseReference = Agenda.query(contentDatabaseReference, dateStart, dateEnd, agendaChildListener);

                //Realm query
                RealmQuery<MyAgenda> realmQuery = defaultRealm.where(MyAgenda.class);
                if (realmQuery != null && realmQuery.findAll() != null) {
                    RealmResults<MyAgenda> realmResults = realmQuery.findAll();
                    myAgendaResults = realmResults;
                    // Any change to any MyAgenda row rebuilds the whole list, so bookmark toggles
                    // show up. A new listener is added on every onStart; the previous one is removed first and the last in onStop.
                    realmResults.addChangeListener(new RealmChangeListener<RealmResults<MyAgenda>>() {
                        @Override
                        public void onChange(RealmResults<MyAgenda> element) {
                            updateUI();
                        }
                    });
                }
            }

            String propertyString = PreferencesWrapper.getContentProperties(getActivity());
            if (JSONObjectWrapper.isValid(propertyString)) {
                JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(propertyString);
                event = new Event(jsonObjectWrapper);

                // The banner section exists only after an updateUI has run, so on a first start
                // this is null and updateUI sets the URL when it builds the section. Position 0 is
                // refreshed because the banner is the first section added.
                BannerSection bannerSection = (BannerSection) sectionedRecyclerViewAdapter.getSection("banner");
                if (bannerSection != null && event != null) {
                    bannerSection.setImageUrl(event.bannerUrl);
                    sectionedRecyclerViewAdapter.notifyItemChanged(0);
                }
            }

            SetContentUITask task = new SetContentUITask();
            // Runs on the thread pool instead of AsyncTask's serial default. The two bounds arrive
            // in doInBackground as longs[0] and longs[1].
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dateStart, dateEnd);
        } catch (JSONException e) {
            // A JSONException from the content properties skips the task, so updateUI is not
            // reached from this start and the spinner stays on.
            PrintException.print(getActivity(), e);
        }
    }

    @Override
    public void onStop() {
        // Listeners are detached before super.onStop. The next onStart adds new ones.
        if (agendaChildDatabaseReference != null)
            agendaChildDatabaseReference.removeEventListener(agendaChildListener);
        if (myAgendaResults != null)
            myAgendaResults.removeAllChangeListeners();

        super.onStop();
    }

    @Override
    public void onItemClick(Agenda data) {
        if (data != null && !TextUtils.isEmpty(data.id)) {
            // The analytics name joins the event code and the agenda id with an underscore.
            String itemName = PreferencesWrapper.getEventCode(getActivity()) + "_" + data.id;
            AnalyticsUtils.sendEvent("view_session_detail", "item_name", itemName);

            Intent intent = new Intent(context, AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", data.id);
            startActivity(intent);
        }
    }

    /**
     * Rebuilds every section from dataList. It is called from onPostExecute and from the MyAgenda
     * change listener.
     */
    protected void updateUI() {
        // The Handler uses the calling thread's looper, and the Runnable runs on a later loop
        // pass.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                //Print boolean
                boolean isAdded = isAdded();
                DebugLog.w(DayScheduleFragment.this, "updateUI isAdded:"+ isAdded+"***");

                // The fragment can be detached between the post and the run, and the views would
                // then be stale.
                if (!isAdded) return;

                // When empty, the previous sections stay in the adapter and are only hidden.
                if (dataList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    int headerPosition = 0;
                    int itemPosition = 0;
                    // Sections are rebuilt from scratch each time, so the banner is always the
                    // first section.
                    sectionedRecyclerViewAdapter.removeAllSections();
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    // Add Banner Section
                    BannerSection bannerSection = new BannerSection(context, R.layout.item_banner);
                    bannerSection.setImageUrl(event == null ? null : event.bannerUrl);
                    sectionedRecyclerViewAdapter.addSection("banner", bannerSection);

                    // LinkedHashMap keeps the first-seen order of start times. Because dataList is
                    // sorted by start time, sections come out in ascending time. For example,
                    // sessions at 9:00, 9:00 and 10:30 give two sections of 2 and 1 items.
                    Map<Long, List<Agenda>> scheduleMap = new LinkedHashMap<>();
                    ListIterator<Agenda> agendaListIterator = dataList.listIterator();

                    while (agendaListIterator.hasNext()) {
                        Agenda agenda = agendaListIterator.next();


                        DebugLog.w(DayScheduleFragment.this, "updateUI mapping agendaTime:"+ agenda.timeStart+"|title:"+agenda.program+"***");


                        if (scheduleMap.containsKey(agenda.getTimeStart()))
                            scheduleMap.get(agenda.getTimeStart()).add(agenda);
                        else {
                            List<Agenda> list = new ArrayList<Agenda>();
                            list.add(agenda);
                            scheduleMap.put(agenda.getTimeStart(), list);
                        }

                    }

                    for (Map.Entry<Long, List<Agenda>> entry : scheduleMap.entrySet()) {
                        List<Agenda> list = entry.getValue();

                        // Within one start-time slot, entries are ordered by comparing their ids.
                        Collections.sort(list, new Comparator<Agenda>() {
                            @Override
                            public int compare(Agenda c1, Agenda c2) {
                                return c1.id.compareTo(c2.id);
                            }
                        });

                        AgendaSection agendaSection;
                        if(isBookmarkAllowed){
                            agendaSection = new AgendaSection(list, defaultRealm);
                        }else{
                            agendaSection = new AgendaSection(list);
                        }
                         Agenda lastAgenda = list.get(list.size() - 1);
                        // The section ends at the end of the last entry after the id sort. An end
                        // of -1 falls back to the end of that entry's day.
                        long endTime = lastAgenda.getTimeEnd() != -1 ? lastAgenda.getTimeEnd() : TimeUtils.getEndOfDay(entry.getKey());
                        long startTime = entry.getKey();
                        agendaSection.setSectionTime(startTime, endTime);
                        agendaSection.setItemListener(DayScheduleFragment.this);
                        sectionedRecyclerViewAdapter.addSection(agendaSection);

                        // Position for current position
                        if (TimeUtils.isSessionOnGoing(startTime, endTime))
                            headerPosition = itemPosition;

                        // Increase itemPosition for items that should be before the current position
                        itemPosition += (list.size() + 1);
                    }

                    scheduleMap.clear();

                    sectionedRecyclerViewAdapter.notifyDataSetChanged();

                    // Scroll to current item
                    if (headerPosition > 0) layoutManager.scrollToPositionWithOffset(headerPosition + 1, 0);
                }

                // The spinner stops in both the empty and the filled case.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Loads the day's agenda JSON from preferences, parses and sorts it, then returns to the main
     * thread to redraw.
     */
    private class SetContentUITask extends AsyncTask<Long, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Long... longs) {
            long dateStart = longs[0];
            long dateEnd = longs[1];

            try {
                // The stored agenda JSON is looked up for the start and end of the day.
                String dataString = PreferencesWrapper.getContentAgenda(getActivity(), dateStart, dateEnd);
                if (JSONArrayWrapper.isValid(dataString)) {
                    JSONArrayWrapper jsonArrayWrapper = new JSONArrayWrapper(dataString);
                    // The new list is built off the main thread and replaces dataList only when
                    // complete, so an updateUI still reading the old list is not disturbed. If the
                    // data is invalid, the old list is kept and the UI is still updated.
                    List<Agenda> list = new ArrayList<>();

                    for (int i = 0; i < jsonArrayWrapper.length(); i++) {
                        JSONObjectWrapper jsonObjectWrapper = jsonArrayWrapper.getJSONObjectWrapper(i);
                        Agenda agenda = new Agenda(jsonObjectWrapper);

                        DebugLog.w(DayScheduleFragment.this, "SetContentUITask " + "agenda id:" + agenda.id + "|title:"+(agenda.program == null ? "NULL" : agenda.program)+"***");

                        list.add(agenda);
                    }

                    Collections.sort(list, new Comparator<Agenda>() {
                        public int compare(Agenda o1, Agenda o2) {
                            // Orders by ascending start time. Collections.sort is stable, so equal
                            // start times keep their JSON order until updateUI sorts them by id.
                            return Long.compare(o1.getTimeStart(), o2.getTimeStart());
                        }
                    });
                    dataList = list;

                    return true;
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }

            // Reached on an invalid string or a JSONException, and dataList stays as it was.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // On false, the old list is shown again so the refresh spinner set in onStart stops.
            updateUI();

        }
    }
}
