/*
 * Shows an image, loaded from a URL, in a dialog fragment. show asks BaseDialogFragment.showDialog
 * for a FragmentManager under TAG and stops if it gets null. newInstance stores the URL in the
 * arguments, and onCreate reads it back. createDialogView inflates the layout and loads the URL
 * into the image view through AppUtils.applyImageCache, with a default drawable.
 */
package com.mellavo.eesy.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.mellavo.eesy.BaseDialogFragment;
import com.mellavo.eesy.R;
import com.mellavo.eesy.util.AppUtils;

public class ShowPollItemImage extends BaseDialogFragment {

    private static final String KEY_IMAGE_URL = "keyImageURl";

    public static final String TAG = ShowPollItemImage.class.getSimpleName();

    private String imageUrl;

    private static ShowPollItemImage newInstance(String imageUrl) {
        ShowPollItemImage dialog = new ShowPollItemImage();
        Bundle bundle =  new Bundle();
        bundle.putString(KEY_IMAGE_URL, imageUrl);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static void show(FragmentActivity activity, String imageUrl){
        // A null FragmentManager means showDialog returned none, so no dialog is created.
        FragmentManager fragmentManager = BaseDialogFragment.showDialog(activity, TAG);

        if (fragmentManager == null)
            return;

        ShowPollItemImage dialog = ShowPollItemImage.newInstance(imageUrl);
        if (!dialog.isVisible())
            dialog.show(fragmentManager, TAG);

        // popBackStack is called on the same FragmentManager right after the dialog is shown.
        fragmentManager.popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle b = getArguments();
        if (b != null) {
            // A missing key gives "", but null arguments leave imageUrl null. Either value is
            // passed to applyImageCache with the default drawable.
            this.imageUrl = b.getString(KEY_IMAGE_URL, "");
        }
    }

    @Override
    protected View createDialogView() {
        View parentView = View.inflate(getActivity(), R.layout.show_poll_item_image, null);
        AppCompatImageView imageView = (AppCompatImageView) parentView.findViewById(R.id.showImageView);
        AppUtils.applyImageCache(getActivity(), imageUrl, imageView, R.drawable.ic_image_default_small);

        return parentView;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
