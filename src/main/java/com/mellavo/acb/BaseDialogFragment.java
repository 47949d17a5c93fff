package com.mellavo.acb;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.Window;

/**
 * Dialog whose content is the view that the subclass builds in createDialogView.
 */
public abstract class BaseDialogFragment extends DialogFragment {

    /**
     * Returns the activity's fragment manager with any dialog of the same tag removed, or null
     * when the activity is gone.
     */
    protected static FragmentManager showDialog(FragmentActivity activity, String tag) {
        if (activity == null || activity.isFinishing()) {
            return null;
        }
        FragmentManager fm = activity.getSupportFragmentManager();
        Fragment previous = fm.findFragmentByTag(tag);
        if (previous != null) {
            fm.beginTransaction().remove(previous).commit();
        }
        return fm;
    }

    protected abstract View createDialogView();

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createDialogView());
        return dialog;
    }
}
