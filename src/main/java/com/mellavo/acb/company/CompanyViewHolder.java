/*
 * Holds one company row: a name label, a logo image and a divider that is hidden on the last row
 * of a section. bindView runs on every rebind, so it replaces the click listener and the divider
 * visibility to match the new company each time.
 */
package com.mellavo.acb.company;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Company;
import com.mellavo.acb.ui.ListAction;
import com.mellavo.acb.util.AppUtils;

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
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Companies without an id are not clickable, because the profile screen looks
                    // up the record by that id.
                    if (!TextUtils.isEmpty(company.id) && listener != null) {
                        listener.onItemClick(company);
                    }
                }
            });

            tvLabel.setText(company.name);
            // The small default image is used as the placeholder for the logo.
            AppUtils.applyImageCache(context, company.logoUrl, avatar, R.drawable.ic_image_default_small, true, null);
            if (isLast) {
                divider.setVisibility(View.GONE);
            } else {
                // The divider must be set visible explicitly, because a recycled view may come
                // from a last row where it was hidden.
                divider.setVisibility(View.VISIBLE);
            }
        } catch (IllegalStateException ignored) {

        }
    }

}
