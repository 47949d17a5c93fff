// Stand-in for simpleitemdecoration's linear EndOffsetItemDecoration (not served here): a gap of
// the given pixels after the last item (below it, or right of it in a horizontal list).
package com.dgreenhalgh.android.simpleitemdecoration.linear;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

public class EndOffsetItemDecoration extends RecyclerView.ItemDecoration {
    private final int offsetPx;

    public EndOffsetItemDecoration(int offsetPx) {
        this.offsetPx = offsetPx;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION || position != state.getItemCount() - 1) {
            return;
        }
        if (DividerItemDecoration.isHorizontal(parent)) {
            outRect.right = offsetPx;
        } else {
            outRect.bottom = offsetPx;
        }
    }
}
