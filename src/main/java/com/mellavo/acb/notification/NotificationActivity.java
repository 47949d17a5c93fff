/*
 * Shows the locally stored notifications newest first and refreshes them from the remote source on
 * start or on a swipe. The host activity opts out of event listening and adds a NoticeListFragment
 * once. The fragment loads notifications from Realm into a NotificationAdapter and marks the
 * unread ones as read. It then reads the Event record once and, if the record has a notifSheetKey,
 * passes that key to doRefreshData. When that refresh finishes, onRefreshDataFinished reloads the
 * list, and updateUI switches between the list and the empty view.
 */
package com.mellavo.acb.notification;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.dgreenhalgh.android.simpleitemdecoration.linear.DividerItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.EndOffsetItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.StartOffsetItemDecoration;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Notification;
import com.mellavo.acb.realm.RealmUtil;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.ui.RefreshFragment;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * List of past notifications stored in realm.
 */
public class NotificationActivity extends FirebaseActivity {

    /**
     * Returns false, and eventOutput ignores its argument; the fragment instead queries the event
     * itself in onRefreshData.
     */
    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event){

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_toolbar_fragment);

        setupActionBar(true, getString(R.string.navigation_notif));

        // Logs the screen view, tagged with the event code kept in preferences.
        AnalyticsUtils.sendEvent("view_notifications", "item_name",
                PreferencesWrapper.getEventCode(this));

        if (findViewById(R.id.main_container) != null) {
            // The fragment is added only on first creation; after recreation the fragment manager
            // restores the existing one, so adding it again would stack a duplicate.
            if (savedInstanceState == null) {
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.main_container, new NoticeListFragment(), "notifications")
                        .commit();
            }
        }
    }

    public static class NoticeListFragment extends RefreshFragment {

        private RecyclerView recyclerView;
        private View emptyView;
        private SwipeRefreshLayout refreshLayout;
        /**
         * Live Realm results reassigned on every doLoadData and handed to the adapter.
         */
        private RealmResults<Notification> noticeList;

        private NotificationAdapter notificationAdapter;

        /**
         * Kept so the one-shot listener can remove itself once it has fired.
         */
        private DatabaseReference eventDatabaseReference;

        /**
         * Reads the Event record once per refresh and passes it to syncNotifications.
         */
        private ValueEventListener eventValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {

                DebugLog.w(NoticeListFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
                if (dataSnapshot.exists()) {
                    Event event = dataSnapshot.getValue(Event.class);
                    syncNotifications(event);
                } else {
                    syncNotifications(null);
                }

                //remove valueEventListener
                if (eventDatabaseReference != null) {
                    // Removing this after the first snapshot makes each onRefreshData produce
                    // exactly one sync.
                    eventDatabaseReference.removeEventListener(this);
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                DebugLog.w(NoticeListFragment.this, "onCancelled:" + (databaseError != null ? databaseError.getMessage() : "NULL") + "***");
                refreshLayout.setRefreshing(false);
                if (isAdded()) {
                    Toast.makeText(getActivity(), getString(R.string.error_network_desc), Toast.LENGTH_SHORT).show();
                }
            }
        };

        public NoticeListFragment() {
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.container_recyclerview, container, false);
            return view;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);
            //empty view
            emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_notif,
                    getString(R.string.empty_notif_main),
                    getString(R.string.empty_notif_desc));

            //refresh layout
            refreshLayout = (SwipeRefreshLayout) view.findViewById (R.id.swiperefresh);
            // A swipe runs the same refresh path that onStart runs.
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshData();
                }
            });

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
            final LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            Drawable dividerDrawable = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
            recyclerView.addItemDecoration(new DividerItemDecoration(dividerDrawable));
            // Applies the same pixel offset above the first row and below the last row, alongside
            // the dividers between rows.
            int offsetPx = getResources().getDimensionPixelSize(R.dimen.list_vertical_padding);
            recyclerView.addItemDecoration(new StartOffsetItemDecoration(offsetPx));
            recyclerView.addItemDecoration(new EndOffsetItemDecoration(offsetPx));
        }

        @Override
        public void onStart() {
            super.onStart();

            // Cached rows are shown first; the remote refresh then runs and reloads the list when
            // it finishes.
            doLoadData();

            //refresh events
            onRefreshData();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * Stops the spinner, then shows the list when there are results and the empty view
         * otherwise.
         */
        public void updateUI() {
            refreshLayout.setRefreshing(false);
            if (!RealmUtil.isRealmResultEmpty(noticeList)) {
                recyclerView.setVisibility(View.VISIBLE);
                emptyView.setVisibility(View.GONE);
            } else {
                recyclerView.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
            }

            refreshLayout.setRefreshing(false);
        }

        @Override
        protected void onRefreshDataFinished(boolean showProgressDialog) {
            //done refreshing data
            if (showProgressDialog && isAdded()) {
                doLoadData();
            } else {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onRefreshData() {
            refreshLayout.setRefreshing (true);
            // Sets the spinner and starts the one-shot Event query; the spinner is cleared later
            // by updateUI or onRefreshCancelled.
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        }

        private void syncNotifications(Event event) {
            DebugLog.w(this, "syncNotifications event.notifSheetKey:" +
                    (event != null && event.notifSheetKey != null && !event.notifSheetKey.contentEquals("") ? event.notifSheetKey : "NULL") + "***");
            // A null or empty notifSheetKey means no remote refresh is started.
            if (event != null && event.notifSheetKey != null && !event.notifSheetKey.contentEquals("")) {
                // A cancelled refresh only stops the spinner; a completed one comes back through
                // onRefreshDataFinished.
                doRefreshData(event.notifSheetKey, new RefreshFragment.OnRefreshCallback() {
                    @Override
                    public void onRefreshCancelled() {
                        refreshLayout.setRefreshing(false);
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        }

        private void doLoadData () {
            refreshLayout.setRefreshing(true);
            if (defaultRealm == null) {
                // Taken from the host on first use, so the host activity must be a
                // FirebaseActivity.
                defaultRealm = ((FirebaseActivity) getActivity()).getDefaultRealm();
            }
            // Sorted newest first by timeposted, the same order the adapter shows.
            noticeList = defaultRealm.where(Notification.class)
                    .findAllSorted("timeposted", Sort.DESCENDING);

            // Opening the list counts as reading it, so every unread notification is set to read
            // in a single write transaction; the write is skipped when the list is empty.
            if (noticeList.size() > 0) {
                //batch set them to being read
                defaultRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<Notification> unReadList = defaultRealm.where (Notification.class).equalTo("isUnRead", true).findAll();
                        for (Notification notice: unReadList) {
                            notice.setUnread(false);
                        }
                    }
                });

            }

            //update adapter
            if (notificationAdapter == null) {
                // The first load creates the adapter; later loads swap in the new results so that
                // the adapter's change listener moves with them.
                notificationAdapter = new NotificationAdapter(getActivity(), noticeList);
                recyclerView.setAdapter(notificationAdapter);
            } else {
                notificationAdapter.updateData(noticeList);
            }

            updateUI();
        }
    }
}
