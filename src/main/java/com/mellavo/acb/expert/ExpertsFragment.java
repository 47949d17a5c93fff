/*
 * Shows a scrolling list of experts read from the content database, or an empty-state placeholder
 * when there are none. onStart registers a value listener through Expert.queryList. Each snapshot
 * it delivers rebuilds dataList, and updateUI then switches between the list and the empty view
 * and stops the refresh spinner; onStop detaches the listener. Tapping an expert's profile logs an
 * analytics event and opens ExpertProfileActivity for that expert's id.
 */
package com.mellavo.acb.expert;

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
import com.mellavo.acb.data.model.Expert;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

public class ExpertsFragment extends FirebaseFragment implements ListAction.OnExpertItemListener {

    private DatabaseReference expertsDatabaseReference;
    private RecyclerView recyclerView;
    private ExpertAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private View emptyView;
    private List<Expert> dataList;

    /**
     * Fires on the initial load and again on every later change to the experts data until onStop
     * removes it; both callbacks end in updateUI, so the spinner started in onStart is cleared
     * either way.
     */
    private ValueEventListener expertEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ExpertsFragment.this, "onDataChange dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.toString() : "NULL") + "***");
            // When the snapshot does not exist, dataList keeps what it held before, so updateUI
            // shows the previous list or, if nothing was ever loaded, the empty view.
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    // The list is cleared and refilled rather than appended to, so each change
                    // yields a full rebuild with no leftovers from the previous snapshot.
                    dataList.clear();
                }

                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // A child that fails to parse is logged and skipped, so one bad record does
                    // not stop the rest of the list from loading.
                    try {
                        dataList.add(Expert.parse(data));
                    } catch (Exception e) {
                        PrintException.print(ExpertsFragment.this, e);
                    }
                }
            }

            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ExpertsFragment.this, "onCancelled databaseError:" + ((databaseError != null) ? databaseError.getDetails() : "NULL") + "***");
            updateUI();
        }
    };

    public ExpertsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getString(R.string.empty_speaker_main), getString(R.string.empty_speaker_desc));

        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is disabled; the layout serves only as a loading indicator that onStart
        // turns on and updateUI turns off.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new ExpertAdapter(context, this, true);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLayout.setRefreshing(true);
        // The returned reference is kept so onStop can remove the same listener from it; otherwise
        // callbacks would keep arriving after the fragment stops.
        expertsDatabaseReference = Expert.queryList(contentDatabaseReference, expertEventListener);
    }

    @Override
    public void onStop() {
        if (expertsDatabaseReference != null) {
            expertsDatabaseReference.removeEventListener(expertEventListener);
        }
        super.onStop();
    }

    protected void updateUI() {
        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // The adapter receives the same list instance that the listener later clears and
            // refills.
            adapter.updateData(dataList);
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onViewProfile(Expert expert) {
        if (expert == null) {
            return;
        }

        // The event label is the stored event code and the expert's name joined by an underscore.
        AnalyticsUtils.sendEvent("view_expert_detail", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + expert.name);

        Intent intent = new Intent(getActivity(), ExpertProfileActivity.class);
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", expert.id);
        getActivity().startActivity(intent);
    }

    @Override
    public void onAskExpertQuestion(Expert expert) {
    }

    @Override
    public void onRateExpert(String expertId, String expertName) {
    }
}
