/*
 * Lists every awardee from the content database and opens an awardee's profile when a row is
 * tapped. The Firebase listener is attached in onStart and removed in onStop, so the list reloads
 * each time the fragment starts and stops updating while stopped. Each snapshot rebuilds dataList
 * from its children, and updateUI switches between the list and an empty-state view and ends the
 * refresh spinner.
 */
package com.mellavo.eesy.awardee;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Awardee;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

public class AwardeesFragment extends FirebaseFragment implements ListAction.OnAwardeeItemListener {
    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private List<Awardee> dataList;
    private AwardeeAdapter adapter;
    private DatabaseReference awardeesDatabaseReference;
    private ValueEventListener awardeeEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(AwardeesFragment.this, "onDataChange dataSnapshotExists:"+(dataSnapshot != null ? dataSnapshot.toString() : "NULL")+"***");
            // A missing node leaves dataList as it was, so the previously loaded list stays on
            // screen, or the empty view if nothing was ever loaded.
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    dataList.clear();
                }
                for (DataSnapshot data : dataSnapshot.getChildren()) {
                    // A child that fails to parse is logged and skipped, so one bad record does
                    // not drop the rest of the list.
                    try {
                        Awardee item = Awardee.parse(data);
                        dataList.add(item);
                    } catch (Exception e) {
                        PrintException.print(AwardeesFragment.this, e);
                    }
                }
            }
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(AwardeesFragment.this, "onCancelled databaseError:"+(databaseError != null ? databaseError.getDetails() : "NULL")+"***");
            // updateUI still runs on cancel so the spinner stops and the last data or the empty
            // view is shown.
            updateUI();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(
                R.layout.container_recyclerview, container, false);

        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched,
                getString(R.string.empty_speaker_main),
                getString(R.string.empty_speaker_desc));
        refreshLayout = view.findViewById(R.id.swiperefresh);
        // The swipe gesture is disabled; the spinner only marks loading between onStart and the
        // first callback.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        recyclerView = view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // hasDefaultImg is true here, so every row shows an avatar loaded through the image cache.
        adapter = new AwardeeAdapter(context, this, true);

        recyclerView.setAdapter(adapter);

        return view;

    }

    @Override
    public void onStart() {
        super.onStart();

        // Each onStart attaches a new listener, paired with the removal in onStop so listeners do
        // not pile up across start and stop cycles.
        refreshLayout.setRefreshing(true);
        awardeesDatabaseReference = Awardee.queryList(contentDatabaseReference, awardeeEventListener);
    }

    @Override
    public void onStop() {
        if (awardeesDatabaseReference != null)
            awardeesDatabaseReference.removeEventListener(awardeeEventListener);
        super.onStop();
    }

    protected void updateUI() {
        if (dataList != null && !dataList.isEmpty()) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // dataList is the same list object on every update, so the adapter holds it and sees
            // later clears and adds; updateData also redraws all rows each time.
            adapter.updateData(dataList);

        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }

        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onAskAwardeeQuestion(Awardee expert) {
        //Do nothing

    }

    @Override
    public void onRateAwardee(String expertName) {
        //Do nothing
    }

    @Override
    public void onViewProfile(Awardee item) {
        // Logs view_awardee_detail with the name as the item name, then opens the profile with the
        // awardee id in the extra that AwardeeProfileActivity reads.
        if (item != null) {
            AnalyticsUtils.sendEvent("view_awardee_detail", FirebaseAnalytics.Param.ITEM_NAME, item.name);
            Intent intent = new Intent(getActivity(), AwardeeProfileActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
            getActivity().startActivity(intent);
        }
    }
}
