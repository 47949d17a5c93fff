/*
 * Shows an event's schedule in one of two ways: as a pager with one page per day plus an optional
 * poll page, or as a single day fragment, built from tab data read from Firebase and cached in
 * preferences. On start the user listener syncs the profile and then calls fetchTabs. The tab data
 * flows through setTabs into one of the updateView overloads, which build day fragments through
 * createSchedFragment. Each day fragment checks the agenda last-update node and may call
 * fetchAgenda, whose background task caches the agenda and then calls updateUI to restart the
 * child fragments. Shared fields carry state between these steps: neededRegistration (set by
 * setTabs, read when beacon check-in is set up), lastTab (kept across pager rebuilds) and
 * currentAgendaFetch (skips repeat agenda saves). The same fragment keeps an unread-notification
 * badge in the toolbar up to date.
 */
package com.mellavo.eesy.agenda;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.wrappers.JSONArrayWrapper;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.estimote.coresdk.common.requirements.SystemRequirementsChecker;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;
import com.estimote.coresdk.service.BeaconManager;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.DataTaskCallback;
import com.mellavo.eesy.data.PostDataTask;
import com.mellavo.eesy.data.model.Agenda;
import com.mellavo.eesy.data.model.Beacons;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.LastUpdate;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.data.model.Tab;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.feedback.PollFragment;
import com.mellavo.eesy.notification.NotificationActivity;
import com.mellavo.eesy.notification.gcm.AppFgNotifListener;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;

import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmResults;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a callback when a push message arrives, through the broadcast receiver registered in
 * onStart, so that it can recount unread notifications.
 */
public class ScheduleFragment extends FirebaseFragment implements AppFgNotifListener.NotificationCallback {

    private ViewPager viewPager;
    private TabLayout tabLayout;
    private ViewGroup containerFrame;

    /**
     * Holds the most recently created child page: the single-day fragment, or the last page added
     * by either populateFragments overload. updateUI falls back to it when the pager has no
     * adapter.
     */
    public FirebaseFragment dayFragment;

    private MenuItem menuItem;
    private View containerBadgeCnt;
    private TextView tvBadgCnt;
    private ImageView ivNotif;

    /**
     * Kept current by checkNotifCount and its Realm change listener. updateNotifBadgeCount only
     * reads it.
     */
    private int unreadNotifCount;
    private AppFgNotifListener notifReceiver;
    private RealmResults<Notification> unreadNotifs;

    private DatabaseReference userDatabaseReference;
    private DatabaseReference beaconsDatabaseReference;

    private List<Beacons> beaconsList;

    private DatabaseReference tabsDatabaseReference;
    private DatabaseReference eventDatabaseReference;
    private DatabaseReference agendaDatabaseReference;
    private Map<ValueEventListener, DatabaseReference> agendaListeners = new HashMap<>();

    private DatabaseReference luTabsDatabaseReference;
    private DatabaseReference luAgendaDatabaseReference;

    /**
     * True when the current time lies strictly inside any tab's registration window. setTabs
     * recomputes it, and checkRegistrationRequirements decides on it.
     */
    private boolean neededRegistration = false;

    /**
     * Set by the last-update listeners. When true, the matching tabs or agenda listener detaches
     * after its first delivery. When false, that listener stays attached and re-renders on every
     * later change.
     */
    private boolean tabsLastUpdateDetected = false;
    private boolean agendaLastUpdateDetected = false;

    /**
     * Page index the user last selected, or -1 if none has been selected yet. After a rebuild, a
     * value of 0 or more overrides the page chosen for today.
     */
    private int lastTab = -1;

    /**
     * Day-start timestamps whose agenda save task has already been launched. fetchAgenda uses it
     * to avoid saving the same day twice while the 10-second window is open.
     */
    private ArrayList<Long> currentAgendaFetch;

    private Handler fetchHandler = new Handler();
    /**
     * Runs 10 seconds after the latest agenda save task was launched. It empties the current list
     * and then swaps in a fresh one, which reopens fetching for every day.
     */
    private Runnable fetchRunnable = new Runnable() {
        @Override
        public void run() {
            DebugLog.w(ScheduleFragment.this, "fetchRunnable clear list");
            if (currentAgendaFetch != null) {
                currentAgendaFetch.clear();
            }
            currentAgendaFetch = new ArrayList<>();
        }
    };

    /**
     * One-shot listener on the tabs last-update node. It decides whether tabs must be fetched
     * again or can be drawn from the preferences cache. In every case it detaches after the first
     * result or error.
     */
    private ValueEventListener luTabsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ScheduleFragment.this, "onDataChange lastUpdate Tabs:" +
                    ((dataSnapshot != null)?dataSnapshot.toString():"NULL") +
                    "|dataSnapshotExists:" + ((dataSnapshot != null)?dataSnapshot.exists():"NULL") +
                    "***");
            try {
                // Reset before each result so that, when the node is missing, the tabs listener
                // started by fetchTabs stays attached for live updates.
                tabsLastUpdateDetected = false;
                String content = PreferencesWrapper.getContentTabs(ScheduleFragment.this.getActivity());
                if (dataSnapshot.exists()) {
                    tabsLastUpdateDetected = true;
                    LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
                    // When the stored comparison reports a change, the cache is treated as stale
                    // and the tabs are fetched. Otherwise the cached JSON is drawn directly, and a
                    // fetch happens only if that cache is not a valid array.
                    if (PreferencesWrapper.compareLastUpdateTabs(ScheduleFragment.this.getActivity(),
                            lastUpdate.updateTimestamp)) {
                        fetchTabs();
                    }
                    else {
                        if (JSONArrayWrapper.isValid(content)) {
                            JSONArrayWrapper jsonArrayWrapper =
                                    new JSONArrayWrapper(content);
                            setTabs(jsonArrayWrapper);

                        } else {
                            fetchTabs();
                        }
                    }
                }
                else {
                    // With no last-update node, a fetch happens only when both the cached tabs and
                    // the cached event properties are unusable. If either is valid, this branch
                    // draws nothing.
                    if (!JSONArrayWrapper.isValid(content) || !FormatUtility.isValidTrim(content)) {
                        if (!JSONObjectWrapper.isValid(PreferencesWrapper
                                .getContentProperties(ScheduleFragment.this.getActivity()))) {
                            fetchTabs();
                        }
                    }

                }
            } catch (JSONException e) {
                PrintException.print(ScheduleFragment.this, e);
            }

            if (luTabsDatabaseReference != null) {
                luTabsDatabaseReference.removeEventListener(luTabsValueListener);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
                    ((databaseError != null)?databaseError.getDetails():"NULL") +
                    "***");

            if (luTabsDatabaseReference != null) {
                luTabsDatabaseReference.removeEventListener(luTabsValueListener);
            }
        }
    };

    /**
     * Turns each child of the tabs node into a JSON object and compares the resulting array text
     * with the cached tabs. If the text differs, or the cache is blank, it updates the cache and
     * draws the new tabs. Otherwise it draws from the cache through loadLocalTabs. A missing node
     * or a cancelled query also falls back to the cache, so the screen is always drawn by some
     * path.
     */
    private ValueEventListener tabsValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ScheduleFragment.this, "onDataChange Tabs:" +
                    ((dataSnapshot != null)?dataSnapshot.toString():"NULL") +
                    "***");
            try {
                if(dataSnapshot.exists()) {
                    JSONArray jsonArray = new JSONArray();
                    if (dataSnapshot.hasChildren()) {
                        for (DataSnapshot item : dataSnapshot.getChildren()) {
                            JSONObject jsonObject = EESYJsonParser.toJsonObject(item);
                            jsonArray.put(jsonObject);
                        }
                    }
                    String content = PreferencesWrapper.getContentTabs(getActivity());
                    JSONArrayWrapper returnedTabs = new JSONArrayWrapper(jsonArray);
                    // Compares as exact strings. Re-ordered or re-formatted content from the
                    // server counts as a change and is re-cached.
                    if(!FormatUtility.isValidTrim(content) || !content.contentEquals(returnedTabs.toString())){
                        PreferencesWrapper.setContentTabs(getActivity(), returnedTabs.toString());
                        setTabs(returnedTabs);
                    }
                    else{
                        loadLocalTabs();
                    }
                }
                else{
                    loadLocalTabs();
                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }

            // Detaches only when the last-update node exists, because then changes are signalled
            // through that node instead.
            if (tabsLastUpdateDetected) {
                if (tabsDatabaseReference != null) {
                    tabsDatabaseReference.removeEventListener(tabsValueListener);
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
                    ((databaseError != null)?databaseError.getDetails():"NULL") +
                    "***");
            if (tabsLastUpdateDetected) {
                if (tabsDatabaseReference != null) {
                    tabsDatabaseReference.removeEventListener(tabsValueListener);
                }
            }
            loadLocalTabs();
        }
    };

    /**
     * Syncs the signed-in user's profile into the local Realm and then always calls fetchTabs,
     * even on error. Tab loading is therefore chained behind this listener and runs again each
     * time the user node changes.
     */
    private ValueEventListener userValueListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ScheduleFragment.this, "onDataChange user dataSnapshot:" +
                    ((dataSnapshot != null)?dataSnapshot.toString():"NULL") +
                    "***");

            if(dataSnapshot.exists()){
                AppUtils.updateProfile((FirebaseActivity) getActivity(),
                        userRealm, dataSnapshot);
            }
            else{
                // With no profile node, a local user record is built from the auth account's
                // display name, email and uid. The other fields are passed as null.
                FirebaseUser firebaseUser = authUtils.getCurrentUser();
                User.updateUserLocal(getActivity(), userRealm, firebaseUser.getDisplayName(), null,
                        firebaseUser.getEmail(), null, null, null, firebaseUser.getUid(), null);
            }

            fetchTabs();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
                    ((databaseError != null)?databaseError.getDetails():"NULL") +
                    "***");
            fetchTabs();
        }

    };

    /**
     * Rebuilds beaconsList from the beacons node and registers one monitoring region per beacon
     * with the application object. The list is kept so that checkRegistrationRequirements can add
     * the regions again after it enables beacon notifications.
     */
    private ValueEventListener beaconsValueListener = new ValueEventListener() {

        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ScheduleFragment.this, "onDataChange beacons dataSnapshot:" +
                    ((dataSnapshot != null)?dataSnapshot.toString():"NULL") +
                    "***");

            if(dataSnapshot.exists()) {
                beaconsList = new ArrayList<>();
                MainApp app = ((MainApp) getActivity().getApplication());
                for (DataSnapshot item : dataSnapshot.getChildren()) {
                    Beacons beacon = Beacons.parse(item);
                    beaconsList.add(beacon);
                    DebugLog.w(ScheduleFragment.this, "onDataChange beacon - " + beacon.print());

                    if(beacon != null) {
                        // UUID.fromString throws IllegalArgumentException when the stored uuid is
                        // not in standard UUID form. The major and minor values are narrowed to
                        // int for the region.
                        BeaconRegion beaconRegion = new BeaconRegion(beacon.identifier,
                                UUID.fromString(beacon.uuid),
                                (int) beacon.major, (int) beacon.minor);

                        app.addBeaconRegion(beaconRegion);
                    }
                }
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
                    ((databaseError != null)?databaseError.getDetails():"NULL") +
                    "***");
        }

    };

    /**
     * Attaches tabsValueListener to the tabs query. The returned reference is stored so that the
     * listener itself and onStop can detach it. Each call overwrites the previous reference.
     */
    private void fetchTabs(){
        DebugLog.w(this, "fetchTabs");

        if (tabsDatabaseReference != null) {
            tabsDatabaseReference.removeEventListener(tabsValueListener);
        }
        tabsDatabaseReference =
                Tab.query(MainApp.getContentDatabaseReference(), tabsValueListener);
    }

    /**
     * Returns false only for null input. A non-empty array is parsed into Tab objects, drawn
     * through updateView(List), and then scanned for an open registration window. A null or empty
     * array falls back to the event's start date and day count, taken either from the cached event
     * properties or from a one-shot query of the event node.
     */
    private boolean setTabs(JSONArrayWrapper jsonArrayWrapper){
        DebugLog.w(this, "setTabs jsonArrayWrapper:" +
                ((jsonArrayWrapper != null)?jsonArrayWrapper.toString():"NULL") +
                "***");

        boolean success = true;
        if(jsonArrayWrapper == null) success = false;

        if(success && jsonArrayWrapper.length() > 0) {
            List<Tab> tabList = new ArrayList<>();

            for (int i = 0; i < jsonArrayWrapper.length(); i++) {
                JSONObjectWrapper jsonObjectWrapper = jsonArrayWrapper.getJSONObjectWrapper(i);
                Tab tab = Tab.parse(jsonObjectWrapper);
                tabList.add(tab);
                DebugLog.w(ScheduleFragment.this, "onDataChange tab - " + tab.print());
            }

            updateView(tabList);

            // Cleared first and OR-accumulated across tabs, with the loop stopping at the first
            // open window. For example, with start 1000, end 5000 and a current time of 3000, the
            // check 1000 < 3000 && 3000 < 5000 makes it true.
            neededRegistration = false;
            for(Tab registrationTabDates : tabList) {
                if (FormatUtility.isValidTrim(registrationTabDates.registrationStartTime) &&
                        FormatUtility.isValidTrim(registrationTabDates.registrationEndTime)) {
                    Date registrationStartInstance = FormatUtility.getFormattedDate(getActivity(),
                            null, registrationTabDates.registrationStartTime, "M/d/yyyy HH:mm");
                    Date registrationEndInstance = FormatUtility.getFormattedDate(getActivity(),
                            null, registrationTabDates.registrationEndTime, "M/d/yyyy HH:mm");

                    // A tab whose start or end date failed to parse does not change the flag.
                    if (registrationStartInstance != null && registrationEndInstance != null) {
                        long registrationStartTime = registrationStartInstance.getTime();
                        long registrationEndTime = registrationEndInstance.getTime();
                        long currentTime = System.currentTimeMillis();

                        neededRegistration |= registrationStartTime < currentTime &&
                                currentTime < registrationEndTime;

                        DebugLog.w(ScheduleFragment.this, "onDataChange tab neededRegistration:" +
                                neededRegistration + "|currentTime:" +
                                currentTime + "|registrationStartTime:" +
                                registrationStartTime + "=" +
                                FormatUtility.getFormattedDate(registrationStartTime, "yyyy.MM.dd HH:mm") +
                                "|registrationEndTime:" +
                                registrationEndTime + "=" +
                                FormatUtility.getFormattedDate(registrationEndTime, "yyyy.MM.dd HH:mm") +
                                "***");
                    }

                    if (neededRegistration) break;
                }
            }
        }
        else {
            // Pages are then derived from the event's day count rather than from individual tabs.
            try {
                String contentProperties = PreferencesWrapper.getContentProperties(getActivity());
                if(JSONObjectWrapper.isValid(contentProperties)) {
                    JSONObjectWrapper jsonObjectWrapper =
                            new JSONObjectWrapper(contentProperties);
                    Event event = new Event(jsonObjectWrapper);
                    long eventStart = event.getStartDate();
                    int numberOfDays = event.tabs;
                    updateView(numberOfDays, eventStart);
                }
                else {
                    // On success, the event JSON is cached as content properties before updateView
                    // runs. This matters because updateView reads isPollActivated from that cache.
                    // The listener removes itself after the first result or error.
                    eventDatabaseReference =
                            Event.query(MainApp.getContentDatabaseReference(),
                                    new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot
                                                                         dataSnapshot) {
                                            DebugLog.w(ScheduleFragment.this, "onDataChange event " +
                                                    "dataSnapshot:" +
                                                    ((dataSnapshot != null)?dataSnapshot.toString():"NULL") +
                                                    "***");

                                            if (dataSnapshot.exists()) {
                                                Event event =
                                                        dataSnapshot.getValue(Event.class);
                                                JSONObjectWrapper eventObject = event.getJSONObject();
                                                PreferencesWrapper
                                                        .setContentProperties(getActivity(),
                                                                eventObject.toString());
                                                // These defaults are used only when the event is
                                                // null. With 0 days and no poll, updateView shows a
                                                // single day fragment for the start time -1.
                                                int numberOfDays = 0;
                                                long eventStart = -1;
                                                if (event != null) {
                                                    eventStart = event.getStartDate();
                                                    numberOfDays = event.tabs;
                                                }
                                                updateView(numberOfDays, eventStart);
                                            }
                                            if (eventDatabaseReference != null) {
                                                eventDatabaseReference
                                                        .removeEventListener(this);
                                            }
                                        }

                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {
                                            if (eventDatabaseReference != null) {
                                                eventDatabaseReference.removeEventListener(this);
                                            }
                                        }
                                    });

                }
            } catch (JSONException e) {
                PrintException.print(getActivity(), e);
            }
        }

        return success;
    }

    /**
     * Fetches one day's agenda, from the start to the end of the day containing dateInMillis, and
     * only when the network is available. Offline, the day fragments rely on whatever agenda is
     * already cached. Each result hands the snapshot to a background task that caches it and then
     * refreshes the UI.
     */
    private void fetchAgenda(long dateInMillis) {

        final long startOfDay = TimeUtils.getStartOfDay(dateInMillis);
        final long endOfDay = TimeUtils.getEndOfDay(dateInMillis);

        DebugLog.w(ScheduleFragment.this, "fetchAgenda startOfDay:" + startOfDay +
                "|endOfDay:" + endOfDay + "***");

        // Created lazily here because the list starts out null until the first fetch or the first
        // run of fetchRunnable.
        if(currentAgendaFetch == null){
            currentAgendaFetch = new ArrayList<>();
        }

        if(HardwareUtility.isInternetAvailable(getActivity())) {
            ValueEventListener agendaListener = new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            DebugLog.w(ScheduleFragment.this, "onDataChange startOfDay:" +
                                    startOfDay + "|endOfDay:" + endOfDay + "|Agenda:" +
                                    ((dataSnapshot != null)?dataSnapshot.toString():"NULL") +
                                    "|dataSnapshotExists:" +
                                    ((dataSnapshot != null)?dataSnapshot.exists():"NULL") +
                                    "***");

                            // Only the first result for a given day within the window starts a
                            // save task. Each launch restarts the 10-second timer. For example,
                            // launches at 0 s and 4 s mean the list is cleared at 14 s.
                            if(!currentAgendaFetch.contains(startOfDay)) {
                                currentAgendaFetch.add(startOfDay);
                                fetchHandler.removeCallbacks(fetchRunnable);
                                fetchHandler.postDelayed(fetchRunnable, 10000);
                                SetContentAgendaTask task = new SetContentAgendaTask(startOfDay, endOfDay);
                                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataSnapshot);
                            }
                            // This one flag is shared by all days and read when the result
                            // arrives, so it reflects the most recent agenda last-update result.
                            if (agendaLastUpdateDetected) {
                                DatabaseReference reference = agendaListeners.remove(this);
                                if (reference != null) {
                                    reference.removeEventListener(this);
                                }
                            }

                        }

                        @Override
                        public void onCancelled(DatabaseError databaseError) {
                            DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
                                    ((databaseError != null)?databaseError.getDetails():"NULL") +
                                    "***");
                            if (agendaLastUpdateDetected) {
                                DatabaseReference reference = agendaListeners.remove(this);
                                if (reference != null) {
                                    reference.removeEventListener(this);
                                }
                            }
                        }
                    };
            agendaDatabaseReference =
                    Agenda.query(contentDatabaseReference, startOfDay, endOfDay, agendaListener);
            agendaListeners.put(agendaListener, agendaDatabaseReference);
        }

    }

    /**
     * Parses agenda children off the main thread and stores them as a JSON string keyed by the
     * day's bounds. On the UI thread, it refreshes the pages only when storing reported success.
     */
    private class SetContentAgendaTask extends AsyncTask<DataSnapshot, Void, Boolean> {

        private long startOfDay;
        private long endOfDay;

        public SetContentAgendaTask(long startOfDay, long endOfDay) {
            this.startOfDay = startOfDay;
            this.endOfDay = endOfDay;
        }

        @Override
        protected Boolean doInBackground(DataSnapshot... dataSnapshots) {

            // Only the first snapshot passed to execute is read. A snapshot with no data returns
            // false, so no refresh happens.
            if(dataSnapshots[0].exists()) {
                JSONArrayWrapper agendaArray = new JSONArrayWrapper();
                for (DataSnapshot item : dataSnapshots[0].getChildren()) {
                    Agenda agenda = Agenda.parse(item);
                    JSONObjectWrapper agendaObject = agenda.getJSONObject();
                    agendaArray.put(agendaObject);
                    DebugLog.w(ScheduleFragment.this, "SetContentAgendaTask agenda id:" + agenda.id
                            + "|title:" +
                            ((agenda.program != null) ? agenda.program : "NULL") +
                            "***");
                }
                return PreferencesWrapper.setContentAgenda(getActivity(), startOfDay, endOfDay, agendaArray.toString());
            }
            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            // The result is a non-null Boolean because doInBackground always returns true or
            // false.
            if(result) {
                updateUI();
            }
        }
    }

    /**
     * Creates a day page whose start time is passed as an argument. Before that, it attaches a
     * one-shot listener on the agenda last-update node that decides whether this day's agenda must
     * be fetched. The field keeps the reference from the most recent call only.
     */
    private DayScheduleFragment createSchedFragment(long startTime){
        luAgendaDatabaseReference =
                LastUpdate.query(contentDatabaseReference, new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        DebugLog.w(ScheduleFragment.this, "onDataChange lastUpdate Agenda:" +
                                ((dataSnapshot != null)?dataSnapshot.toString():"NULL") +
                                "|dataSnapshotExists:" + ((dataSnapshot != null)?dataSnapshot.exists():"NULL") +
                                "***");

                        agendaLastUpdateDetected = false;

                        if(dataSnapshot.exists()) {
                            agendaLastUpdateDetected = true;
                            LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
                            // If the comparison reports a change, the day is fetched again. If
                            // not, it is fetched only when no non-blank agenda is cached for that
                            // day's bounds. A missing node always triggers a fetch.
                            if(PreferencesWrapper.compareLastUpdateAgenda(getActivity(),
                                    lastUpdate.updateTimestamp)){
                                fetchAgenda(startTime);
                            }
                            else {
                                long startOfDay = TimeUtils.getStartOfDay(startTime);
                                long endOfDay = TimeUtils.getEndOfDay(startTime);
                                String content = PreferencesWrapper.getContentAgenda(getActivity(),
                                        startOfDay, endOfDay);
                                if (!FormatUtility.isValidTrim(content)) {
                                    fetchAgenda(startTime);
                                }
                            }
                        }
                        else {
                            fetchAgenda(startTime);
                        }

                        if(luAgendaDatabaseReference != null) {
                            luAgendaDatabaseReference.removeEventListener(this);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                        DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:" +
                                ((databaseError != null)?databaseError.getDetails():"NULL") +
                                "***");
                        if(luAgendaDatabaseReference != null) {
                            luAgendaDatabaseReference.removeEventListener(this);
                        }
                    }
                }, "agenda");

        DayScheduleFragment dayScheduleFragment = new DayScheduleFragment();

        Bundle bundle = new Bundle();
        // The day page receives its start time in millis under this key.
        bundle.putLong("com.mellavo.eesy.EXTRA_START", startTime);
        dayScheduleFragment.setArguments(bundle);

        DebugLog.w(this, "createSchedFragment startTime:" + startTime + "|" +
                "dayFragment:" + ((dayScheduleFragment != null)?"OKAY":"NULL") +
                "***");

        return dayScheduleFragment;
    }
    
    @Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Enables the options menu so that onCreateOptionsMenu can add the notification item with
		// its badge.
		setHasOptionsMenu(true);

		AnalyticsUtils.sendEvent("view_schedule", "item_name", PreferencesWrapper.getEventCode(getActivity()));
    }
    
	/**
	 * Inflates the toolbar-with-tabs layout. It holds both a pager with tab strip and a plain
	 * container, and updateView shows one of them depending on the number of pages.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {

		View viewTabsContent = inflater.inflate(R.layout.container_toolbar_tab_fragment,
				container, false);

		setupCustomActionBar(viewTabsContent, getActivity().getResources().getColor
				(R.color.primaryColor), false, getString(R.string.navigation_schedule));

        viewPager = (ViewPager) viewTabsContent.findViewById(R.id.viewpager);
		containerFrame = (ViewGroup) viewTabsContent.findViewById(R.id.main_container);
        tabLayout = (TabLayout) viewTabsContent.findViewById(R.id.tabs);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener(){
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {}

            @Override
            public void onPageSelected(int position) {
                // Saved so that later pager rebuilds in updateView and refreshes in updateUI
                // return to this page.
                lastTab = position;
                DebugLog.w(ScheduleFragment.this, "onPageSelected lastTab:" +
                        lastTab + "***");
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });

		AppUtils.applyDrawableBackground(getActivity(), tabLayout.getBackground());

		return viewTabsContent;
	}

    /**
     * Online, it starts the user listener, which chains into fetchTabs, and the beacons query.
     * Offline, it writes a local user record from the auth account and draws tabs from the cache
     * right away. It then registers the push receiver that onStop unregisters, loads the badge
     * count, and checks registration. When offline, neededRegistration is already recomputed by
     * the synchronous loadLocalTabs call. When online, it still holds the value from an earlier
     * setTabs call.
     */
    @Override
    public void onStart() {
        super.onStart();

        FirebaseUser firebaseUser = null;
        if(authUtils != null) {
            firebaseUser = authUtils.getCurrentUser();
        }
        
        if(HardwareUtility.isInternetAvailable(getActivity())) {
            userDatabaseReference = User.addListener(firebaseUser, userValueListener);
            beaconsDatabaseReference = Beacons.query(MainApp.getContentDatabaseReference(), beaconsValueListener);
        }
        else {
            // authUtils may be null or report no user, so the local record is written only when an
            // account is present.
            if(firebaseUser != null) {
                User.updateUserLocal(getActivity(), userRealm, firebaseUser.getDisplayName(), null,
                        firebaseUser.getEmail(), null, null, null, firebaseUser.getUid(), null);
            }
        }

        if (!HardwareUtility.isInternetAvailable(getActivity())) {
            loadLocalTabs();
        }

        notifReceiver = new AppFgNotifListener();
        notifReceiver.setCallback(this);

        // Listens for the push-message broadcast action at priority 10 and forwards arrivals to
        // onMessageReceived.
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        filter.setPriority(10);
        getActivity().registerReceiver(notifReceiver, filter);

        checkNotifCount();

        checkRegistrationRequirements(false);
    }

    /**
     * Undoes onStart. It unregisters the receiver (registerReceiver and unregisterReceiver must
     * stay paired, or the unregister call throws), detaches the user, beacons and tabs listeners,
     * and turns off beacon notifications.
     */
    @Override
    public void onStop() {
        getActivity().unregisterReceiver(notifReceiver);

        if (userDatabaseReference != null) {
            userDatabaseReference
                    .removeEventListener(userValueListener);
        }

        if (beaconsDatabaseReference != null) {
            beaconsDatabaseReference
                    .removeEventListener(beaconsValueListener);
        }

        if (tabsDatabaseReference != null) {
            tabsDatabaseReference
                    .removeEventListener(tabsValueListener);
        }

        for (Map.Entry<ValueEventListener, DatabaseReference> entry : agendaListeners.entrySet()) {
            if (entry.getValue() != null) {
                entry.getValue().removeEventListener(entry.getKey());
            }
        }
        agendaListeners.clear();

        if (unreadNotifs != null) {
            unreadNotifs.removeAllChangeListeners();
        }

        MainApp app = ((MainApp) getActivity().getApplication());
        app.disableBeaconNotifications();

        super.onStop();
    }

    /**
     * The notification item uses a custom action view. Clicks on such a view do not reach
     * onOptionsItemSelected on their own, so they are forwarded by hand. Storing menuItem and the
     * badge views is what lets updateNotifBadgeCount take effect.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_notification, menu);

        menuItem =
                menu.findItem(R.id.action_notification);
        View view = MenuItemCompat.getActionView(menuItem);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        ivNotif = (ImageView) view.findViewById(R.id.menu_badge_icon);
        containerBadgeCnt = view.findViewById(R.id.badge_container_text);
        tvBadgCnt = (TextView) containerBadgeCnt.findViewById(R.id.badge_text);
        updateNotifBadgeCount();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean processed = true;
        switch (item.getItemId()) {
            case R.id.action_notification:
                // Opens the notification list. Any other menu id goes to the superclass.
                Intent intent = new Intent(getActivity(), NotificationActivity.class);
                startActivity(intent);
                break;
            default:
                processed = super.onOptionsItemSelected(item);
                break;
        }

        return processed;
    }

    /**
     * Makes every cached child page reload by calling its onStart directly, then returns the pager
     * to lastTab. In single-day mode there is no adapter, so dayFragment is restarted instead.
     */
    protected void updateUI(){
        DebugLog.w(this, "updateUI lastTab:" + lastTab + "|viewPager:" +
                ((viewPager != null)?"OKAY":"NULL") + "|viewPagerAdapter:" +
                ((viewPager.getAdapter() != null)?"OKAY":"NULL") + "|dayFragment:" + ((dayFragment != null)?"OKAY":"NULL") +
                "***");

        if (viewPager != null && viewPager.getAdapter() != null) {
            ViewPagerAdapter viewPagerAdapter = ((ViewPagerAdapter) viewPager.getAdapter());
            List<FirebaseFragment> fragmentList = viewPagerAdapter.getFragmentsList();
            for(FirebaseFragment dayScheduleFragment : fragmentList) {
                if (dayScheduleFragment != null) {
                    dayScheduleFragment.onStart();
                }
            }
            if (lastTab >= 0) {
                viewPager.setCurrentItem(lastTab);
            }
        }
        else{
            if (dayFragment != null) {
                dayFragment.onStart();
            }
        }
    }

    /**
     * Draws tabs from the preferences cache. An invalid or missing cache passes null to setTabs,
     * which then falls back to the cached or queried event properties.
     */
    private void loadLocalTabs() {
        try {
            String contentTabs =
                    PreferencesWrapper.getContentTabs(getActivity());
            if (JSONArrayWrapper.isValid(contentTabs)) {
                JSONArrayWrapper localTabs = new JSONArrayWrapper(contentTabs);
                setTabs(localTabs);
            } else {
                setTabs(null);
            }
        } catch (JSONException e) {
            PrintException.print(this, e);
        }
    }

    /**
     * Builds the screen from a tab list. It shows a pager when there is more than one tab or the
     * poll is active, a single day fragment when there is exactly one tab, and nothing when there
     * are no tabs and no poll. It returns early when the fragment is not attached, since
     * getChildFragmentManager and the preferences need an activity.
     */
    private void updateView(List<Tab> tabList){
        if (!isAdded()) {
            return;
        }
        if(tabList == null) {
            return;
        }

        boolean isPollActivated = false;
        try {
            String contentProperties =
                    PreferencesWrapper.getContentProperties(getActivity());
            DebugLog.w(this, "contentProperties:" +
                    ((contentProperties != null)?contentProperties:"NULL") +
                    "***");
            // The poll flag comes from the cached event properties, not from the tabs. It stays
            // false when that cache is missing or unparsable.
            if(JSONObjectWrapper.isValid(contentProperties)) {
                JSONObjectWrapper jsonObjectWrapper =
                        new JSONObjectWrapper(contentProperties);
                Event event = new Event(jsonObjectWrapper);
                isPollActivated = event.isPollActivated;
            }
        } catch (JSONException e) {
            PrintException.print(this, e);
        }

        DebugLog.w(this, "isPollActivated:" + isPollActivated + "***");

        int listCount = tabList.size();

        if(listCount > 1 || isPollActivated){

            if (viewPager != null) {
                DebugLog.w(this, "updateView lastTab:" + lastTab + "***");

                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                containerFrame.setVisibility(View.GONE);

                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager(), tabList);
                int todayTabIdx = 0;

                // Example: 3 tabs with the poll active give finalCount 4. Indexes 0 to 2 build day
                // pages from the tabs, and index 3 builds the poll page with no tab.
                int finalCount = listCount;
                if(isPollActivated) finalCount++;
                for (int i = 0; i < finalCount; i++) {
                    // the extra poll entry has no tab of its own
                    long timeInmillis = viewPagerAdapter.populateFragments(
                            (i < listCount) ? tabList.get(i) : null, (isPollActivated && i == finalCount - 1));
                    // Picks the last page whose date is today. The poll page returns -1, so it
                    // never matches.
                    if (DateUtils.isToday(timeInmillis)) {
                        todayTabIdx = i;
                    }
                }

                // A new adapter replaces the old one on every call. The chosen page is applied
                // only after it is attached.
                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setCurrentItem(todayTabIdx);
                if (lastTab >= 0) {
                    viewPager.setCurrentItem(lastTab);
                }
            }

            // Tab titles come from the adapter's getPageTitle, which in this mode returns each
            // tab's title.
            tabLayout.setupWithViewPager(viewPager);
        }
        else{
            if(tabList.size() == 1) {
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                containerFrame.setVisibility(View.VISIBLE);

                Tab tab = tabList.get(0);
                Date dateInstance = FormatUtility.getFormattedDate(getActivity(),
                        null, tab.date, "yyyy-MM-dd");
                DebugLog.w(this, "dateInstance:" +
                        ((dateInstance != null)?dateInstance.getTime():"NULL") +
                        "***");
                // Throws NullPointerException if the tab date does not match the yyyy-MM-dd
                // pattern, because dateInstance is not checked.
                long timeInmillis = dateInstance.getTime();
                dayFragment = createSchedFragment(timeInmillis);
                // Allowing state loss lets the swap run even when a Firebase callback arrives
                // after the activity has saved its state.
                getChildFragmentManager().beginTransaction()
                        .replace(R.id.main_container, dayFragment, "day schedule")
                        .commitAllowingStateLoss();
            }
        }
    }

    /**
     * Builds the screen from the event's day count and start time. It shows a pager when there is
     * more than one day or the poll is active, and otherwise a single day fragment for eventStart,
     * including the 0-day case. It returns early when the fragment is not attached.
     */
    private void updateView(int numberOfDays, long eventStart){
        if (!isAdded()) {
            return;
        }

        boolean isPollActivated = false;
        try {
            String contentProperties =
                    PreferencesWrapper.getContentProperties(getActivity());
            DebugLog.w(this, "contentProperties:" +
                    ((contentProperties != null)?contentProperties:"NULL") +
                    "***");
            if(JSONObjectWrapper.isValid(contentProperties)) {
                JSONObjectWrapper jsonObjectWrapper =
                        new JSONObjectWrapper(contentProperties);
                Event event = new Event(jsonObjectWrapper);
                isPollActivated = event.isPollActivated;
            }
        } catch (JSONException e) {
            PrintException.print(this, e);
        }

        DebugLog.w(this, "isPollActivated:" + isPollActivated + "***");
        if(numberOfDays > 1 || isPollActivated){

            if (viewPager != null) {
                DebugLog.w(this, "updateView lastTab:" + lastTab + "***");

                viewPager.setVisibility(View.VISIBLE);
                containerFrame.setVisibility(View.GONE);

                ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getChildFragmentManager());
                int todayTabIdx = 0;

                // Example: 2 days with the poll active give finalCount 3. Pages 0 and 1 are
                // eventStart and the following day, and page 2 is the poll page.
                int finalCount = numberOfDays;
                if(isPollActivated) finalCount++;
                for (int i = 0; i < finalCount; i++) {
                    // The time for the nth day is computed and checked against today for every
                    // index, including the poll index.
                    long timeInmillis = TimeUtils.getNthDayInMillis(eventStart, i);
                    // Passing finalCount makes the adapter's getCount cover the day pages plus the
                    // poll page.
                    viewPagerAdapter.populateFragments(timeInmillis, finalCount,
                            (isPollActivated && i == finalCount - 1));
                    if (DateUtils.isToday(timeInmillis)) {
                        todayTabIdx = i;
                    }
                }

                viewPager.setAdapter(viewPagerAdapter);
                viewPager.setCurrentItem(todayTabIdx);
                if (lastTab >= 0) {
                    viewPager.setCurrentItem(lastTab);
                }
            }

            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        }
        else{
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            containerFrame.setVisibility(View.VISIBLE);

            dayFragment = createSchedFragment(eventStart);
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.main_container, dayFragment, "day schedule")
                    .commitAllowingStateLoss();
        }
    }

    /**
     * Handles three cases, but only while registration is needed and the user has not registered
     * today. If Bluetooth is off and orientedUser is false, a popup asks the user to enable it,
     * and its button calls this method again with true, which skips the popup. Otherwise, if the
     * Estimote system-requirements check passes and beacon notifications are not enabled yet, it
     * enables them and registers the beacon regions. Entering a region then starts the check-in
     * popup.
     */
    private void checkRegistrationRequirements(boolean orientedUser){
        // The key is the current calendar day, so registration status is tracked separately for
        // each day.
        String dateKey = FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy-MM-dd");
        boolean isRegistered = PreferencesWrapper.isRegistered(getActivity(), dateKey);
        boolean isBluetoothEnabled = HardwareUtility.isBluetoothEnabled(getActivity());
        DebugLog.w(getActivity(), "checkRegistrationRequirements orientedUser:"
                + orientedUser + "|neededRegistration:" + neededRegistration +
                "|isRegistered:" + isRegistered + "|isBluetoothEnabled:" +
                isBluetoothEnabled + "***");

        if(!orientedUser && neededRegistration && !isRegistered &&
                !isBluetoothEnabled){
            UIUtils.createOneButtonPopup(getActivity(), "Enable Bluetooth",
                    "To register, You must allow your bluetooth to be enabled to catch the attendance beacon.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            checkRegistrationRequirements(true);
                        }
                    }).show();
        }
        else if(neededRegistration && !isRegistered) {
            final MainApp app = ((MainApp) getActivity().getApplication());

            // This call can show the library's default dialogs asking the user to enable whatever
            // is missing. A false result is only logged here.
            boolean checkWithDefaultDialogs =
                    SystemRequirementsChecker.checkWithDefaultDialogs(getActivity());
            boolean beaconNotificationsEnabled = app.isBeaconNotificationsEnabled();

            DebugLog.w(getActivity(), "checkRegistrationRequirements checkWithDefaultDialogs:" +
                    checkWithDefaultDialogs + "|beaconNotificationsEnabled:" +
                    beaconNotificationsEnabled + "***");

            if (!checkWithDefaultDialogs) {
                DebugLog.e(this, "Can't scan for beacons, some pre-conditions were not met." +
                        "Read more about what's required at: http://estimote.github.io/Android-SDK/JavaDocs" +
                        "/com/estimote/sdk/SystemRequirementsChecker.html." +
                        "If this is fixable, you should see a popup on the app's screen right now, asking to enable what's necessary");
            }
            else if (!beaconNotificationsEnabled) {
                app.enableBeaconNotifications(new BeaconManager.BeaconMonitoringListener() {

                    @Override
                    public void onEnteredRegion(BeaconRegion beaconRegion,
                                                List<Beacon> beacons) {
                        DebugLog.w(getActivity(), "onEnteredRegion beaconRegion:" +
                                ((beaconRegion != null)?beaconRegion.getIdentifier() + ":" +
                                        beaconRegion.getProximityUUID() + ":" + beaconRegion.getMajor() + ":" +
                                        beaconRegion.getMinor():"NULL") +
                                "|beaconsSize:" +
                                ((beacons != null)?beacons.size():"NULL") +
                                "***");

                        // Every entry into a region shows the check-in popup. Its button submits
                        // the stored user's details to the event's registration URL.
                        UIUtils.createOneButtonPopup(getActivity(), "Check In",
                                "Hi!, You need to check in before attending this event.",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int id) {

                                        try {
                                            // Submission needs a stored user, an attached
                                            // activity, and an event with a non-blank registration
                                            // URL. If any is missing, the tap does nothing.
                                            User user = userRealm.where(User.class).findFirst();
                                            if (user != null && getActivity() != null &&
                                                    ((FirebaseActivity) getActivity()).event != null &&
                                                    FormatUtility.isValidTrim(
                                                            ((FirebaseActivity) getActivity()).event.formRegistrationUrl)) {

                                                final String registrationUrl = ((FirebaseActivity) getActivity()).event.formRegistrationUrl;

                                                final String name = user.getFullName();
                                                final String email = user.getEmail();
                                                final String company = user.getCompany();
                                                final String position = user.getJobTitle();
                                                final String tel = user.getContactNumber();

                                                // Builds a form-encoded body that alternates fixed
                                                // field keys with each value appended by
                                                // AppUtils.appendUrlValue. Only the final field is
                                                // passed true. That helper is the call that can
                                                // throw UnsupportedEncodingException, which is
                                                // caught below.
                                                String body = "entry.2049471890" +
                                                        AppUtils.appendUrlValue(name, false) +
                                                        "entry.1005469247" +
                                                        AppUtils.appendUrlValue(email, false) +
                                                        "entry.867512325" +
                                                        AppUtils.appendUrlValue(company, false) +
                                                        "entry.587421463" +
                                                        AppUtils.appendUrlValue(position, false) +
                                                        "entry.684609204" +
                                                        AppUtils.appendUrlValue(tel, true);

                                                DebugLog.w(getActivity(), "body:" +
                                                        body + "***");

                                                // On success, beacon notifications stop and today's
                                                // key is marked registered, so later checks skip
                                                // check-in. Failure is silent, and the popup shows
                                                // again on the next region entry.
                                                PostDataTask postDataTask =
                                                        new PostDataTask(new DataTaskCallback() {
                                                            @Override
                                                            public void onSuccess() {
                                                                app.disableBeaconNotifications();
                                                                PreferencesWrapper.setRegistered
                                                                        (getActivity(), dateKey);
                                                                UIUtils.createOneButtonPopup(getActivity(), "Check In",
                                                                        "Success! You've checked in!", null).show();
                                                            }

                                                            @Override
                                                            public void onFailure() {

                                                            }
                                                        });
                                                postDataTask.execute(registrationUrl, body);
                                            }
                                        } catch (UnsupportedEncodingException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }, "Check me in!").show();
                    }

                    @Override
                    public void onExitedRegion(BeaconRegion beaconRegion) {
                        DebugLog.w(getActivity(), "onExitedRegion beaconRegion:" +
                                ((beaconRegion != null)?
                                        beaconRegion.getIdentifier() + ":" +
                                                beaconRegion.getProximityUUID() + ":" + beaconRegion.getMajor() + ":" +
                                                beaconRegion.getMinor():"NULL")
                                + "***");
                    }

                });

                // beacons may not have been loaded yet (e.g. when offline)
                if (beaconsList != null) {
                    for(Beacons beacon : beaconsList) {
                        if(beacon != null) {
                            // Same UUID parsing rule as in beaconsValueListener: a uuid that is
                            // not in standard form throws here.
                            BeaconRegion beaconRegion = new BeaconRegion(beacon.identifier,
                                    UUID.fromString(beacon.uuid),
                                    (int) beacon.major, (int) beacon.minor);

                            app.addBeaconRegion(beaconRegion);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts unread notifications in the default Realm and sets the badge at once. It also
     * attaches a change listener so the count stays live as notifications change. It runs from
     * onStart and on every push message, and each call queries a fresh result set with its own
     * listener.
     */
    private void checkNotifCount(){
        Realm realm = ((FirebaseActivity)getActivity()).getDefaultRealm();
        RealmResults<Notification> notifs =
                realm.where(Notification.class).
                        equalTo("isUnRead", true).findAll();

        if (unreadNotifs != null) {
            unreadNotifs.removeAllChangeListeners();
        }
        unreadNotifs = notifs;
        notifs.addChangeListener(new RealmChangeListener<RealmResults<Notification>>() {
            @Override
            public void onChange(RealmResults<Notification> element) {
                unreadNotifCount = element.size();
                updateNotifBadgeCount();
            }
        });

        unreadNotifCount = notifs.size();
        updateNotifBadgeCount();
    }

    /**
     * Does nothing until onCreateOptionsMenu has captured the badge views. Any count above zero
     * shows the filled icon with the number, and zero hides the badge.
     */
    public void updateNotifBadgeCount() {
        if(menuItem != null) {
            if (unreadNotifCount > 0) {
                ivNotif.setImageResource(R.drawable.ic_notifications);
                tvBadgCnt.setText(String.valueOf(unreadNotifCount));
                containerBadgeCnt.setVisibility(View.VISIBLE);
            } else {
                ivNotif.setImageResource(R.drawable.ic_notifications_none);
                containerBadgeCnt.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onMessageReceived() {
        checkNotifCount();
        // Invalidating the menu re-runs onCreateOptionsMenu, which rebinds the badge views and
        // redraws them from the updated count.
        getActivity().invalidateOptionsMenu();
    }

    /**
     * Works in two modes. When built with a tab list, titles come from the tabs and the count from the pages built.
     * When built without one, the count comes from numberOfDays and the titles from tabTitles. All
     * fragments are created up front into scheduleFragments, and getItem only looks them up by
     * position.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        private List<FirebaseFragment> scheduleFragments;
        private List<String> tabTitles;
        private List<Tab> tabList;
        private int numberOfDays = 0;

        private ViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            this.scheduleFragments = new ArrayList<>();
            this.tabTitles = new ArrayList<>();
        }

        private ViewPagerAdapter(FragmentManager fragmentManager, List<Tab> tabList) {
            super(fragmentManager);
            this.tabList = tabList;
            this.scheduleFragments = new ArrayList<>();
            this.tabTitles = new ArrayList<>();
        }

        /**
         * Day-count mode: appends either a poll page titled "Poll" or a day page titled with its
         * date, shown without the year and abbreviated. Each call stores the total page count and
         * also sets the outer dayFragment.
         */
        private void populateFragments(long startTime, int numberOfDays, boolean isPollActivated){
            if(isPollActivated){
                dayFragment = PollFragment.getNewInstance();
                tabTitles.add("Poll");
            }
            else {
                dayFragment = createSchedFragment(startTime);
                tabTitles.add(TimeUtils.formatDate(getActivity(),
                        startTime, startTime,
                        DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_NO_YEAR | DateUtils.FORMAT_ABBREV_ALL));
            }
            scheduleFragments.add(dayFragment);
            this.numberOfDays = numberOfDays;
        }

        /**
         * Tab mode: appends a poll page and returns -1, or a day page for the tab's yyyy-MM-dd
         * date and returns that date in millis, which updateView uses to find today's page. No
         * title is stored here, because titles come from the tab list.
         */
        private long populateFragments(Tab tab, boolean isPollActivated){

            if(isPollActivated){
                dayFragment = PollFragment.getNewInstance();
                scheduleFragments.add(dayFragment);
                return -1;
            }
            else {
                Date dateInstance = FormatUtility.getFormattedDate(getActivity(),
                        null, tab.date, "yyyy-MM-dd");
                long timeInmillis = dateInstance.getTime();
                dayFragment = createSchedFragment(timeInmillis);
                scheduleFragments.add(dayFragment);
                return timeInmillis;
            }
        }

        /**
         * Returns the live list rather than a copy. updateUI iterates it to restart each page.
         */
        public List<FirebaseFragment> getFragmentsList(){
            return this.scheduleFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return this.scheduleFragments.get(position);
        }

        @Override
        public int getCount() {
            // In tab mode the count is the number of pages built, poll page included. Otherwise it
            // is the total passed to the last populateFragments call.
            return (tabList != null)?scheduleFragments.size():numberOfDays;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions map directly to list indexes. In tab mode the title is the tab's own
            // title, or "Poll" for the extra page; otherwise it is the stored date or "Poll".
            if (tabList != null) {
                return (position < tabList.size())?tabList.get(position).title:"Poll";
            }
            return tabTitles.get(position);
        }
    }

}
