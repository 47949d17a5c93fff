/*
 * Shows companies read from a database node named in the fragment arguments, grouped into labelled
 * sections. onCreate reads the node and category, and onCreateView builds the recycler view with a
 * sectioned adapter. onStart attaches a value listener through Company.query and onStop detaches
 * it. Each delivery rebuilds dataList and calls updateUI, which groups companies by category label
 * and rebuilds the sections. Tapping a row posts a count, logs an analytics event and opens the
 * profile screen for that company.
 */
package com.mellavo.acb.company;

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
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Company;
import com.mellavo.acb.ui.FirebaseFragment;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.ui.UIUtils;
import com.mellavo.acb.util.EngagementUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;

import io.github.luizgrp.sectionedrecyclerviewadapter.SectionedRecyclerViewAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Lists of company.
 */

public class CompaniesFragment extends FirebaseFragment implements ListAction.OnItemListener<Company> {

    private View emptyView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private SectionedRecyclerViewAdapter adapter;
    private String databaseNode;
    private String category;
    private List<Company> dataList = new ArrayList<>();
    private DatabaseReference companyDatabaseReference;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without a database node there is nothing to query, so the host activity is closed. The
        // return skips reading arguments, so databaseNode stays null.
        if (getArguments() == null || !getArguments().containsKey("com.mellavo.eesy.EXTRA_DB_NODE")) {
            Toast.makeText(getActivity(), "No data to load", Toast.LENGTH_SHORT).show();
            getActivity().finish();
            return;
        } else {
            databaseNode = getArguments().getString("com.mellavo.eesy.EXTRA_DB_NODE");
            // category does not filter the query. It is only passed to
            // EngagementUtils.postCountApi when a row is tapped.
            category = getArguments().getString("com.mellavo.eesy.EXTRA_SECONDARY_KEY_ID");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.container_recyclerview, container, false);
        emptyView = UIUtils.setEmptyView(view, R.drawable.ic_empty_sched,
                getString(R.string.empty_companies_main),
                getString(R.string.empty_companies_desc));
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swiperefresh);
        refreshLayout.setRefreshing(false);
        // Pull-to-refresh is disabled, so the spinner only serves as a loading indicator, switched
        // on in onStart and off in updateUI.
        refreshLayout.setEnabled(false);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new SectionedRecyclerViewAdapter();
        recyclerView.setAdapter(adapter);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The spinner stays on until the listener calls updateUI, which happens on data, missing
        // data or cancellation.
        refreshLayout.setRefreshing(true);
        // The returned reference is kept so onStop can detach the same listener. A new listener
        // attachment happens each time the fragment starts.
        companyDatabaseReference = Company.query(contentDatabaseReference, databaseNode, companyEventListener);
    }

    @Override
    public void onStop() {
        if (companyDatabaseReference != null) {
            companyDatabaseReference.removeEventListener(companyEventListener);
        }
        super.onStop();
    }

    /**
     * Each delivery carries the whole node, so the list is rebuilt from scratch rather than
     * merged.
     */
    private ValueEventListener companyEventListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            // When the snapshot does not exist, dataList is left untouched, so companies already
            // loaded stay on screen.
            if (dataSnapshot.exists()) {
                if (dataList == null) {
                    dataList =  new ArrayList<>();
                } else {
                    dataList.clear();
                }

                // Each child snapshot becomes one company via Company.parse, in the order the
                // snapshot yields children.
                for (DataSnapshot childshot : dataSnapshot.getChildren()) {
                    dataList.add(Company.parse(childshot));
                }
            } else {
                DebugLog.w(CompaniesFragment.this, "snapshot doesn't exist");
            }
            updateUI();
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(CompaniesFragment.this, "query cancelled: " + databaseError.getMessage());
            // updateUI still runs on cancellation, so the spinner stops and the empty view shows
            // if nothing had loaded.
            updateUI();
        }
    };

    protected void updateUI() {
        // Callbacks can arrive while the fragment is not attached. Returning early then skips
        // touching views and getActivity, but the spinner is not reset.
        if (!isAdded()) {
            return;
        }

        if (dataList == null || dataList.isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // LinkedHashMap keeps sections in order of each label's first appearance in dataList.
            // Example: labels Gold, Silver, Gold give a Gold section with 2 companies, then Silver
            // with 1. A null label is also a valid key and forms its own section.
            Map<String, List<Company>> companyCategoryHashMap = new LinkedHashMap<>();

            for (Company company : dataList) {
                String categoryLabel = company.categoryLabel;

                if (companyCategoryHashMap.get(categoryLabel) != null) {
                    companyCategoryHashMap.get(categoryLabel).add(company);
                } else {
                    List<Company> companyList = new ArrayList<>();
                    companyList.add(company);
                    companyCategoryHashMap.put(categoryLabel, companyList);
                }
            }
            // Old sections are dropped first so that repeated deliveries do not duplicate them.
            adapter.removeAllSections();

            for (Map.Entry<String, List<Company>> companyMap : companyCategoryHashMap.entrySet()) {
                List<Company> companyList = companyMap.getValue();
                // Sorting with Company.Sorter applies only within a section. Section order stays
                // first-appearance order.
                Collections.sort(companyList, new Company.Sorter());
                // The fragment itself is the click listener, so row taps end up in onItemClick.
                CompanySection section = new CompanySection(getActivity(), companyMap.getKey(), companyList, this);
                adapter.addSection(section);
            }
            adapter.notifyDataSetChanged();
        }
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onItemClick(Company data) {
        if (data != null) {
            String sessionName = new StringBuilder().toString();

            // A null company name is sent as an empty string.
            EngagementUtils.postCountApi((CompaniesActivity) getActivity(), null,  category, sessionName,
                    data.id, data != null && data.name != null ? data.name : "");

            // The analytics item name is the stored event code, an underscore, then the company
            // name. For example, code E1 and name Nova give E1_Nova.
            String companyName = PreferencesWrapper.getEventCode(getActivity())+ "_" + data.name;
            AnalyticsUtils.sendEvent("view_company_detail", "item_name", companyName);

            // The profile screen receives the same database node plus the company id, which
            // CompanyProfileFragment reads as companyParent and id.
            Intent intent = new Intent(getActivity(), CompanyProfileActivity.class);
            intent.putExtra("com.mellavo.eesy.EXTRA_DB_NODE", databaseNode);
            intent.putExtra("com.mellavo.eesy.EXTRA_KEY_ID", data.id);
            startActivity(intent);
        }
    }
}
