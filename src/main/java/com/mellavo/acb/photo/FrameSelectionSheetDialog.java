/*
 * Bottom sheet that shows the frames passed to setData in a horizontal RecyclerView and forwards
 * selections and cancellations to the listener from setOnItemListener. Both setters must be called
 * before setupDialog, which reads the fields once to build the adapter. Cancellation is reported
 * when the collapse button is tapped or when the sheet is dragged to the hidden state; touches
 * outside the sheet do nothing.
 */
package com.mellavo.acb.photo;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dgreenhalgh.android.simpleitemdecoration.linear.DividerItemDecoration;
import com.dgreenhalgh.android.simpleitemdecoration.linear.StartOffsetItemDecoration;
import com.mellavo.acb.R;

import java.util.ArrayList;

public class FrameSelectionSheetDialog extends BottomSheetDialogFragment {

    private FrameSelectionAdapter.FrameItemListener itemListener;
    private ArrayList<Frame> list;

    public void setOnItemListener(FrameSelectionAdapter.FrameItemListener frameItemListener) {
        this.itemListener = frameItemListener;
    }

    public void setData(ArrayList<Frame> list) {
        this.list = list;
    }

    /**
     * Reports cancellation only when the sheet reaches STATE_HIDDEN and a listener is set; slide
     * progress is ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            if (newState == BottomSheetBehavior.STATE_HIDDEN && itemListener != null) {
                itemListener.onCancelled();
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
        }
    };

    @Override
    public void setupDialog(final Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.frame_selection, null);
        dialog.setContentView(contentView);

        // With outside taps ignored, the sheet closes only by the collapse button or by dragging
        // it hidden.
        dialog.setCanceledOnTouchOutside(false);

        contentView
                .findViewById(R.id.btn_collapse)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only reports cancellation; the dialog is not dismissed here.
                        itemListener.onCancelled();
                    }
                });

        RecyclerView recyclerView;
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerview);

        // Item changes do not resize the RecyclerView, which lets it skip a full relayout when the
        // adapter changes.
        recyclerView.setHasFixedSize(true);

        LinearLayoutManager layoutManager;
        layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new StartOffsetItemDecoration(8));

        Drawable drawable = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
        recyclerView.addItemDecoration(new DividerItemDecoration(drawable));

        FrameSelectionAdapter adapter;
        adapter = new FrameSelectionAdapter(getActivity(), list, itemListener);
        recyclerView.setAdapter(adapter);

        CoordinatorLayout.LayoutParams params;
        // This must follow setContentView, because the content view gets its parent, the sheet
        // container whose CoordinatorLayout params carry the BottomSheetBehavior, only then.
        params = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = params.getBehavior();

        // instanceof already rules out null, so the callback is attached only when the behavior is
        // a BottomSheetBehavior.
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }
}
