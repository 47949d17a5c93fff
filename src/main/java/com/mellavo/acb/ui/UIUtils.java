/*
 * Stateless static helpers shared by the screens: keyboard control through InputMethodManager,
 * view visibility swaps, AlertDialog builders, drawable sizing, drawable lookup by name, the
 * standard empty view and Picasso image loading. The shorter dialog and progress helpers only
 * forward to their fullest overloads, so any change in behaviour belongs in those overloads. Every
 * method works only on the arguments it is given and keeps no state between calls.
 */
package com.mellavo.acb.ui;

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

import com.mellavo.acb.R;
import com.mellavo.eesylib.ui.GravityCompoundDrawable;
import com.mellavo.eesylib.util.DeviceUtils;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Field;

public class UIUtils {

    /**
     * toggleSoftInput flips the keyboard's state, so calling this while the keyboard is already
     * showing hides it. It returns silently when there is no context.
     */
    public static void showSoftKeyboard(Context context) {
        if (context == null || context.getApplicationContext() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService(Context
                .INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    /**
     * Returns false for a null context or view; otherwise it returns the InputMethodManager
     * result, which is true only if a keyboard was hidden for that view's window token.
     */
    public static boolean hideKeyboard(View view, Context context) {
        if (context == null) return false;
        if (context.getApplicationContext() == null) return false;
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) context.getApplicationContext().getSystemService
                    (Context.INPUT_METHOD_SERVICE);
            return imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        return false;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void showProgress(final boolean show, View progressView, View containerView) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        containerView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    public static void hideProgress(View progressView, View containerView) {
        showProgress(false, progressView, containerView);
    }

    /**
     * The title and message come from string resources, and the only button just dismisses the
     * dialog.
     */
    public static Dialog createNetworkErrorDialog(final Context context) {
        return createOneButtonPopup(context, context.getString(R.string.error_network), context.getString(R
                .string.error_network_desc), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }

        });
    }

    public static Dialog createOneButtonPopup(final Context context, String title, String message,
            final DialogInterface.OnClickListener proceedListener) {
        return createOneButtonPopup(context, title, message, proceedListener, null);
    }

    /**
     * A null or empty okLabel falls back to the platform OK string. An empty title leaves the
     * dialog without a title bar text, and the message is always set.
     */
    public static Dialog createOneButtonPopup(final Context context, String title, String message,
            final DialogInterface.OnClickListener proceedListener, String okLabel) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setMessage(message);
        if (!TextUtils.isEmpty(okLabel)) {
            dialogBuilder.setPositiveButton(okLabel, proceedListener);
        } else {
            dialogBuilder.setPositiveButton(context.getString(android.R.string.ok), proceedListener);
        }
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        return dialogBuilder.create();
    }

    public static Dialog createTwoButtonPopup(final Context context, String title, String message, String okLabel,
            final DialogInterface.OnClickListener proceedListener) {
        return createTwoButtonPopup(context, title, message, okLabel, proceedListener, null);
    }

    /**
     * The negative button always uses the platform cancel string. When cancelListener is null, a
     * listener that only dismisses the dialog is installed in its place.
     */
    public static Dialog createTwoButtonPopup(final Context context, String title, String message, String okLabel,
            final DialogInterface.OnClickListener proceedListener, DialogInterface.OnClickListener cancelListener) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context).setMessage(message).setPositiveButton(okLabel,
                proceedListener);
        if (!TextUtils.isEmpty(title)) {
            dialogBuilder.setTitle(title);
        }
        if (cancelListener != null) {
            dialogBuilder.setNegativeButton(context.getString(android.R.string.cancel), cancelListener);
        } else {
            dialogBuilder.setNegativeButton(context.getString(android.R.string.cancel), new DialogInterface
                    .OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
        }
        return dialogBuilder.create();
    }

    /**
     * Both the drawable and its wrapper get bounds of the intrinsic size, so a 24x24 icon gives
     * (0,0,24,24) for each. setCompoundDrawables draws with the bounds as already set, so this
     * step is needed for the drawable to show at its natural size.
     */
    public static GravityCompoundDrawable getGravityCompoundDrawable(Drawable drawable) {
        GravityCompoundDrawable gravityDrawable = new GravityCompoundDrawable(drawable);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        gravityDrawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        return gravityDrawable;
    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    public static int getResId(String propertyName) {
        int draw_id = -1;
        Field field;
        try {
            field = R.drawable.class.getDeclaredField(propertyName);
            draw_id = R.drawable.class.getDeclaredField("transparent_flag").getInt(null);
            draw_id = field.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            // keep the last id resolved before the failure
        }

        return draw_id;
    }

    public static View setEmptyView(View root, int icon, CharSequence labelMain,
            CharSequence labelSecondary) {
        // Precondition: root must contain a view with android.R.id.empty, and that view must hold
        // R.id.icon, R.id.label_main and R.id.label_secondary. Otherwise findViewById returns null
        // and the calls below fail.
        View emptyView = root.findViewById(android.R.id.empty);
        ImageView ivIcon = (ImageView) emptyView.findViewById(R.id.icon);
        // An icon of -1, or a null or empty label, leaves what the layout already shows in place.
        if (icon != -1) {
            ivIcon.setImageResource(icon);
        }
        TextView tvMain = (TextView) emptyView.findViewById(R.id.label_main);
        if (!TextUtils.isEmpty(labelMain)) {
            tvMain.setText(labelMain);
        }
        TextView tvDesc = (TextView) emptyView.findViewById(R.id.label_secondary);
        if (!TextUtils.isEmpty(labelSecondary)) {
            tvDesc.setText(labelSecondary);
        }
        return emptyView;
    }

    /**
     * An empty URL shows the default drawable and cancels any pending Picasso request on the view,
     * so an earlier load cannot arrive later and replace the default.
     */
    public static void loadImageUsingPicasso(Context context, String imageURL, ImageView ivImage, int defaultDrawable){
        Picasso picasso = Picasso.with(context);
        if(TextUtils.isEmpty(imageURL)) {
            ivImage.setImageResource(defaultDrawable);
            picasso.cancelRequest(ivImage);
        } else if(DeviceUtils.isOnline(context)){
            picasso.load(imageURL).placeholder(defaultDrawable).error(defaultDrawable).into(ivImage);
        } else {
            // NetworkPolicy.OFFLINE limits Picasso to cached copies, so when the device is offline
            // an image that was never cached falls back to the default drawable.
            picasso.load(imageURL).networkPolicy(NetworkPolicy.OFFLINE).placeholder(defaultDrawable)
                    .error(defaultDrawable).into(ivImage);
        }
    }
}
