/*
 * Provides one labelled group of companies to the sectioned recycler adapter. The group has a
 * header row from item_header showing the label and one item_company row per company. Rows are
 * bound by CompanyViewHolder, which gets the click listener, and the last row is flagged so its
 * divider is hidden.
 */
package com.mellavo.eesy.company;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Company;
import com.mellavo.eesy.ui.ListAction;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

import java.util.List;

public class CompanySection extends StatelessSection {
    private Context context;
    private String label;
    private List<Company> dataList;
    private ListAction.OnItemListener<Company> listener;

    CompanySection(Context context, String label, List<Company> dataList, ListAction.OnItemListener<Company> listener) {
        super(R.layout.item_header, R.layout.item_company);
        this.context = context;
        this.label = label;
        this.dataList = dataList;
        this.listener = listener;
    }

    @Override
    public int getContentItemsTotal() {
        // A null list counts as zero rows, so only the header is shown.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new CompanyViewHolder(view, listener);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        CompanyViewHolder childItemHolder = (CompanyViewHolder) holder;
        // Position counts from zero within this section only. For example, with three companies,
        // position 2 is flagged as last.
        childItemHolder.bindView(dataList.get(position), (position == dataList.size() - 1), context);
    }

    @Override
    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new HeaderViewHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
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
            // An empty or null label leaves the text the view already had, from the layout or,
            // because holders are recycled, from an earlier bind.
            if(!TextUtils.isEmpty(label)) {
                tvLabel.setText(label);
            }
        }
    }
}
