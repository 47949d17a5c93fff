/*
 * Presents frames in a bottom sheet as a horizontal list and reports either a chosen frame or a
 * cancel to one listener. setData and setOnItemListener must be called before the dialog is set
 * up, because setupDialog hands the current list and listener to a new FrameSelectionAdapter.
 * Cancel is reported when the collapse button is pressed or when the sheet reaches the hidden
 * state.
 */
package com.mellavo.eesy.photo;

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
import com.mellavo.eesy.R;

import java.util.ArrayList;

public class FrameSelectionSheetDialog extends BottomSheetDialogFragment {
    private ArrayList<Frame> list;
    private FrameSelectionAdapter.FrameItemListener itemListener;

    /**
     * Only STATE_HIDDEN is acted on; other states and slide offsets are ignored.
     */
    private BottomSheetBehavior.BottomSheetCallback mBottomSheetBehaviorCallback = new BottomSheetBehavior.BottomSheetCallback() {

        @Override
        public void onStateChanged(@NonNull View bottomSheet, int newState) {
            switch (newState) {
                case BottomSheetBehavior.STATE_HIDDEN:
                    if (itemListener != null) {
                        itemListener.onCancelled();
                    }
                    break;
            }
        }

        @Override
        public void onSlide(@NonNull View bottomSheet, float slideOffset) {

        }
    };

    public void setOnItemListener(FrameSelectionAdapter.FrameItemListener listener) {
        this.itemListener = listener;
    }

    public void setData(ArrayList<Frame> list) {
        this.list = list;
    }


    @Override
    public void setupDialog(final Dialog dialog, int style) {
        View contentView = View.inflate(getContext(), R.layout.frame_selection, null);
        dialog.setContentView(contentView);
        // Taps outside the sheet do not close it, so leaving goes through the collapse button or
        // hiding the sheet.
        dialog.setCanceledOnTouchOutside(false);

        contentView.findViewById(R.id.btn_collapse).setOnClickListener(new View.OnClickListener() {
            @Override
                      public void onClick(View view) {
                          // Called without a null check, so a listener is required whenever the
                          // button can be pressed.
                          itemListener.onCancelled();
                      }
                  }

        );

        RecyclerView demoRv = (RecyclerView) contentView.findViewById(R.id.recyclerview);

        // Tells RecyclerView that item changes never alter the list's own size, so it can skip
        // relaying out the list itself.
        demoRv.setHasFixedSize(true);
        // Setup our layout manager
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        demoRv.setLayoutManager(layoutManager);

        // Add decorations
        demoRv.addItemDecoration(new StartOffsetItemDecoration(8));
        Drawable divider = ContextCompat.getDrawable(getActivity(), R.drawable.list_divider);
        demoRv.addItemDecoration(new DividerItemDecoration(divider));

        // Setup and set our adapter
        FrameSelectionAdapter adapter = new FrameSelectionAdapter(getActivity(), list, itemListener);
        demoRv.setAdapter(adapter);

        // The content's parent is the sheet container inside the dialog's CoordinatorLayout only
        // once setContentView has run, so this lookup must come after it; that container's
        // behavior receives the hide callback.
        CoordinatorLayout.LayoutParams layoutParams = (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        // The instanceof test also rejects null, so a container without a bottom-sheet behavior
        // just gets no hide callback.
        if( behavior != null && behavior instanceof BottomSheetBehavior ) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(mBottomSheetBehaviorCallback);
        }
    }

}
