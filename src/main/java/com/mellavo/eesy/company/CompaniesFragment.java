/*
 * Shows the companies under one database node as a list grouped into labelled sections. onCreate
 * reads the node name and a category from the arguments, and closes the activity if the node is
 * missing. onStart attaches companyEventListener through Company.query and onStop detaches it, so
 * data arrives only while the fragment is started. Each delivery refills dataList and calls
 * updateUI, which groups companies by categoryLabel, sorts each group and gives each group to a
 * CompanySection. Taps come back through onItemClick, which records engagement and analytics and
 * opens CompanyProfileActivity for that company.
 */
package com.mellavo.eesy.company;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Company;
import com.mellavo.eesy.ui.FirebaseFragment;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.ui.UIUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CompaniesFragment extends FirebaseFragment implements ListAction.OnItemListener<Company> {
    /**
     * Holds the reference returned by Company.query in onStart, so that onStop removes the
     * listener from that same reference.
     */
    private DatabaseReference companyDatabaseReference;
    /**
     * Flat list of companies from the latest snapshot, in child order. updateUI derives the
     * sections from it.
     */
    private List<Company> dataList = new ArrayList<>();
    private String databaseNode;
    /**
     * Secondary key from the arguments. It is only forwarded to postCountApi when an item is
     * clicked.
     */
    private String category;

    //UI element
    private SwipeRefreshLayout refreshLayout;
    private SectionedRecyclerViewAdapter adapter;
    private RecyclerView recyclerView;
    private View emptyView;

    /**
     * Listens to the whole node. It fires once when attached and again after every change while
     * attached, and each call carries all children.
     */
    private ValueEventListener companyEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // When the node does not exist, dataList keeps what it held from earlier deliveries.
            // updateUI then redraws that old list, or shows the empty view if nothing was loaded.
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList = new ArrayList<>();
                } else {
                    // The list is cleared rather than appended to, because each snapshot carries
                    // every child of the node, not only the changes.
                    dataList.clear();
                }
                for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                    dataList.add(Company.parse(snapshot));
                }
            } else {
                DebugLog.w(CompaniesFragment.this, "snapshot doesn't exist");
            }
            // updateUI runs on every delivery so the spinner turned on in onStart is turned off
            // again.
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(CompaniesFragment.this, "load cancelled: " + databaseError.getMessage());
            // A cancelled load still goes through updateUI, so the spinner stops and the empty
            // view or the previous list is shown.
            updateUI();
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no node there is nothing to query, so the host activity is closed. databaseNode and
        // category stay null.
        if (getArguments() == null || !getArguments().containsKey("com.mellavo.eesy.EXTRA_DB_NODE")) {
            Toast.makeText(getActivity(), "No data to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        } else {
            this.databaseNode = getArguments().getString("com.mellavo.eesy.EXTRA_DB_NODE");
            this.category = getArguments().getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID");            
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.container_recyclerview, container, false);
        emptyView = UIUtils.setEmptyView(v, R.drawable.ic_empty_sched, getString(R.string.empty_companies_main), getString(R.string.empty_companies_desc));
        refreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swiperefresh);
        // The spinner starts off and pull-to-refresh is disabled. Refreshing is driven only by
        // onStart and the listener, not by the user.
        refreshLayout.setRefreshing(false);
        refreshLayout.setEnabled(false);
        recyclerView = (RecyclerView) v.findViewById(R.id.recyclerview);
        LinearLayoutManager lm = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(lm);
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        refreshLayout.setRefreshing(true);
        // Runs on every start, so coming back to the screen reattaches the listener and reloads
        // the list.
        companyDatabaseReference  = Company.query(contentDatabaseReference, databaseNode, companyEventListener);
    }

    @Override
    public void onStop() {
        if(companyDatabaseReference != null) {
            companyDatabaseReference.removeEventListener(companyEventListener);
        }
        super.onStop();
    }

    protected void updateUI() {
        // Listener callbacks can arrive after the fragment is detached, when the views and
        // activity can no longer be used.
        if (!isAdded()) return;

        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // LinkedHashMap keeps sections in the order each label first appears. For example,
            // labels A, B, A give section A with two companies, followed by section B.
            final Map<String, List<Company>> listMap = new LinkedHashMap<>();
            for (Company category : dataList) {
                String categoryKey = category.categoryLabel;
                if (listMap.get(categoryKey) != null) {
                    listMap.get(categoryKey).add(category);
                } else {
                    List<Company> companyList = new ArrayList<>();
                    companyList.add(category);
                    listMap.put(categoryKey, companyList);
                }
            }
            // Every section is dropped and rebuilt, so groups that vanished from the snapshot do
            // not linger.
            adapter.removeAllSections();
            for (Map.Entry<String, List<Company>> section : listMap.entrySet()) {
                List<Company> allCategories = section.getValue();
                // Company.Sorter orders companies only within a section. The sections themselves
                // keep their first-appearance order.
                Collections.sort(allCategories, new Company.Sorter());
                CompanySection sectionAdapter = new CompanySection(getActivity(), section.getKey(), allCategories, CompaniesFragment.this);
                adapter.addSection(sectionAdapter);
            }
            adapter.notifyDataSetChanged();
        }
        // Reached in both branches, so the spinner stops whether or not there is data.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(Company data) {
        if(data != null) {
            // Posts an engagement count with this list's category and the company id, and uses an
            // empty string when the name is null. The cast requires the host to be
            // CompaniesActivity.
            EngagementUtils.postCountApi((CompaniesActivity) getActivity(), null, this.category, "", data.id, data != null && data.name != null ? data.name : "");

            AnalyticsUtils.sendEvent("view_company_detail", "item_name", PreferencesWrapper.getEventCode(getActivity()) + "_" + data.name);
            Intent i = new Intent(getActivity(), CompanyProfileActivity.class);
            // The same node is passed on, so the profile screen looks up the company under the
            // node this list was loaded from.
            i.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", databaseNode);
            i.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", data.id);
            startActivity(i);
            
        } 
        
    }
}
