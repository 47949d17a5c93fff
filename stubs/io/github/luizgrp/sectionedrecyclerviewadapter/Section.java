// Stand-in for Section of SectionedRecyclerViewAdapter 1.x (not served here): a part of a
// sectioned list, with an optional header layout and an item layout, that makes and binds its
// own view holders.
package io.github.luizgrp.sectionedrecyclerviewadapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public abstract class Section {
    private final boolean hasHeader;
    private final int headerResourceId;
    private final int itemResourceId;

    /** A section with a header. */
    public Section(int headerResourceId, int itemResourceId) {
        this.hasHeader = true;
        this.headerResourceId = headerResourceId;
        this.itemResourceId = itemResourceId;
    }

    /** A section without a header. */
    public Section(int itemResourceId) {
        this.hasHeader = false;
        this.headerResourceId = 0;
        this.itemResourceId = itemResourceId;
    }

    public boolean hasHeader() {
        return hasHeader;
    }

    public int getHeaderResourceId() {
        return headerResourceId;
    }

    public int getItemResourceId() {
        return itemResourceId;
    }

    /** Rows of the section in the list: its items, and its header if it has one. */
    public int getSectionItemsTotal() {
        return getContentItemsTotal() + (hasHeader ? 1 : 0);
    }

    public abstract int getContentItemsTotal();

    public abstract RecyclerView.ViewHolder getItemViewHolder(View view);

    /** Binds the item at this position within the section's items. */
    public abstract void onBindItemViewHolder(RecyclerView.ViewHolder holder, int position);

    public RecyclerView.ViewHolder getHeaderViewHolder(View view) {
        return new RecyclerView.ViewHolder(view) {
        };
    }

    public void onBindHeaderViewHolder(RecyclerView.ViewHolder holder) {
    }
}
