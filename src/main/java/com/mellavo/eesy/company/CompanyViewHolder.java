/*
 * Binds one company row: the name, a cached logo, and a divider hidden on the last row of its
 * section. The click listener is reinstalled on each bind so a tap refers to the company bound
 * now. A tap is forwarded only when that company has a non-empty id and a listener is present.
 */
package com.mellavo.eesy.company;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Company;
import com.mellavo.eesy.ui.ListAction;
import com.mellavo.eesy.util.AppUtils;

public class CompanyViewHolder extends RecyclerView.ViewHolder {
    private TextView tvLabel;
    private ImageView avatar;
    private View divider;
    private ListAction.OnItemListener<Company> listener;

    public CompanyViewHolder(View itemView, ListAction.OnItemListener<Company> listener) {
        super(itemView);
        tvLabel = (TextView) itemView.findViewById(R.id.tv_name);
        avatar = (ImageView) itemView.findViewById(R.id.avatar);
        divider = itemView.findViewById(R.id.divider);
        this.listener = listener;
    }

    public void bindView(final Company company, boolean isLast, Context context) {
        try {
            // Set again on each bind because the holder is reused for different companies. The
            // anonymous class captures this bind's company.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Rows for companies with a null or empty id do nothing on tap, so onItemClick
                    // never gets a company without an id.
                    if(!TextUtils.isEmpty(company.id) && listener != null) {
                        listener.onItemClick(company);
                    }
                }
            });
            tvLabel.setText(company.name);
            
            AppUtils.applyImageCache(context, company.logoUrl, avatar, R.drawable.ic_image_default_small, true, null);
            // isLast comes from CompanySection, so dividers are hidden only at the end of each
            // section, not only at the end of the whole list.
            if(isLast) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        } catch (IllegalStateException e) {
        }
    }
}
