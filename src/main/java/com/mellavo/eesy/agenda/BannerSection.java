/*
 * Shows a single banner image as a one-row section with no header. The image comes from the URL
 * set through setImageUrl and is loaded with AppUtils.applyImageCache, which is also passed a
 * default banner drawable.
 */
package com.mellavo.eesy.agenda;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.mellavo.eesy.R;
import com.mellavo.eesy.util.AppUtils;

import io.github.luizgrp.sectionedrecyclerviewadapter.StatelessSection;

/**
 * Creates a section of banner
 */
public class BannerSection extends StatelessSection {

    private String imageUrl;
    /**
     * This stored context, rather than the row view's own, is used to load the image on bind.
     */
    private Context context;

    public BannerSection(Context mContext, int layout) {
        // Only an item layout is given, so the section has no header row.
        super(layout);
        context = mContext;
    }

    public void setImageUrl(String url){
        imageUrl = url;
    }

    @Override
    public int getContentItemsTotal() {
        // There is always exactly one row, even before an image URL is set.
        return 1;
    }

    @Override
    public RecyclerView.ViewHolder getItemViewHolder(View view) {
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position) {
        ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
        // imageUrl is read at bind time, so a URL set later shows only after a rebind.
        AppUtils.applyImageCache(context, imageUrl, itemViewHolder.ivBanner, R.drawable.default_header_banner);
    }

    private static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ImageView ivBanner;

        public ItemViewHolder(View itemView) {
            super(itemView);
            ivBanner = itemView.findViewById(R.id.iv_banner);
        }

    }

}
