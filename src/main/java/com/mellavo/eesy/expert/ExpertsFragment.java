/*
 * Shows the experts stored in the realtime database as a list, and shows an empty-state view when
 * there are none. onStart turns on the refresh spinner and attaches expertEventListener through
 * Expert.queryList on the base class's contentDatabaseReference. Each callback rebuilds dataList
 * and calls updateUI, which switches between the list and the empty view and stops the spinner.
 * onStop detaches the same listener. Row actions come back through OnExpertItemListener, and only
 * onViewProfile acts: it logs an event and opens ExpertProfileActivity.
 */
package com.mellavo.eesy.expert;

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
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Expert;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import java.util.ArrayList;
import java.util.List;

public class ExpertsFragment extends FirebaseFragment implements ListAction.OnExpertItemListener {

    private View emptyView;
    private RecyclerView recyclerView;
    private ExpertAdapter adapter;
    private SwipeRefreshLayout refreshLayout;

    private DatabaseReference expertsDatabaseReference;
    /**
     * Kept as a single field because onStop must pass this same instance to removeEventListener to
     * detach it.
     */
    private ValueEventListener expertEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(ExpertsFragment.this, "onDataChange dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            // When the snapshot does not exist, dataList keeps its previous contents and updateUI
            // shows them again.
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    // The list is cleared and refilled in place, so each change replaces the whole
                    // set rather than appending to it.
                    dataList.clear();
                }

                for (DataSnapshot child : dataSnapshot.getChildren()) {
                    // A child that fails to parse is logged and skipped, so the rest still load.
                    // For example, five children with one malformed record give four experts.
                    try {
                        dataList.add(Expert.parse(child));
                    } catch (Exception e) {
                        PrintException.print(ExpertsFragment.this, e);
                    }
                }
            }
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(ExpertsFragment.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            // On cancellation the last list, or the empty view, stays on screen and the spinner is
            // stopped.
            updateUI();
        }
    };
    private List<Expert> dataList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);

        // Empty view data initialization
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched, getString(R.string.empty_speaker_main), getString(R.string.empty_speaker_desc));

        // Initialize the RecyclerView
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        // Pull-to-refresh is turned off. The layout only serves as a loading indicator, which
        // onStart and updateUI drive.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // context comes from FirebaseFragment, and this fragment receives the row callbacks.
        adapter = new ExpertAdapter(context, this, true);
        recyclerView.setAdapter(adapter);

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLayout.setRefreshing(true);
        // The returned reference is kept so that onStop detaches from the same query it was
        // attached to.
        expertsDatabaseReference = Expert.queryList(contentDatabaseReference, expertEventListener);
    }

    @Override
    public void onStop() {
        if (expertsDatabaseReference != null) {
            expertsDatabaseReference.removeEventListener(expertEventListener);
        }
        super.onStop();
    }

    /**
     * Relies on the views bound in onCreateView. A null or empty list hides the RecyclerView, and
     * the spinner is cleared in both branches.
     */
    protected void updateUI() {
        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            adapter.updateData(dataList);
        }

        refreshLayout.setRefreshing(false);
    }

    /**
     * Rating an expert from this list does nothing.
     */
    @Override
    public void onRateExpert(String id, String name) {
    }

    @Override
    public void onViewProfile(Expert item) {
        if (item == null) {
            return;
        }
        // item_name joins the event code and the expert name with an underscore. For example, code
        // "ABC" and name "Ann" give "ABC_Ann".
        AnalyticsUtils.sendEvent("view_expert_detail", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + item.name);
        Intent intent = new Intent(getActivity(), ExpertProfileActivity.class);
        // Only the expert id travels to the profile screen, under this extra key.
        intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", item.id);
        getActivity().startActivity(intent);
    }

    /**
     * Asking a question from this list does nothing.
     */
    @Override
    public void onAskExpertQuestion(Expert item) {

    }

}
