// Stand-in for simpleitemdecoration's linear StartOffsetItemDecoration (not served here): a gap of
// the given pixels before the first item (above it, or left of it in a horizontal list).
package com.dgreenhalgh.android.simpleitemdecoration.linear;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class StartOffsetItemDecoration extends RecyclerView.ItemDecoration {
    private final int offsetPx;

    public StartOffsetItemDecoration(int offsetPx) {
        this.offsetPx = offsetPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (parent.getChildAdapterPosition(view) != 0) {
            return;
        }
        if (DividerItemDecoration.isHorizontal(parent)) {
            outRect.left = offsetPx;
        } else {
            outRect.top = offsetPx;
        }
    }
}
