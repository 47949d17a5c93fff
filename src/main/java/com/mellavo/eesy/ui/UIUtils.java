/*
 * Helper methods for common view tasks: showing or hiding the soft keyboard, swapping a progress
 * view with its content view, and building alert dialogs that callers must show themselves. It
 * also sizes drawables for compound use, finds drawable ids by name through reflection, and fills
 * a layout's empty-state view. Images are loaded through Picasso, from the cache only when the
 * device is offline. No state is shared; every method works only on the arguments it is given.
 */
package com.mellavo.eesy.ui;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.mellavo.eesy.R;
import com.mellavo.eesylib.ui.GravityCompoundDrawable;
import com.mellavo.eesylib.util.DeviceUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

public class UIUtils {

    /**
     * Show soft keyboard on demand.
     * @param context
     */
    public static void showSoftKeyboard(Context context) {
        // toggleSoftInput flips the current keyboard state, so calling this while the keyboard is
        // already visible hides it.
        if (context != null &&
                context.getApplicationContext() != null) {

            ((InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                    toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Hide soft keyboard on demand
     * @param currentFocus
     * @return
     */
    public static boolean hideKeyboard(View currentFocus, Context context) {
        // Returns false when there is no context, no application context or no focused view;
        // otherwise it returns the input manager's own result.
        if (context == null) {
            return false;
        } else if (context.getApplicationContext() == null) {
            return false;
        } else if (currentFocus != null) {
            // The window token of the focused view tells the input manager which window's keyboard
            // to close.
            return ((InputMethodManager) context.getApplicationContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
                    hideSoftInputFromWindow(currentFocus.getWindowToken(), 0);
        }

        return false;
    }

    /**
     * Show the progress view or container view.
     *
     * @param show a boolean flag to show the progress view or container view.
     * @param progressView the progress bar view
     * @param containerView the container view
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(boolean show, final View progressView, final View containerView) {
        // The two views are always set to opposite states, so exactly one is visible; both must be
        // non-null.
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        containerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Hide the progress view or container view.
     *
     * @param progressView the progress bar view
     * @param containerView the container view
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void hideProgress(final View progressView, final View containerView) {
        showProgress(false, progressView, containerView);
    }

    /**
     * The dialog is built but not shown, so the caller must call show(); its single button only
     * dismisses it.
     */
    public static Dialog createNetworkErrorDialog(Context context) {
        // no network error, display error
        return createOneButtonPopup(
                context,
                context.getString(R.string.error_network),
                context.getString(R.string.error_network_desc),
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        dialog.dismiss();
                    }
                });
    }

    public static Dialog createOneButtonPopup(Context context, String title, String message, DialogInterface.OnClickListener okListener) {
        // A null button label falls through to the system "OK" text.
        return createOneButtonPopup(context, title, message, okListener, null);
    }

    public static Dialog createOneButtonPopup(Context context, String title, String message, DialogInterface.OnClickListener okListener, String buttonMessage) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setMessage(message);

        // An empty or null label also uses the platform's "OK" string.
        if (!TextUtils.isEmpty(buttonMessage)) {
            dialogBuilder.setPositiveButton(buttonMessage, okListener);
        } else {
            dialogBuilder.setPositiveButton(context.getString(android.R.string.ok), okListener);
        }

        // An empty or null title leaves the dialog without a title bar.
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }

        return dialogBuilder.create();
    }

    public static Dialog createTwoButtonPopup(Context context, String title, String message, String positiveBtnLabel, DialogInterface.OnClickListener okListener) {
        return createTwoButtonPopup(context, title, message, positiveBtnLabel, okListener, null);
    }

    /**
     * The positive button always uses the given label, while the negative button always uses the
     * platform's "Cancel" text.
     */
    public static Dialog createTwoButtonPopup(Context context, String title, String message, String positiveBtnLabel, DialogInterface.OnClickListener okListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(positiveBtnLabel, okListener);

        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }

        // With no cancel listener, a listener that only dismisses the dialog is used, so Cancel
        // still closes it.
        if (cancelListener != null) {
            dialogBuilder.setNegativeButton(context.getString(android.R.string.cancel), cancelListener);
        } else {
            dialogBuilder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }

        return dialogBuilder.create();
    }

    public static GravityCompoundDrawable getGravityCompoundDrawable(Drawable drawable) {
        GravityCompoundDrawable gravityCompoundDrawable = new GravityCompoundDrawable(drawable);

        // Both the wrapped drawable and its wrapper get bounds at the intrinsic size, because a
        // compound drawable with unset bounds is drawn at zero size.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        gravityCompoundDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

        return gravityCompoundDrawable;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static int getResId(String resName) {
        // -1 is what callers receive when no usable id is found; setEmptyView treats -1 as "keep
        // the current icon".
        int resId = -1;
        try {
            // If resName is not a drawable field, the exception is thrown here, before resId
            // changes, so -1 is returned.
            Field f = R.drawable.class.getDeclaredField(resName);
            // fall back to the transparent flag if reading the found field fails
            resId = R.drawable.class.getDeclaredField("transparent_flag").getInt(null);
            return f.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return resId;
        }
    }

    public static View setEmptyView(View parentView, int iconResId, CharSequence mainDesc, CharSequence secondaryDesc) {
        // parentView must contain a child with android.R.id.empty, and that child must hold the
        // icon and both label views.
        View emptyViewLayout = parentView.findViewById(android.R.id.empty);
        ImageView ivIcon = (ImageView) emptyViewLayout.findViewById(R.id.icon);
        if (iconResId != -1) {
            ivIcon.setImageResource(iconResId);
        }
        TextView tvMain = (TextView) emptyViewLayout.findViewById(R.id.label_main);
        // Empty or null text leaves the label with whatever text it already has, and the same
        // holds for the secondary label.
        if (!TextUtils.isEmpty(mainDesc)) {
            tvMain.setText(mainDesc);
        }
        TextView tvSecondary = (TextView) emptyViewLayout.findViewById(R.id.label_secondary);
        if (!TextUtils.isEmpty(secondaryDesc)) {
            tvSecondary.setText(secondaryDesc);
        }
        return emptyViewLayout;
    }

    public static void loadImageUsingPicasso(Context context, String imgUrl, ImageView imageView, int placeholderId) {
        Picasso picasso = Picasso.with(context);

        // With no URL the placeholder is shown, and any request still pending for this view is
        // cancelled so it cannot replace the placeholder later.
        if (TextUtils.isEmpty(imgUrl)) {
            imageView.setImageResource(placeholderId);

            picasso.cancelRequest(imageView);
        } else {
            if (DeviceUtils.isOnline(context)) {
                picasso.load(imgUrl).placeholder(placeholderId).error(placeholderId).into(imageView);
            } else {
                // The offline network policy makes Picasso use only its cache, so an image not
                // cached yet shows the placeholder as the error image.
                picasso.load(imgUrl).networkPolicy(NetworkPolicy.OFFLINE).placeholder(placeholderId).error(placeholderId).into(imageView);
            }
        }
    }

}
