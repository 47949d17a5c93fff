/*
 * Lists every awardee from the database in a RecyclerView, with an empty view when there is
 * nothing to show. onStart shows the refresh spinner and attaches a value listener, and onStop
 * detaches it, so updates arrive only while the fragment is started. Each data change refills
 * dataList from the snapshot's children, skipping any child that fails to parse. updateUI then
 * switches between the list and the empty view and stops the spinner. A row tap opens
 * AwardeeProfileActivity for that awardee's id.
 */
package com.mellavo.acb.awardee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Awardee;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

public class AwardeesFragment extends FirebaseFragment implements ListAction.OnAwardeeItemListener {

    private AwardeeAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private DatabaseReference awardeesDatabaseReference;
    /**
     * Created on the first data and afterwards cleared and refilled in place. The adapter holds
     * this same list after updateData, so its contents change before updateUI notifies the
     * adapter.
     */
    private List<Awardee> dataList;
    private RecyclerView recyclerView;
    private View emptyView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.container_recyclerview, container, false);

        emptyView = UIUtils.setEmptyView(rootView, R.drawable.ic_empty_sched, getString(R.string.empty_speaker_main), getString(R.string.empty_speaker_desc));
        refreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swiperefresh);
        refreshLayout.setRefreshing(false);
        // The swipe gesture is disabled; the spinner is driven only from code, started in onStart
        // and stopped by updateUI.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        // Passing true makes the adapter load an avatar for each row.
        adapter = new AwardeeAdapter(context, this, true);
        recyclerView.setAdapter(adapter);

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLayout.setRefreshing(true);
        // The listener is attached again on each start, and the reference is kept so onStop can
        // detach it.
        awardeesDatabaseReference = Awardee.queryList(contentDatabaseReference, awardeeEventListener);
    }

    @Override
    public void onStop() {
        if (awardeesDatabaseReference != null) {
            awardeesDatabaseReference.removeEventListener(awardeeEventListener);
        }

        super.onStop();
    }

    protected void updateUI() {
        if (dataList != null && !dataList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.updateData(dataList);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        refreshLayout.setRefreshing(false);
    }

    private ValueEventListener awardeeEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AwardeesFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // A missing node leaves dataList as it was, so on a first load with no data it stays
            // null and updateUI shows the empty view.
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    dataList.clear();
                }

                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    try {
                        Awardee item = Awardee.parse(snapshot);
                        dataList.add(item);
                    } catch (Exception ex) {
                        PrintException.print(AwardeesFragment.this, ex);
                    }
                }
            }
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(AwardeesFragment.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            // Cancellation still calls updateUI, so the spinner stops and either the last list or
            // the empty view is shown.
            updateUI();
        }
    };

    @Override
    public void onViewProfile(Awardee awardee) {
        // A null awardee is ignored, with no analytics event and no screen change.
        if (awardee == null) {
            return;
        }

        AnalyticsUtils.sendEvent("view_awardee_detail",
                "item_name", awardee.name);

        Intent intent = new Intent(getActivity(), AwardeeProfileActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", awardee.id);
        getActivity().startActivity(intent);
    }

    @Override
    public void onRateAwardee(String awardeeName) {

    }

    @Override
    public void onAskAwardeeQuestion(Awardee expert) {

    }
}
