/*
 * Shows a single banner image as a one-row section with no header. The image URL is set through
 * setImageUrl and handed to AppUtils.applyImageCache on each bind, together with a default banner
 * drawable.
 */
package com.mellavo.acb.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mellavo.acb.R;
import com.mellavo.acb.util.AppUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

public class BannerSection extends StatelessSection {
    private Context context;
    private String imageUrl;

    public BannerSection(Context context, int itemResourceId) {
        // Only an item layout is given, so the section has no header row.
        super(itemResourceId);
        this.context = context;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    @Override
    public int getContentItemsTotal() {
        // The section always takes exactly one row, even while imageUrl is still null.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // The URL is read at bind time, so a new one set later appears only after the row is bound
        // again.
        AppUtils.applyImageCache(context, imageUrl, itemViewHolder.ivBanner, R.drawable.default_header_banner);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {
        private ImageView ivBanner;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivBanner = (ImageView) itemView.findViewById(R.id.iv_banner);
        }
    }

}
