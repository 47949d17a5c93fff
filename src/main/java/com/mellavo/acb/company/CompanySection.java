/*
 * Supplies one titled section of the company list to a SectionedRecyclerViewAdapter. The section
 * has a header row bound to its label and one item row per company, using the item_header and
 * item_company layouts. Item rows use CompanyViewHolder, which forwards clicks to the listener
 * passed in by CompaniesFragment.
 */
package com.mellavo.acb.company;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Company;
import com.mellavo.acb.ui.ListAction;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

/**
 * To populate company list.
 */

public class CompanySection extends StatelessSection {

    private Context context;
    private List<Company> dataList;
    private String label;
    private ListAction.OnItemListener<Company> listener;

    /**
     * The list is kept by reference; CompaniesFragment sorts it before building the section.
     */
    CompanySection(Context context, String label, List<Company> dataList, ListAction.OnItemListener<Company> listener) {
        super(R.layout.item_header, R.layout.item_company);
        this.context = context;
        this.label = label;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list gives a section with no items, though it still has its header.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CompanyViewHolder(view, listener);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CompanyViewHolder childItemHolder = (CompanyViewHolder) holder;
        // position counts from 0 within this section only. In a section of 3 companies, position 2
        // is the last row, and its divider is hidden.
        childItemHolder.bindView(dataList.get(position), position == dataList.size() - 1, context);
    }

    // HEADER
    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
        // get holder back... see ViewHolder implementation below
        HeaderViewHolder headerHolder = (HeaderViewHolder) holder;
        headerHolder.bind(label);
    }

    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private TextView tvLabel;

        public HeaderViewHolder(View itemView) {
            super(itemView);
            tvLabel = (TextView) itemView.findViewById(R.id.tv_label);
        }

        public void bind(String label) {
            // An empty label clears whatever text the recycled header view last showed.
            if (!TextUtils.isEmpty(label)) {
                tvLabel.setText(label);
            } else {
                tvLabel.setText("");
            }
        }
    }
}
