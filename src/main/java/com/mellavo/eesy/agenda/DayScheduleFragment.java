/*
 * Shows one day's agenda sessions as a sectioned list, with a banner row on top and one section
 * per distinct start time. onCreate reads the day's time from the arguments and the bookmark
 * preference. onStart works out the day's start and end, attaches the remote and local listeners
 * when bookmarks are allowed, loads the banner from stored content properties, and starts
 * SetContentUITask. That task parses the stored agenda JSON off the main thread, replaces dataList
 * and calls updateUI, which rebuilds every section and scrolls to the ongoing one. onStop removes
 * the listeners that onStart attached.
 */
package com.mellavo.eesy.agenda;

import android.content.Intent;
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
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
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

public class DayScheduleFragment extends FirebaseFragment implements ListAction.OnItemListener<Agenda> {

    /**
     * Argument key for the day's time in millis. Any instant within the day works, since onStart
     * passes it through getStartOfDay and getEndOfDay.
     */
    public static final String EXTRA_START = "com.mellavo.eesy.EXTRA_START";
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * Day's agendas, ordered by start time. SetContentUITask replaces the whole list and updateUI
     * reads it, so updateUI's grouping depends on this order.
     */
    private List<Agenda> dataList;
    private SectionedRecyclerViewAdapter sectionedRecyclerViewAdapter;
    /**
     * Stays 0 when there are no arguments at all, and becomes -1 when the bundle lacks
     * EXTRA_START.
     */
    private long dateInMillis;
    private Event event;
    private CustomLinearLayoutManager layoutManager;
    /**
     * Read once in onCreate. It decides whether onStart attaches listeners and whether sections
     * receive the Realm.
     */
    private boolean isBookmarkAllowed;
    private DatabaseReference agendaChildDatabaseReference;
    /**
     * Kept so that onStop can detach bookmarkListener from the same results instance.
     */
    private RealmResults<MyAgenda> bookmarkResults;
    /**
     * Any change to the MyAgenda results rebuilds the whole list from the current dataList. The
     * list is not reloaded.
     */
    private final RealmChangeListener<RealmResults<MyAgenda>> bookmarkListener = new RealmChangeListener<RealmResults<MyAgenda>>() {
        @Override
        public void onChange(RealmResults<MyAgenda> element) {
            updateUI();
        }
    };
    /**
     * Only removals and moves do anything. Additions, changes and cancellation are ignored.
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
            // The removed agenda's id and the default Realm go to removeNonExistentEntry. Any
            // resulting bookmark change then reaches bookmarkListener.
            Agenda agenda = Agenda.parse(dataSnapshot);
            MyAgenda.removeNonExistentEntry(agenda.id, defaultRealm);
        }

        @Override
        public void onChildMoved(DataSnapshot dataSnapshot, String s) {
            Agenda agenda = Agenda.parse(dataSnapshot);
            // As with removals, the moved agenda's id is passed on so any bookmark that no
            // longer has a matching entry gets removed.
            MyAgenda.removeNonExistentEntry(agenda.id, defaultRealm);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {

        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            dateInMillis = bundle.getLong(EXTRA_START, -1L);
        }
        DebugLog.w(this, "dateInMillis:" + dateInMillis + "***");

        dataList = new ArrayList<>();
        // Defaults to true when the preference has never been set.
        isBookmarkAllowed = PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("enable_profile_mysched", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);
        refreshLayout = (SwipeRefreshLayout)view.findViewById(R.id.swiperefresh);
        // Swipe-to-refresh is disabled, so the indicator serves only as a loading spinner. onStart
        // turns it on and updateUI turns it off.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView)view.findViewById(R.id.recyclerview);
        layoutManager = new CustomLinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
        sectionedRecyclerViewAdapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(sectionedRecyclerViewAdapter);

        // updateUI shows this view and hides the list whenever dataList is empty.
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched,
                getString(R.string.empty_schedule_main), getString(R.string.empty_schedule_desc));

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // refreshLayout is only assigned in onCreateView, hence the null check.
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(true);
        }

        try {
            long start = TimeUtils.getStartOfDay(dateInMillis);
            long end = TimeUtils.getEndOfDay(dateInMillis);
            if (isBookmarkAllowed) {
                // The returned reference is kept so that onStop can remove agendaChildListener
                // from it.
                agendaChildDatabaseReference = Agenda.query(contentDatabaseReference, start, end, agendaChildListener);
                RealmQuery<MyAgenda> agendaQuery = defaultRealm.where(MyAgenda.class);
                // Bookmark results are kept, and listened to, only when the query yields a
                // non-null result.
                if (agendaQuery != null && agendaQuery.findAll() != null) {
                    bookmarkResults = agendaQuery.findAll();
                    // Refresh the list whenever the bookmarked agendas change.
                    bookmarkResults.addChangeListener(bookmarkListener);
                }
            }

            // A banner section exists only if an earlier updateUI added one, so on a first start
            // the null check skips this update. The new URL is used when updateUI builds the
            // banner.
            String json = PreferencesWrapper.getContentProperties(getActivity());
            if (JSONObjectWrapper.isValid(json)) {
                JSONObjectWrapper obj = new JSONObjectWrapper(json);
                event = new Event(obj);
                BannerSection section = (BannerSection) sectionedRecyclerViewAdapter.getSection("banner");
                if (section != null && event != null) {
                    section.setImageUrl(event.bannerUrl);
                    sectionedRecyclerViewAdapter.notifyItemChanged(0);
                }
            }

            SetContentUITask task = new SetContentUITask();
            // Runs on the thread pool instead of the default serial executor. start and end arrive
            // as times[0] and times[1].
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, start, end);

        } catch (JSONException e) {
            // A parse error here is thrown before the task is created, so the task does not run
            // and updateUI is not called from this path.
            PrintException.print(getActivity(), e);
        }
    }

    @Override
    public void onStop() {
        // Detaches in the same order as onStart attached.
        if (agendaChildDatabaseReference != null) {
            agendaChildDatabaseReference.removeEventListener(agendaChildListener);
        }
        if (bookmarkResults != null) {
            bookmarkResults.removeChangeListener(bookmarkListener);
            // Dropped so that the next onStart queries fresh results.
            bookmarkResults = null;
        }
        super.onStop();
    }

    @Override
    public void onItemClick(Agenda data) {
        // Clicks on agendas with a null or empty id are ignored. The analytics item name joins the
        // event code and the id, for example "ABC" and "42" give "ABC_42".
        if (data != null && !TextUtils.isEmpty(data.id)) {
            AnalyticsUtils.sendEvent("view_session_detail", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + data.id);

            Intent intent = new Intent(context, AgendaDetailActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", data.id);
            startActivity(intent);
        }
    }

    protected void updateUI() {
        // The Handler posts to the calling thread's looper, so the rebuild runs later. By then the
        // fragment may have been detached, which is why isAdded is checked first.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                boolean isAdded = isAdded();
                DebugLog.w(DayScheduleFragment.this, "updateUI isAdded:" + isAdded + "***");
                if (!isAdded) {
                    return;
                }
                int scrollToPosition = 0;

                // An empty list hides the recycler but leaves its old sections in place.
                if (dataList.isEmpty()) {
                    recyclerView.setVisibility(View.GONE);
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    // Sections are rebuilt from scratch each time, with a new banner added first
                    // so it sits at position 0.
                    sectionedRecyclerViewAdapter.removeAllSections();
                    emptyView.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);

                    BannerSection bannerSection = new BannerSection(context, R.layout.item_banner);
                    bannerSection.setImageUrl(event == null ? null : event.bannerUrl);
                    sectionedRecyclerViewAdapter.addSection("banner", bannerSection);

                    // LinkedHashMap keeps insertion order, so sections follow dataList's order.
                    // For example, starts 9:00, 9:00 and 10:00 give two sections of 2 and 1 items.
                    Map<Long, List<Agenda>> dataHashMap = new LinkedHashMap<>();

                    ListIterator<Agenda> iterator = dataList.listIterator();
                    while(iterator.hasNext()) {
                        Agenda data = iterator.next();
                        DebugLog.w(DayScheduleFragment.this, "updateUI mapping agendaTime:" + data.timeStart + "|title:" + data.program + "***");
                        if (dataHashMap.containsKey(data.getTimeStart())) {
                            dataHashMap.get(data.getTimeStart()).add(data);
                        } else {
                            List<Agenda> mSessionList = new ArrayList<>();
                            mSessionList.add(data);
                            dataHashMap.put(data.getTimeStart(), mSessionList);
                        }

                    }

                    AgendaSection section;
                    int i = 1;
                    for(Map.Entry<Long, List<Agenda>> item : dataHashMap.entrySet()){
                        final List<Agenda> agendaList = item.getValue();
                        // Within one start time, agendas are ordered by id as strings, so "10"
                        // sorts before "9".
                        Collections.sort(agendaList, new Comparator<Agenda>() {
                            @Override
                            public int compare(Agenda lhs, Agenda rhs) {
                                return lhs.id.compareTo(rhs.id);
                            }
                        });

                        // With bookmarks allowed, the section receives defaultRealm as well.
                        if (isBookmarkAllowed) {
                            section = new AgendaSection(agendaList, defaultRealm);
                        } else {
                            section = new AgendaSection(agendaList);
                        }

                        // The last agenda after the id sort supplies the end time. An end of -1
                        // falls back to the end of the day of the group's start.
                        Agenda object = agendaList.get(agendaList.size() - 1);
                        long endTime;
                        if (object.getTimeEnd() != -1L) {
                            endTime = object.getTimeEnd();
                        } else {
                            endTime = TimeUtils.getEndOfDay(item.getKey());
                        }
                        long startTime = item.getKey();

                        section.setSectionTime(startTime, endTime);
                        section.setItemListener(DayScheduleFragment.this);

                        sectionedRecyclerViewAdapter.addSection(section);

                        // When more than one section is ongoing, the last one wins the scroll
                        // target.
                        boolean isOnGoing = TimeUtils.isSessionOnGoing(startTime, endTime);
                        if (isOnGoing) {
                            scrollToPosition = i;
                        }
                        // Position counter for the adapter: each section takes one header row plus
                        // its items, after the banner's row at 0. With a 2-item section at i = 1,
                        // the next section's header lands at i = 4.
                        i += agendaList.size() + 1;
                    }
                    dataHashMap.clear();

                    sectionedRecyclerViewAdapter.notifyDataSetChanged();
                    // Position 0 is never scrolled to, so the list stays at the top when no section
                    // is ongoing.
                    if (scrollToPosition > 0) {
                        layoutManager.scrollToPositionWithOffset(scrollToPosition, 0);
                    }
                }

                // Runs in both branches, so the spinner stops whether or not data was found.
                refreshLayout.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the day's agenda list off the main thread. It returns true only when the stored JSON
     * is valid and fully parsed.
     */
    private class SetContentUITask extends AsyncTask<Long, Void, Boolean> {

        @Override
        protected Boolean doInBackground(Long... times) {
            long start = times[0];
            long end = times[1];
            try {
                // Reads the stored agenda JSON for the [start, end] range passed from onStart.
                String jsonString = PreferencesWrapper.getContentAgenda(getActivity(), start, end);
                if (JSONArrayWrapper.isValid(jsonString)) {

                    JSONArrayWrapper dataObject = new JSONArrayWrapper(jsonString);
                    // A new list is filled here on the background thread and replaces the one made
                    // in onCreate only once complete. updateUI later reads dataList on the main thread.
                    List<Agenda> list = new ArrayList<>();
                    for (int i = 0; i < dataObject.length(); i++) {
                        JSONObjectWrapper sObj = dataObject.getJSONObjectWrapper(i);
                        Agenda agenda = new Agenda(sObj);
                        DebugLog.w(DayScheduleFragment.this, "SetContentUITask agenda id:" + agenda.id + "|title:" +
                                (agenda.program != null ? agenda.program : "NULL") + "***");
                        list.add(agenda);
                    }

                    // This order becomes dataList's order, and updateUI groups and emits sections
                    // in that order.
                    Collections.sort(list, new Comparator<Agenda>() {
                        @Override
                        public int compare(Agenda o1, Agenda o2) {
                            return (int) o1.getTimeStart() - (int) o2.getTimeStart();
                        }
                    });

                    dataList = list;
                    return true;
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }

            // Reached for invalid JSON and after a caught JSONException.
            return false;
        }

        @Override
        protected void onPostExecute(Boolean isSuccess) {
            super.onPostExecute(isSuccess);
            // When the stored JSON is invalid or fails to parse, the list is cleared so the empty
            // view is shown and the refresh indicator is cleared.
            if (!isSuccess) {
                dataList = new ArrayList<>();
            }
            updateUI();
        }
    }
}
