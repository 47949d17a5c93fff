/*
 * Shows the current event's notifications. The activity hosts NoticeListFragment in
 * main_container. On start, the fragment loads notifications from the default Realm, newest first,
 * and marks every unread one as read. It then queries the event from the content database; if the
 * event has a notifSheetKey, it asks the inherited doRefreshData to sync from that sheet. A
 * successful sync reloads through onRefreshDataFinished. The swipe spinner is turned off in
 * updateUI or when the refresh is cancelled.
 */
package com.mellavo.eesy.notification;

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

import com.dgreenhalgh.android.simpleitemdecoration.linear.DividerItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.EndOffsetItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.StartOffsetItemDecoration;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.realm.RealmUtil;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.ui.RefreshFragment;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.realm.Realm;
import io.realm.RealmResults;
import io.realm.Sort;

/**
 * Screen that lists the event's notifications.
 */
public class NotificationActivity extends FirebaseActivity {

    /**
     * Returns false, so eventOutput below does nothing here; the fragment queries the event itself
     * in onRefreshData.
     */
    @Override
    public boolean listenToEvent() {
        return false;
    }

    @Override
    public void eventOutput(Event event) {

    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        setContentView(R.layout.container_toolbar_fragment);
        setupActionBar(true, getString(R.string.navigation_notif));

        // Logs the screen view with the stored event code as the item name.
        AnalyticsUtils.sendEvent("view_notifications", "item_name", PreferencesWrapper.getEventCode(this));

        // The fragment is added only on first creation. After recreation, the fragment manager
        // restores the existing one, so adding it again would stack a duplicate.
        if (findViewById(R.id.main_container) != null && icicle == null) {
            getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, new NoticeListFragment(), "notifications")
                .commit();
        }
    }

    /**
     * Fragment showing the notification list, refreshed from the event's notification sheet.
     */
    public static class NoticeListFragment extends RefreshFragment {
        /**
         * noticeList holds the sorted results from doLoadData. eventDatabaseReference lets the
         * listener detach itself. notificationAdapter is created once and then fed new results.
         */
        private SwipeRefreshLayout refreshLayout;
        private RecyclerView recyclerView;
        private RealmResults<Notification> noticeList;
        private View emptyView;
        private DatabaseReference eventDatabaseReference;
        private NotificationAdapter notificationAdapter;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.container_recyclerview, container, false);
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            // The empty view is shown by updateUI whenever noticeList has no entries.
            emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_notif,
                    getString(R.string.empty_notif_main), getString(R.string.empty_notif_desc));

            refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    onRefreshData();
                }
            });

            recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);

            LinearLayoutManager layoutManager = new LinearLayoutManager(context);
            recyclerView.setLayoutManager(layoutManager);

            Drawable horizontalDivider = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
            recyclerView.addItemDecoration(new DividerItemDecoration(horizontalDivider));

            // The same padding is used before the first item and after the last item.
            int verticalOffset = getResources().getDimensionPixelSize(R.dimen.list_vertical_padding);
            recyclerView.addItemDecoration(new StartOffsetItemDecoration(verticalOffset));
            recyclerView.addItemDecoration(new  EndOffsetItemDecoration(verticalOffset));
        }

        @Override
        public void onStart() {
            super.onStart();
            // Local data is loaded first so stored notifications appear at once; the remote
            // refresh follows.
            doLoadData();
            onRefreshData();
        }

        @Override
        public void onStop() {
            super.onStop();
        }

        /**
         * Switches between the list and the empty view based on
         * RealmUtil.isRealmResultEmpty(noticeList), and stops the spinner.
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
        protected void onRefreshDataFinished(boolean refreshDataSuccess) {
            // Reloads only after a successful sync and while the fragment is still attached, since
            // doLoadData needs getActivity().
            if (refreshDataSuccess && isAdded()) {
                doLoadData();
            } else {
                refreshLayout.setRefreshing(false);
            }
        }

        @Override
        protected void onRefreshData() {
            refreshLayout.setRefreshing(true);
            eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
        }

        private ValueEventListener eventValueListener = new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                DebugLog.w(NoticeListFragment.this, "onDataChange dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
                // Only an existing snapshot leads to a sync; otherwise the spinner is stopped and
                // the listener is removed.
                if (dataSnapshot.exists()) {
                    Event event = dataSnapshot.getValue(Event.class);
                    syncNotifications(event);
                } else {
                    refreshLayout.setRefreshing(false);
                }

                // Removing the listener after the first callback means one refresh per query, not
                // a sync on every later event change.
                if (eventDatabaseReference != null)
                    eventDatabaseReference.removeEventListener(this);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
                refreshLayout.setRefreshing(false);
            }
        };

        /**
         * Syncs only when the event has a non-empty notifSheetKey. An event whose key is "" or
         * null starts no sheet refresh.
         */
        private void syncNotifications(Event event) {
            DebugLog.w(this, "syncNotifications event.notifSheetKey:" + (event != null && event.notifSheetKey != null && !event.notifSheetKey.contentEquals("") ? event.notifSheetKey : "NULL") + "***");

            if (event != null && event.notifSheetKey != null && !event.notifSheetKey.contentEquals("")) {
                doRefreshData(event.notifSheetKey, new OnRefreshCallback() {
                    @Override
                    public void onRefreshCancelled() {
                        // A cancelled sync stops the spinner, because onRefreshDataFinished will
                        // not reload through updateUI.
                        refreshLayout.setRefreshing(false);
                    }
                });
            } else {
                refreshLayout.setRefreshing(false);
            }
        }

        private void doLoadData() {
            refreshLayout.setRefreshing(true);

            // defaultRealm is inherited and fetched lazily from the host. The cast requires the
            // hosting activity to be a FirebaseActivity.
            if (defaultRealm == null)
                defaultRealm = ((FirebaseActivity)getActivity()).getDefaultRealm();

            // Sorted by timeposted, descending, so the newest notification is at position 0.
            noticeList = defaultRealm.where(Notification.class).findAllSorted("timeposted", Sort.DESCENDING);

            if (noticeList.size() > 0) {
                // Opening the list marks every unread notification as read
                defaultRealm.executeTransaction(new Realm.Transaction() {
                    @Override
                    public void execute(Realm realm) {
                        RealmResults<Notification> unReadList = defaultRealm.where(Notification.class).equalTo("isUnRead", true).findAll();

                        for (Notification notification : unReadList) {
                            notification.setUnread(false);
                        }
                    }
                });
            }

            // The adapter is created once. Later loads pass the new results to updateData, which
            // moves the Realm change listener onto them.
            if (notificationAdapter == null) {
                notificationAdapter = new NotificationAdapter(getActivity(), noticeList);
                recyclerView.setAdapter(notificationAdapter);
            } else {
                notificationAdapter.updateData(noticeList);
            }

            // Runs on every load so the visibility and the spinner match the fresh results.
            updateUI();
        }
    }
}
