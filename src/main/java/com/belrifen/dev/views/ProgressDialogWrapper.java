package com.belrifen.dev.views;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * A ProgressDialog built with its message; the tasks keep it for its Context even when it is not
 * shown.
 */
public class ProgressDialogWrapper extends ProgressDialog {

    public ProgressDialogWrapper(Context context, String message) {
        this(context, message, true);
    }

    public ProgressDialogWrapper(Context context, String message, boolean indeterminate) {
        super(context);
        setMessage(message);
        setIndeterminate(indeterminate);
    }

    public ProgressDialogWrapper(Context context, String message, boolean indeterminate, int theme) {
        super(context, theme);
        setMessage(message);
        setIndeterminate(indeterminate);
    }
}
