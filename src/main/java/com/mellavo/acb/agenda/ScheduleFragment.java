/*
 * Shows an event's schedule as a pager of day pages, with an optional poll page last, or as a
 * single day page. The pages are built from tab records or event properties that come from the
 * Firebase content database and are cached in preferences. Online, onStart listens for the user
 * record, whose callback fetches tabs; offline it builds the view from cached tabs. Each day page
 * triggers a lastUpdate check that decides whether that day's agenda is queried again, parsed off
 * the main thread and cached before the pages restart. When a tab's registration window is open,
 * it prompts for Bluetooth and enables beacon monitoring that offers a check-in form post, and it
 * keeps a notification badge in step with unread Realm notifications.
 */
package com.mellavo.acb.agenda;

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
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.data.DataTaskCallback;
import com.mellavo.acb.data.PostDataTask;
import com.mellavo.acb.data.model.Agenda;
import com.mellavo.acb.data.model.Beacons;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.LastUpdate;
import com.mellavo.acb.data.model.Notification;
import com.mellavo.acb.data.model.Tab;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.feedback.PollFragment;
import com.mellavo.acb.notification.NotificationActivity;
import com.mellavo.acb.notification.gcm.AppFgNotifListener;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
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
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleFragment extends FirebaseFragment implements
    AppFgNotifListener.NotificationCallback {

    /**
     * Reference returned by User.addListener for the signed-in user's record, kept so onStop can
     * detach userValueListener.
     */
    private DatabaseReference userDatabaseReference;
    /**
     * Reference for the beacon list query; onStop detaches beaconsValueListener from it.
     */
    private DatabaseReference beaconsDatabaseReference;
    /**
     * Reference for the Event query made when no cached event properties exist; its listener
     * removes itself after its first result or cancellation.
     */
    private DatabaseReference eventDatabaseReference;
    /**
     * Current tabs query; fetchTabs detaches tabsValueListener from the old reference before
     * attaching it to a new one.
     */
    private DatabaseReference tabsDatabaseReference;
    private DatabaseReference agendaDatabaseReference;
    private DatabaseReference luTabsDatabaseReference;//lastUpdate
    /**
     * Overwritten by each createSchedFragment call, and each agenda lastUpdate listener detaches
     * itself through whatever this field holds when that listener fires.
     */
    private DatabaseReference luAgendaDatabaseReference;//lastUpdate

    /**
     * True when the current time lies strictly inside at least one tab's registration window;
     * setTabs recomputes it for each tab list and checkRegistrationRequirements reads it.
     */
    private boolean neededRegistration = false;
    /**
     * While false, tabsValueListener stays attached after it fires and keeps receiving live tab
     * changes; while true it detaches after its first result or cancellation.
     */
    private boolean tabsLastUpdateDetected = false;
    /**
     * Set by an agenda lastUpdate listener when the node exists; while false, the agenda day
     * listeners stay attached and keep re-caching their day on live changes.
     */
    private boolean agendaLastUpdateDetected = false;
    /**
     * Remote agenda timestamp that triggered the last refetch, -1 until a refetch has happened; it
     * is compared against each day's lastUpdate result.
     */
    private long agendaRefreshTimestamp = -1;

    /**
     * Most recently created page; in single-day mode it is the page placed in main_container, and
     * updateUI restarts it when the pager has no adapter.
     */
    public FirebaseFragment dayFragment;
    private ViewPager viewPager;
    private ViewGroup containerFrame;
    private TabLayout tabLayout;
    private List<Beacons> beaconsList;

    /**
     * Page index the user last selected, -1 until a page is selected; after the pager is rebuilt
     * it overrides the page chosen as today.
     */
    private int lastTab = -1;
    private MenuItem menuItem;
    private ImageView ivNotif;
    private View containerBadgeCnt;
    private TextView tvBadgCnt;

    private AppFgNotifListener notifReceiver;
    private int unreadNotifCount;
    /**
     * Start-of-day values whose snapshot was already handed to SetContentAgendaTask, so a day is
     * stored once even when several listeners for it fire; fetchRunnable resets it 10 seconds
     * after the latest new day was added.
     */
    private ArrayList<Long> currentAgendaFetch;
    /**
     * Parallel lists: index i in each is one agenda query and its listener, appended together in
     * fetchAgenda and detached as pairs in onStop.
     */
    private List<DatabaseReference> agendaQueryReferences = new ArrayList<>();
    private List<ValueEventListener> agendaQueryListeners = new ArrayList<>();
    /**
     * Live Realm result of unread notifications; it holds unreadNotifListener until
     * checkNotifCount replaces it or onStop removes it.
     */
    private RealmResults<Notification> unreadNotifResults;
    private RealmChangeListener<RealmResults<Notification>> unreadNotifListener;
    /**
     * Created with the looper of the thread that constructs the fragment; used only to delay
     * fetchRunnable.
     */
    private Handler fetchHandler = new Handler();
    /**
     * Empties the de-duplication list so later snapshots for the same days are stored again; each
     * newly accepted day cancels any pending post and posts it again, so it runs 10 seconds after
     * the last new day.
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

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed for onCreateOptionsMenu to run and add the notification badge item.
        setHasOptionsMenu(true);
        // Records a schedule view tagged with the event code stored in preferences.
        AnalyticsUtils
                .sendEvent("view_schedule",
                        "item_name",
                        PreferencesWrapper.getEventCode(getActivity()));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // We'll use this view for the fragment layout
        View view = inflater.inflate(R.layout.container_toolbar_tab_fragment, container, false);
        setupCustomActionBar(view, getActivity().getResources().getColor(R.color.primaryColor),
                             false, getString(R.string.navigation_schedule));

        // The layout holds both a pager with its tab strip and a plain container; updateView shows
        // one and hides the other depending on the page count.
        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        containerFrame =
                (ViewGroup) view.findViewById(R.id.main_container);
        tabLayout = (TabLayout) view.findViewById(R.id.tabs);
        // Remembers the selected page so that rebuilding the adapter in updateView or refreshing
        // in updateUI returns the user to it.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                lastTab = position;
                DebugLog.w(ScheduleFragment.this, "onPageSelected lastTab:"+lastTab+"***");
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Applies the app's background styling to the tab strip's drawable.
        AppUtils.applyDrawableBackground(getActivity(), tabLayout.getBackground());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Stays null when authUtils is absent, in which case the offline branch skips the local
        // profile update.
        FirebaseUser user = null;
        if (authUtils != null) {
            user = authUtils.getCurrentUser();
        }
        // Online, the user record listener later calls fetchTabs and the beacon query registers
        // regions; offline with a signed-in user, only the auth name, email and uid are written to
        // the local Realm user, the other fields null.
        if (HardwareUtility.isInternetAvailable(getActivity())) {
            userDatabaseReference = User.addListener(user, userValueListener);
            beaconsDatabaseReference = Beacons.query(MainApp.getContentDatabaseReference(), beaconsValueListener);
        } else if( user != null) {
            User.updateUserLocal(getActivity(), userRealm, user.getDisplayName(), null,
                                 user.getEmail(), null, null, null, user.getUid(), null);
        }

        // Offline, no network callback will call fetchTabs, so the view is built from the cached
        // tab JSON here.
        if (!HardwareUtility.isInternetAvailable(getActivity())) {
            loadLocalTabs();
        }

        // Listens for push RECEIVE broadcasts at priority 10 so onMessageReceived can refresh the
        // badge while this screen is in the foreground; onStop unregisters it, so onStart and
        // onStop must stay paired.
        notifReceiver = new AppFgNotifListener();
        notifReceiver.setCallback(this);
        IntentFilter filter = new IntentFilter("com.google.android.c2dm.intent.RECEIVE");
        filter.setPriority(10);
        getActivity().registerReceiver(notifReceiver, filter);
        // Counts unread notifications now and attaches the Realm listener that keeps the badge
        // current.
        checkNotifCount();
    }

    @Override
    public void onStop() {
        // Undoes what onStart and later fetches attached: the receiver, the user, beacon and tabs
        // listeners, every agenda day query and the Realm listener.
        getActivity().unregisterReceiver(notifReceiver);
        if (userDatabaseReference != null) {
            userDatabaseReference.removeEventListener(userValueListener);
        }
        if (beaconsDatabaseReference != null) {
            beaconsDatabaseReference.removeEventListener(beaconsValueListener);
        }
        if (tabsDatabaseReference != null) {
            tabsDatabaseReference.removeEventListener(tabsValueListener);
        }
        // Walks the parallel lists by index so each query loses the listener that was added with
        // it; clearing both afterwards makes the next start begin empty.
        for (int i = 0; i < agendaQueryReferences.size(); i++) {
            if (agendaQueryReferences.get(i) != null) {
                agendaQueryReferences.get(i).removeEventListener(agendaQueryListeners.get(i));
            }
        }
        agendaQueryReferences.clear();
        agendaQueryListeners.clear();
        if (unreadNotifResults != null) {
            unreadNotifResults.removeChangeListener(unreadNotifListener);
            unreadNotifResults = null;
        }
        // Beacon monitoring is switched off while stopped; checkRegistrationRequirements enables
        // it again on the next tab load if registration is still needed.
        MainApp app = (MainApp) getActivity().getApplication();
        app.disableBeaconNotifications();
        super.onStop();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_notification, menu);
        menuItem = menu.findItem(R.id.action_notification);
        // A custom action view does not trigger the menu callback by itself, so its click is
        // forwarded to onOptionsItemSelected.
        View view = MenuItemCompat.getActionView(menuItem);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onOptionsItemSelected(menuItem);
            }
        });
        // Badge views are cached for updateNotifBadgeCount, which does nothing until menuItem is
        // set here.
        ivNotif = (ImageView) view.findViewById(R.id.menu_badge_icon);
        containerBadgeCnt = view.findViewById(R.id.badge_container_text);
        tvBadgCnt = (TextView) containerBadgeCnt.findViewById(R.id.badge_text);
        // The menu can be created after onStart, so the count checkNotifCount already computed is
        // shown now.
        updateNotifBadgeCount();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the notification item is handled here; it opens the notification list and reports
        // the event consumed.
        if (item.getItemId() != R.id.action_notification) {
            return super.onOptionsItemSelected(item);
        }

        Intent intent = new Intent(getActivity(), NotificationActivity.class);
        startActivity(intent);
        return true;
    }

    /**
     * Holds the pager's page fragments in one of two modes: built from a Tab list, with titles
     * taken from the tabs, or from a day count, with titles formatted from each date. Pages are
     * created up front and getItem returns the stored instance for each position.
     */
    private class ViewPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * Pages in display order, with the poll page last when present.
         */
        private List<FirebaseFragment> scheduleFragments;
        /**
         * Page count reported in day-count mode; populateFragments overwrites it on each call with
         * the same total.
         */
        private int numberOfDays;
        private List<String> tabTitles;
        /**
         * Null in day-count mode, which is how getCount and getPageTitle choose their mode.
         */
        private List<Tab> tabList;

        /**
         * Day-count mode: tabList stays null and titles come from tabTitles.
         */
        private ViewPagerAdapter(FragmentManager fm) {
            super(fm);
            numberOfDays = 0;
            scheduleFragments = new ArrayList<>();
            tabTitles = new ArrayList<>();
        }

        /**
         * Tab mode: titles come from tabList, and tabTitles stays empty.
         */
        private ViewPagerAdapter(FragmentManager fm,
                                 List<Tab> tabList) {
            super(fm);
            this.tabList = tabList;
            scheduleFragments = new ArrayList<>();
            tabTitles = new ArrayList<>();
        }

        /**
         * Appends one page and its title per call; the caller passes the full total each time, so
         * after the loop getCount equals the pages added. For example, three days with a poll
         * gives a total of 4, and four calls append three day pages and a page titled Poll.
         */
        private void populateFragments(long eventStartDate, int tabNumber, boolean isPollActivated) {
            if (isPollActivated) {
                dayFragment = PollFragment.getNewInstance();
                tabTitles.add("Poll");
            } else {
                dayFragment = createSchedFragment(eventStartDate);
                tabTitles.add(
                        TimeUtils.formatDate(getActivity(), eventStartDate, eventStartDate,
                                524312));
            }

            scheduleFragments.add(dayFragment);
            numberOfDays = tabNumber;
        }

        /**
         * Tab mode: parses the tab's date with pattern yyyy-MM-dd, creates the day page and
         * returns its millis so the caller can find today; the poll page returns -1 so it is not
         * picked as today.
         */
        private long populateFragments(Tab dayTab, boolean isPollActivated) {
            if (isPollActivated) {
                dayFragment = PollFragment.getNewInstance();
                scheduleFragments.add(dayFragment);
                return -1;
            }
            Date dateInstance = FormatUtility.getFormattedDate(getActivity(), null,
                                                               dayTab.date,
                                                               "yyyy-MM-dd");
            long dateMillis = dateInstance.getTime();
            dayFragment = createSchedFragment(dateMillis);
            scheduleFragments.add(dayFragment);
            return dateMillis;
        }

        /**
         * Returns the adapter's own list, which updateUI iterates to restart every page.
         */
        public List<FirebaseFragment> getFragmentsList() {
            return scheduleFragments;
        }

        @Override
        public Fragment getItem(int position) {
            return scheduleFragments.get(position);
        }

        @Override
        public int getCount() {
            // In tab mode, one page per tab plus the poll page when it was added.
            return tabList != null ? scheduleFragments.size() : numberOfDays;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Positions past the end of the tab list belong to the poll page, which has no Tab of
            // its own.
            if (tabList != null) {
                return position < tabList.size() ? tabList.get(position).title : "Poll";
            }
            return tabTitles.get(position);
        }
    }

    /**
     * Converts one day's agenda snapshot into a JSON array off the main thread and caches it in
     * preferences under that day's start and end; on the main thread it refreshes the pages only
     * when the store succeeded.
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
            // A missing node writes nothing and triggers no refresh, so any earlier cache for the
            // day remains.
            if (!dataSnapshots[0].exists()) {
                return false;
            }
            JSONArrayWrapper agendaArray = new JSONArrayWrapper();
            // Each child is parsed to an Agenda and serialized, in the snapshot's child order.
            for (DataSnapshot snapshot : dataSnapshots[0].getChildren()) {
                Agenda agenda = Agenda.parse(snapshot);
                JSONObjectWrapper agendaObject = agenda.getJSONObject();
                agendaArray.put(agendaObject);
                DebugLog.w(ScheduleFragment.this, "SetContentAgendaTask"+" agenda id:"+agenda.id+"|title:"+(agenda.program != null ? agenda.program : "NULL")+"***");
            }
            // The boolean returned by the store decides whether onPostExecute refreshes.
            return PreferencesWrapper
                    .setContentAgenda(getActivity(), startOfDay, endOfDay, agendaArray.toString());
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            if (success) {
                // Runs each page's start logic again so the pages can pick up the newly stored
                // day.
                updateUI();
            }
        }
    }

    /**
     * Builds a day page carrying the day's millis, and first attaches a one-shot listener on the
     * agenda lastUpdate node that decides whether this day's agenda must be fetched. It is called
     * once per day page, so each day gets its own check.
     */
    private DayScheduleFragment createSchedFragment(long epochTime) {

        luAgendaDatabaseReference = LastUpdate.query(contentDatabaseReference, new ValueEventListener() {
            // Captures the day's millis for the callback.
            final long startTime = epochTime;

            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(ScheduleFragment.this, "onDataChange lastUpdate Agenda:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"|dataSnapshotExists:"+(dataSnapshot != null ? dataSnapshot.exists() : "NULL")+"***");
                // Reset on each check, so if this node is missing the agenda listeners created
                // afterwards remain live.
                agendaLastUpdateDetected = false;
                if (dataSnapshot.exists()) {
                    agendaLastUpdateDetected = true;
                    LastUpdate luUser = LastUpdate.parse(dataSnapshot);
                    // A newer remote timestamp means the cached agenda is stale, so the day is
                    // refetched. The first day's check stores the new timestamp, so the other days
                    // match it against the one remembered here and are refetched too. Otherwise
                    // the cache for this exact start/end-of-day range is reused, unless it is
                    // empty or blank.
                    if (luUser.updateTimestamp == agendaRefreshTimestamp
                            || PreferencesWrapper.compareLastUpdateAgenda(getActivity(), luUser.updateTimestamp)) {
                        agendaRefreshTimestamp = luUser.updateTimestamp;
                        fetchAgenda(startTime);
                    } else {
                        // Otherwise the cache for this exact start-of-day to end-of-day range is
                        // used, and a fetch happens only when that entry is empty or whitespace.
                        long startOfDay = TimeUtils.getStartOfDay(startTime);
                        long endOfDay = TimeUtils.getEndOfDay(startTime);
                        String exSchedule = PreferencesWrapper.getContentAgenda(getActivity(), startOfDay, endOfDay);
                        if (!FormatUtility.isValidTrim(exSchedule)) {
                            fetchAgenda(startTime);
                        }
                    }

                } else {
                    // No lastUpdate node means the day is fetched each time; since
                    // agendaLastUpdateDetected is false, that query also stays attached for live
                    // updates.
                    fetchAgenda(startTime);
                }
                // Detaching after the first answer makes the check one-shot.
                if (luAgendaDatabaseReference != null) {
                    luAgendaDatabaseReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                // A cancelled check fetches nothing; the page relies on whatever is cached.
                DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:"+(databaseError != null ? databaseError.getDetails() : "NULL")+"***");
                if (luAgendaDatabaseReference != null) {
                    luAgendaDatabaseReference.removeEventListener(this);
                }
            }
        }, "agenda");

        DayScheduleFragment frag = new DayScheduleFragment();
        Bundle bundle = new Bundle();
        // The day page receives its start time through this argument.
        bundle.putLong("com.mellavo.eesy.EXTRA_START", epochTime);
        frag.setArguments(bundle);
        DebugLog.w(this, "createSchedFragment startTime:"+epochTime+"|dayFragment:OKAY***");
        return frag;
    }

    /**
     * Queries the agenda between the start and end of the day containing epochTime and hands each
     * new snapshot to SetContentAgendaTask; offline it does nothing, so the page keeps whatever is
     * cached.
     */
    private void fetchAgenda(long epochTime) {
        final long startOfDay = TimeUtils.getStartOfDay(epochTime);
        final long endOfDay = TimeUtils.getEndOfDay(epochTime);

        DebugLog.w(this, "fetchAgenda startOfDay:"+startOfDay+"|endOfDay:"+endOfDay+"***");

        // Created lazily, since fetchRunnable may not have run yet.
        if (currentAgendaFetch == null) {
            currentAgendaFetch = new ArrayList<>();
        }

        if (HardwareUtility.isInternetAvailable(getActivity())) {
            // A one-element array lets the anonymous listener refer to the reference that
            // Agenda.query returns only after the listener object exists.
            final DatabaseReference[] agendaQuery = new DatabaseReference[1];
            ValueEventListener agendaListener = new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(ScheduleFragment.this, "onDataChange startOfDay:"+startOfDay+"|endOfDay:"+endOfDay+"|Agenda:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"|dataSnapshotExists:"+(dataSnapshot != null ? dataSnapshot.exists() : "NULL")+"***");
                    // Example: two queries for the same day both answer within 10 seconds; the
                    // first adds startOfDay and starts a task, the second finds it and is skipped.
                    // Once the list is reset, later live changes for that day are stored again.
                    if (!currentAgendaFetch.contains(startOfDay)) {
                        currentAgendaFetch.add(startOfDay);
                        // Each new day restarts the 10 second timer.
                        fetchHandler.removeCallbacks(fetchRunnable);
                        fetchHandler.postDelayed(fetchRunnable, 10000);
                        SetContentAgendaTask dataTask = new SetContentAgendaTask(startOfDay, endOfDay);
                        // The thread pool executor lets the day tasks run in parallel rather than
                        // queue on the serial default.
                        dataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, dataSnapshot);
                    }

                    // Stays attached as a live listener while no agenda lastUpdate node exists. It
                    // detaches only once lastUpdate has been seen, since the timestamp comparison
                    // then decides when to refetch. It is removed from its own query here, and
                    // any still attached are removed in onStop.
                    if (agendaLastUpdateDetected && agendaQuery[0] != null) {
                        agendaQuery[0].removeEventListener(this);
                    }
                }

                @Override
                public void onCancelled(final DatabaseError error) {
                    DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:"+(error != null ? error.getDetails() : "NULL")+"***");
                    if (agendaLastUpdateDetected && agendaQuery[0] != null) {
                        agendaQuery[0].removeEventListener(this);
                    }
                }
            };
            // Both are recorded so that onStop can detach any query still attached.
            agendaDatabaseReference = agendaQuery[0] = Agenda.query(contentDatabaseReference, startOfDay, endOfDay, agendaListener);
            agendaQueryReferences.add(agendaQuery[0]);
            agendaQueryListeners.add(agendaListener);
        }
    }

    /**
     * Restarts the pages after a day's agenda was cached: every pager page when the pager has an
     * adapter, otherwise the single dayFragment.
     */
    protected void updateUI() {
        DebugLog.w(this, "updateUI lastTab:"+lastTab+"|viewPager:"+(viewPager != null ? "OKAY" : "NULL")+"|viewPagerAdapter:"+((viewPager.getAdapter() != null) ? "OKAY" : "NULL")+"|dayFragment:"+(dayFragment != null ? "OKAY" : "NULL")+"***");
        if (viewPager != null && viewPager.getAdapter() != null) {
            ViewPagerAdapter viewPagerAdapter = (ViewPagerAdapter) viewPager.getAdapter();
            List<FirebaseFragment> fragMap = viewPagerAdapter.getFragmentsList();
            for (FirebaseFragment dayFragment : fragMap) {
                if (dayFragment != null) {
                    dayFragment.onStart();
                }
            }
            // Puts the user back on the page they last selected.
            if (lastTab >= 0) {
                viewPager.setCurrentItem(lastTab);
            }
        } else {
            if (dayFragment != null) {
                dayFragment.onStart();
            }
        }
    }

    /**
     * Rebuilds the view from the cached tab JSON; an invalid or missing cache calls setTabs(null),
     * which falls back to the event properties, cached or fetched.
     */
    private void loadLocalTabs() {
        try {
            String strTabs = PreferencesWrapper.getContentTabs(getActivity());
            if (JSONArrayWrapper.isValid(strTabs)) {
                JSONArrayWrapper jsArray = new JSONArrayWrapper(strTabs);
                setTabs(jsArray);
            } else {
                setTabs(null);
            }
        } catch (JSONException e) {
            PrintException.print(this, e);
        }
    }

    /**
     * Replaces any previous tabs listener, so a repeated call does not leave two attached.
     */
    private void fetchTabs() {
        DebugLog.w(this, "fetchTabs");
        if (tabsDatabaseReference != null) {
            tabsDatabaseReference.removeEventListener(tabsValueListener);
        }
        tabsDatabaseReference = Tab.query(MainApp.getContentDatabaseReference(), tabsValueListener);
    }

    /**
     * A non-empty tab array builds the tab-mode view, recomputes neededRegistration and runs the
     * registration check. A null or empty array builds the day-count view from cached event
     * properties, or fetches the event first when none are cached. It returns false only for a
     * null array.
     */
    private boolean setTabs(JSONArrayWrapper body) {
        DebugLog.w(this, "setTabs jsonArrayWrapper:"+(body != null ? body.toString() : "NULL")+"***");
        boolean success = true;
        if (body == null) {
            success = false;
        }

        // The short-circuit keeps a null body from being read; null and empty arrays both take the
        // event-properties branch.
        if (success && body.length() > 0) {
            List<Tab> tabsList = new ArrayList<>();
            for (int index = 0; index < body.length(); index++) {
                JSONObjectWrapper js = body.getJSONObjectWrapper(index);
                Tab tab = Tab.parse(js);
                tabsList.add(tab);

                DebugLog.w(this, "onDataChange tab - "+tab.print());
            }
            updateView(tabsList);
            //registration validation
            {
                // Reset for every list so a window from an earlier list cannot linger.
                neededRegistration = false;
                for (Tab dateRegistration : tabsList) {
                    // Tabs missing either bound are ignored.
                    if (!FormatUtility
                            .isValidTrim(dateRegistration.registrationStartTime) ||
                            !FormatUtility
                                    .isValidTrim(dateRegistration.registrationEndTime)) {
                        continue;
                    }
                    // Both bounds use pattern M/d/yyyy HH:mm and unparseable values are skipped.
                    // Example: with a window from 09:00 to 17:00, a current time of 12:00 sets the
                    // flag, while exactly 09:00 does not, since both comparisons are strict.
                    Date registrationStartDate =
                            FormatUtility.getFormattedDate(getActivity(), null,
                                    dateRegistration.registrationStartTime,
                                    "M/d/yyyy HH:mm");
                    Date registrationEndDate = FormatUtility.getFormattedDate(getActivity(), null,
                            dateRegistration.registrationEndTime, "M/d/yyyy HH:mm");
                    if (registrationStartDate != null && registrationEndDate != null) {
                        long startRegistrationTime = registrationStartDate.getTime();
                        long endRegistrationTime = registrationEndDate.getTime();
                        long currentTime = System.currentTimeMillis();
                        // The OR keeps an earlier match, and the break stops at the first open
                        // window.
                        neededRegistration |=
                                (startRegistrationTime < currentTime && currentTime < endRegistrationTime);
                        DebugLog.w(this, "onDataChange tab neededRegistration:"+neededRegistration+"|currentTime:"+currentTime+"|registrationStartTime:"+startRegistrationTime+"="+ FormatUtility.getFormattedDate(startRegistrationTime, "yyyy.MM.dd HH:mm")+"|registrationEndTime:"+endRegistrationTime+"="+ FormatUtility.getFormattedDate(endRegistrationTime, "yyyy.MM.dd HH:mm")+"***");
                    }
                    if (neededRegistration) {
                        break;
                    }
                }
            }
            // Checked once the loaded tabs have set neededRegistration, on the first start too.
            checkRegistrationRequirements(false);
        } else {
            try {
                // With no tabs, the page count and start date come from the event properties
                // instead.
                String strEvent = PreferencesWrapper.getContentProperties(getActivity());
                if (JSONObjectWrapper.isValid(strEvent)) {
                    JSONObjectWrapper jsObj = new JSONObjectWrapper(strEvent);
                    Event event = new Event(jsObj);
                    long startDate = event.getStartDate();
                    int tabs = event.tabs;
                    updateView(tabs, startDate);
                } else {
                    // No cached properties: the event is queried once, cached and then used to
                    // build the view.
                    eventDatabaseReference = Event.query(MainApp.getContentDatabaseReference(), new com.google.firebase.database.ValueEventListener() {

                        @Override
                        public void onDataChange(DataSnapshot dataSnapshot) {
                            DebugLog.w(ScheduleFragment.this, "onDataChange event dataSnapshot:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");
                            if (dataSnapshot.exists()) {
                                Event event = dataSnapshot.getValue(Event.class);
                                JSONObjectWrapper json = event.getJSONObject();
                                // Caching before updateView matters, since updateView reads
                                // isPollActivated from these stored properties.
                                PreferencesWrapper.setContentProperties(getActivity(), json.toString());

                                int tabs = 0;
                                long startDate = -1;
                                if (event != null) {
                                    startDate = event.getStartDate();
                                    tabs = event.tabs;
                                }
                                updateView(tabs, startDate);
                            }
                            // Detaching after the first result makes this query one-shot.
                            if (eventDatabaseReference != null) {
                                eventDatabaseReference.removeEventListener(this);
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
     * Picks the layout from the tab list: a pager when there is more than one tab or the poll is
     * active, the single container for exactly one tab without a poll, and no change for an empty
     * list. The isAdded guard matters because the child fragment manager and the activity require
     * an attached fragment.
     */
    private void updateView(List<Tab> tabsList) {
        if (!isAdded()) {
            return;
        }
        if (tabsList == null) {
            return;
        }
        // The poll flag comes from cached event properties; a missing or invalid cache leaves it
        // false.
        boolean isPollActivated = false;
        try {
            String strEvent = PreferencesWrapper.getContentProperties(getActivity());
            DebugLog.w(this, "contentProperties:"+(strEvent != null ? strEvent : "NULL")+"***");
            if (JSONObjectWrapper.isValid(strEvent)) {
                JSONObjectWrapper jsObj = new JSONObjectWrapper(strEvent);
                Event event = new Event(jsObj);
                isPollActivated = event.isPollActivated;
            }
        } catch (JSONException e) {
            PrintException.print(this, e);
        }
        DebugLog.w(this, "isPollActivated:"+isPollActivated+"***");
        int originalSize = tabsList.size();
        // Example: one tab with the poll active gives a total of 2, a day page then the poll page;
        // three tabs without the poll give three pages.
        if (originalSize > 1 || isPollActivated) {
            if (viewPager != null) {
                DebugLog.w(this, "updateView lastTab:"+lastTab+"***");
                tabLayout.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.VISIBLE);
                containerFrame.setVisibility(View.GONE);
                ViewPagerAdapter adapter =
                        new ViewPagerAdapter(getChildFragmentManager(), tabsList);
                int gotoTab = 0;
                int totalNumber = isPollActivated ? originalSize + 1 : originalSize;
                for (int idx = 0; idx < totalNumber; idx++) {
                    // The poll tab comes after the last Tab entry and has none of its own
                    Tab dayTab = idx < originalSize ? tabsList.get(idx) : null;
                    long date = adapter.populateFragments(dayTab, (isPollActivated && (idx ==totalNumber-1)));
                    // The last index whose date is today wins; with no match the pager opens on
                    // the first page.
                    if (DateUtils.isToday(date)) {
                        gotoTab = idx;
                    }
                }

                // The today page is selected first, then lastTab overrides it, so the user's own
                // choice takes priority.
                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(gotoTab);
                if (lastTab >= 0) {
                    viewPager.setCurrentItem(lastTab);
                }
            }
            // Connects the tab strip after the adapter is set so the tabs show the adapter's
            // titles.
            tabLayout.setupWithViewPager(viewPager);
        } else if (tabsList.size() == 1) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            containerFrame.setVisibility(View.VISIBLE);
            Tab tab = tabsList.get(0);
            Date dateInstance = FormatUtility
                    .getFormattedDate(getActivity(), null, tab.date,
                            "yyyy-MM-dd");
            DebugLog.w(this, "dateInstance:"+((dateInstance != null) ? dateInstance.getTime() : "NULL")+"***");
            long date = dateInstance.getTime();
            dayFragment = createSchedFragment(date);
            // Allowing state loss lets the replace go through even when a database callback
            // arrives after state was saved; such a commit may be lost if the activity is
            // restored.
            getChildFragmentManager().beginTransaction().replace(R.id.main_container, dayFragment, "day schedule").commitAllowingStateLoss();
        }


    }

    /**
     * Day-count variant: with more than one day or an active poll, pages are made for consecutive
     * days from startDate with the poll last; otherwise a single page for startDate is placed in
     * the container, including counts of 0 or 1.
     */
    private void updateView(int numberOfDays, long startDate) {
        if (!isAdded()) {
            return;
        }
        boolean isPollActivated = false;
        try {
            String strEvent = PreferencesWrapper.getContentProperties(getActivity());
            DebugLog.w(this, "contentProperties:"+(strEvent != null ? strEvent : "NULL")+"***");
            if (JSONObjectWrapper.isValid(strEvent)) {
                JSONObjectWrapper jsObj = new JSONObjectWrapper(strEvent);
                Event event = new Event(jsObj);
                isPollActivated = event.isPollActivated;
            }
        } catch (JSONException e) {
            PrintException.print(this, e);
        }
        DebugLog.w(this, "isPollActivated:"+isPollActivated+"***");
        if (numberOfDays > 1 || isPollActivated) {
            if (viewPager != null) {
                DebugLog.w(this, "updateView lastTab:"+lastTab+"***");
                viewPager.setVisibility(View.VISIBLE);
                containerFrame.setVisibility(View.GONE);
                ViewPagerAdapter adapter = new ViewPagerAdapter(getChildFragmentManager());
                int gotoTab = 0;
                final int totalNumber = isPollActivated ? numberOfDays + 1 : numberOfDays;
                for (int idx = 0; idx < totalNumber; idx++) {
                    // Index n gives the date n days after startDate, for example index 2 gives
                    // startDate plus two days.
                    long date = TimeUtils.getNthDayInMillis(startDate, idx);
                    // The poll flag is true only at the last index, and the full total is passed
                    // so getCount matches the pages added.
                    adapter.populateFragments(date, totalNumber, (isPollActivated && (idx ==totalNumber-1)));
                    if (DateUtils.isToday(date)) {
                        gotoTab = idx;
                    }
                }

                viewPager.setAdapter(adapter);
                viewPager.setCurrentItem(gotoTab);
                if (lastTab >= 0) {
                    viewPager.setCurrentItem(lastTab);
                }
            }
            // In this variant the tab strip is made visible here, after the pager is filled.
            tabLayout.setVisibility(View.VISIBLE);
            tabLayout.setupWithViewPager(viewPager);
        } else {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            containerFrame.setVisibility(View.VISIBLE);
            dayFragment = createSchedFragment(startDate);
            getChildFragmentManager().beginTransaction().replace(R.id.main_container, dayFragment, "day schedule").commitAllowingStateLoss();
        }
    }

    private com.google.firebase.database.ValueEventListener luTabsValueListener =
            new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(ScheduleFragment.this, "onDataChange lastUpdate Tabs:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"|dataSnapshotExists:"+(dataSnapshot != null ? dataSnapshot.exists() : "NULL")+"***");
                    try {
                        tabsLastUpdateDetected = false;
                        String lastSchedule = PreferencesWrapper.getContentTabs(getActivity());
                        if (dataSnapshot.exists()) {
                            tabsLastUpdateDetected = true;
                            LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
                            if (PreferencesWrapper
                                    .compareLastUpdateTabs(getActivity(), lastUpdate.updateTimestamp)) {
                                fetchTabs();
                            } else if (JSONArrayWrapper.isValid(lastSchedule)) {
                                JSONArrayWrapper jsArray = new JSONArrayWrapper(lastSchedule);
                                setTabs(jsArray);
                            } else {
                                fetchTabs();
                            }
                        } else if (!JSONArrayWrapper.isValid(lastSchedule) || !FormatUtility.isValidTrim(lastSchedule)) {
                            if (!JSONObjectWrapper.isValid(PreferencesWrapper.getContentProperties(getActivity()))) {
                                fetchTabs();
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
                    DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:"+(databaseError != null ? databaseError.getDetails() : "NULL")+"***");
                    if (luTabsDatabaseReference != null) {
                        luTabsDatabaseReference.removeEventListener(luTabsValueListener);
                    }
                }
            };

    /**
     * Turns each child of the tabs node into JSON and compares the array text with the cached
     * string: identical text rebuilds from the cache, different text is stored and passed to
     * setTabs. A missing node or a cancelled query falls back to the cached tabs.
     */
    private com.google.firebase.database.ValueEventListener tabsValueListener =
            new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(ScheduleFragment.this, "onDataChange Tabs:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");
                    try {
                        if (dataSnapshot.exists()) {
                            JSONArray jsArray = new JSONArray();
                            if (dataSnapshot.hasChildren()) {
                                for (DataSnapshot dS : dataSnapshot.getChildren()) {
                                    JSONObject js = EESYJsonParser.toJsonObject(dS);
                                    jsArray.put(js);
                                }
                            }
                            String lastSchedule = PreferencesWrapper.getContentTabs(getActivity());
                            JSONArrayWrapper response = new JSONArrayWrapper(jsArray);
                            // The comparison is on exact text, so any difference in field order or
                            // formatting counts as a change and rewrites the cache.
                            if (FormatUtility.isValidTrim(lastSchedule) &&
                                    (lastSchedule.contentEquals(response.toString()))) {
                                loadLocalTabs();
                            } else {
                                PreferencesWrapper
                                        .setContentTabs(getActivity(), response.toString());
                                setTabs(response);
                            }
                        } else {
                            loadLocalTabs();
                        }
                    } catch (JSONException e) {
                        PrintException.print(getActivity(), e);
                    }
                    // Detaching only after the tabs lastUpdate node was seen; otherwise the
                    // listener stays attached and each live change to the tabs rebuilds the view.
                    if (tabsLastUpdateDetected && tabsDatabaseReference != null) {
                        tabsDatabaseReference.removeEventListener(tabsValueListener);
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:"+(databaseError != null ? databaseError.getDetails() : "NULL")+"***");
                    if (tabsLastUpdateDetected && tabsDatabaseReference != null) {
                        tabsDatabaseReference.removeEventListener(tabsValueListener);
                    }
                    loadLocalTabs();
                }
            };

    /**
     * Syncs the profile into the local Realm user from the record, or from the auth fields when no
     * record exists, then calls fetchTabs. It also calls fetchTabs on cancellation, so online tab
     * loading always follows the user lookup. It stays attached until onStop, so each change to
     * the user record fetches tabs again.
     */
    private com.google.firebase.database.ValueEventListener userValueListener =
            new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(ScheduleFragment.this, "onDataChange user dataSnapshot:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");
                    if (dataSnapshot.exists()) {
                        AppUtils.updateProfile((FirebaseActivity) getActivity(), userRealm, dataSnapshot);
                    } else {
                        FirebaseUser firebaseUser = authUtils.getCurrentUser();
                        // Only the auth name, email and uid are written; the other profile fields
                        // are passed as null.
                        User.updateUserLocal(getActivity(), userRealm, firebaseUser.getDisplayName(), null, firebaseUser.getEmail(), null, null, null, firebaseUser.getUid(), null);
                    }
                    fetchTabs();
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:"+(databaseError != null ? databaseError.getDetails() : "NULL")+"***");
                    fetchTabs();
                }
            };

    /**
     * Turns each beacon record into a region from its identifier, UUID and major and minor values
     * cast to int, and registers it with the app. The list is kept so
     * checkRegistrationRequirements can add the regions again after enabling monitoring. A
     * malformed uuid string makes UUID.fromString throw.
     */
    private com.google.firebase.database.ValueEventListener beaconsValueListener =
            new com.google.firebase.database.ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(ScheduleFragment.this, "onDataChange beacons dataSnapshot:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");
                    if (dataSnapshot.exists()) {
                        // A fresh list replaces the old one on each change, so removed beacons are
                        // not re-added later.
                        beaconsList = new ArrayList<>();
                        MainApp app = (MainApp) getActivity().getApplication();
                        for (DataSnapshot data: dataSnapshot.getChildren()) {
                            Beacons beacons = Beacons.parse(data);
                            beaconsList.add(beacons);
                            DebugLog.w(ScheduleFragment.this, "onDataChange beacon - "+beacons.print());
                            if (beacons != null) {
                                BeaconRegion region = new BeaconRegion(beacons.identifier,
                                        UUID.fromString(beacons.uuid), (int) beacons.major, (int) beacons.minor);
                                app.addBeaconRegion(region);
                            }
                        }
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    DebugLog.w(ScheduleFragment.this, "onCancelled databaseError:"+(databaseError != null ? databaseError.getDetails() : "NULL")+"***");
                }
            };

    /**
     * Runs after each non-empty tab load. When registration is open and not yet done today, it
     * first asks for Bluetooth if it is off, then enables beacon monitoring; entering a region
     * offers a check-in that posts the user's profile to the event's registration form.
     */
    private void checkRegistrationRequirements(boolean isDoneBluetoothEnabled) {
        // The registered flag is keyed by today's date, so a check-in counts only for the day on
        // which it was made.
        final String dateKey = FormatUtility.getFormattedDate(System.currentTimeMillis(), "yyyy-MM-dd");
        boolean isRegistered = PreferencesWrapper.isRegistered(getActivity(), dateKey);
        boolean isBTEnabledByUser = HardwareUtility.isBluetoothEnabled(getActivity());
        DebugLog.w(getActivity(), "checkRegistrationRequirements orientedUser:"+isDoneBluetoothEnabled+"|neededRegistration:"+neededRegistration+"|isRegistered:"+isRegistered+"|isBluetoothEnabled:"+isBTEnabledByUser+"***");
        // The button calls back with true, so the second pass skips this prompt and reaches the
        // beacon setup even if Bluetooth is still off, where the requirements check shows its own
        // dialogs.
        if (!isDoneBluetoothEnabled && neededRegistration && !isRegistered && !isBTEnabledByUser) {
            UIUtils.createOneButtonPopup(getActivity(), "Enable Bluetooth", "To register, You must allow your bluetooth to be enabled to catch the attendance beacon.", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int whichButton) {
                    checkRegistrationRequirements(true);
                }
            }).show();
        } else if (neededRegistration && !isRegistered) {
            final MainApp app = (MainApp) getActivity().getApplication();
            // Shows the library's default dialogs for any unmet requirement, such as Bluetooth or
            // location, and returns false until all are met.
            boolean estimoteReady = SystemRequirementsChecker.checkWithDefaultDialogs(getActivity());
            boolean beaconNotifReady = app.isBeaconNotificationsEnabled();
            DebugLog.w(getActivity(), "checkRegistrationRequirements checkWithDefaultDialogs:"+estimoteReady+"|beaconNotificationsEnabled:"+beaconNotifReady+"***");
            if (!estimoteReady) {
                DebugLog.e(this, "Can't scan for beacons, some pre-conditions were not met."
                        +"Read more about what's required at: "
                        +"http://estimote.github.io/Android-SDK/JavaDocs/com/estimote/sdk/SystemRequirementsChecker.html."
                        +"If this is fixable, you should see a popup on the app's screen right now, asking to enable what's necessary");
            } else if (!beaconNotifReady) {//estimote beacons
                app.enableBeaconNotifications(new BeaconManager.BeaconMonitoringListener() {

                    @Override
                    public void onEnteredRegion(BeaconRegion beaconRegion, List<Beacon> beacons) {
                        DebugLog.w(getActivity(), "onEnteredRegion beaconRegion:"+(beaconRegion != null ? (beaconRegion.getIdentifier()+":"+beaconRegion.getProximityUUID()+":"+beaconRegion.getMajor()+":"+beaconRegion.getMinor()) : "NULL")+"|beaconsSize:"+(beacons != null ? beacons.size() : "NULL")+"***");

                        // The prompt is shown on each region entry until a check-in succeeds.
                        UIUtils.createOneButtonPopup(getActivity(), "Check In", "Hi!, You need to check in before attending this event.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int whichButton) {
                                try {
                                    User user = userRealm.where(User.class).findFirst();
                                    // Posting needs a local Realm user, an attached activity and
                                    // an event with a non-blank registration URL; without any of
                                    // these the button does nothing.
                                    if (user != null && getActivity() != null &&
                                            ((FirebaseActivity) getActivity()).event != null &&
                                            FormatUtility.isValidTrim(((FirebaseActivity) getActivity()).event.formRegistrationUrl)) {
                                        String url = ((FirebaseActivity) getActivity()).event.formRegistrationUrl;
                                        String realname = user.getFullName();
                                        String useremail = user.getEmail();
                                        String company = user.getCompany();
                                        String jobtitle = user.getJobTitle();
                                        String phone = user.getContactNumber();
                                        // The form field keys are fixed, and each value goes
                                        // through AppUtils.appendUrlValue before being joined into
                                        // the request body.
                                        String data =
                                                "entry.2049471890" + AppUtils.appendUrlValue(realname, false) +
                                                        "entry.1005469247" + AppUtils.appendUrlValue(useremail, false) +
                                                        "entry.867512325" + AppUtils.appendUrlValue(company, false) +
                                                        "entry.587421463" + AppUtils.appendUrlValue(jobtitle, false) +
                                                        "entry.684609204" + AppUtils.appendUrlValue(phone, true);
                                        DebugLog.w(getActivity(), "body:"+data+"***");
                                        // Success turns off monitoring, stores today's registered
                                        // flag and confirms; failure does nothing, so the prompt
                                        // reappears on the next region entry.
                                        PostDataTask dataTask = new PostDataTask(new DataTaskCallback() {

                                            @Override
                                            public void onSuccess() {
                                                app.disableBeaconNotifications();
                                                PreferencesWrapper.setRegistered(getActivity(), dateKey);
                                                UIUtils.createOneButtonPopup(getActivity(), "Check In", "Success! You've checked in!", null).show();
                                            }

                                            @Override
                                            public void onFailure() {
                                            }
                                        });
                                        dataTask.execute(url, data);
                                    }
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }, "Check me in!").show();
                    }

                    @Override
                    public void onExitedRegion(BeaconRegion beaconRegion) {
                        DebugLog.w(getActivity(), "onExitedRegion beaconRegion:"+(beaconRegion != null ? (beaconRegion.getIdentifier()+":"+beaconRegion.getProximityUUID()+":"+beaconRegion.getMajor()+":"+beaconRegion.getMinor()) : "NULL")+"***");
                    }
                });
                // Regions loaded by beaconsValueListener are added again now that monitoring has
                // been enabled.
                if (beaconsList != null) {
                    for (Beacons beacons: beaconsList) {
                        if (beacons != null) {
                            BeaconRegion region = new BeaconRegion(beacons.identifier,
                                    UUID.fromString(beacons.uuid), (int) beacons.major, (int) beacons.minor);
                            app.addBeaconRegion(region);
                        }
                    }
                }
            }
        }
    }

    /**
     * Counts unread notifications and keeps the badge live through a Realm change listener. Each
     * call replaces the previous listener with one on a new result set.
     */
    private void checkNotifCount() {
        // Removing the old listener first keeps repeated calls, one per push message, from
        // stacking listeners.
        if (unreadNotifResults != null) {
            unreadNotifResults.removeChangeListener(unreadNotifListener);
        }
        Realm defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();
        // Queries every stored notification whose isUnRead field is true.
        RealmResults<Notification> unreadNotifs = defaultRealm.where(Notification.class).equalTo("isUnRead", true).findAll();
        unreadNotifListener = new RealmChangeListener<RealmResults<Notification>>() {
            @Override
            public void onChange(RealmResults<Notification> element) {
                unreadNotifCount = element.size();
                updateNotifBadgeCount();
            }
        };
        unreadNotifs.addChangeListener(unreadNotifListener);
        unreadNotifResults = unreadNotifs;
        // The change listener fires only on later changes, so the first count is set directly.
        unreadNotifCount = unreadNotifs.size();
        updateNotifBadgeCount();
    }

    /**
     * Does nothing until the menu exists; a positive count shows the filled icon with the number,
     * and zero shows the outline icon with the badge hidden.
     */
    public void updateNotifBadgeCount() {
        if (menuItem != null) {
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
        // Re-queries the count and invalidates the menu so it is rebuilt and re-bound with the
        // current count.
        checkNotifCount();
        getActivity().invalidateOptionsMenu();
    }
}
