/*
 * Displays a single poll item image in a dialog built by BaseDialogFragment, loading it from a URL
 * through AppUtils.applyImageCache. show gets a FragmentManager from the base class's showDialog,
 * creates an instance carrying the URL in its arguments, shows it and then pops the back stack.
 * onCreate reads the URL back before createDialogView inflates the layout and loads the image.
 */
package com.mellavo.acb.feedback;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import com.mellavo.acb.BaseDialogFragment;
import com.mellavo.acb.R;
import com.mellavo.acb.util.AppUtils;

public class ShowPollItemImage extends BaseDialogFragment {

    /**
     * The argument key, written in newInstance and read in onCreate.
     */
    private static final String KEY_IMAGE_URL = "keyImageURl";
    public static final String TAG = ShowPollItemImage.class.getSimpleName();

    private String imageUrl;

    private static ShowPollItemImage newInstance(String imageUrl) {
        ShowPollItemImage showPollItemImage = new ShowPollItemImage();

        Bundle argument = new Bundle();
        argument.putString(KEY_IMAGE_URL, imageUrl);

        showPollItemImage.setArguments(argument);
        return showPollItemImage;
    }

    public static void show(FragmentActivity getActivity, String imageUrl) {
        FragmentManager fm = showDialog(getActivity, TAG);
        // If showDialog returns null, nothing is shown.
        if(fm == null)
            return;

        ShowPollItemImage modalDialog = newInstance(imageUrl);
        // A freshly created fragment has not been added yet, so this check passes for it.
        if(!modalDialog.isVisible())
            modalDialog.show(fm, TAG);

        fm.popBackStack();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle bundle = getArguments();

        if (bundle != null) {
            // A missing key yields an empty string rather than null.
            imageUrl = bundle.getString(KEY_IMAGE_URL,"");
        }
    }

    @Override
    protected View createDialogView() {
        View rootView = View.inflate(getActivity(), R.layout.show_poll_item_image, null);

        AppCompatImageView showImageView = (AppCompatImageView) rootView.findViewById(R.id.showImageView);

        AppUtils.applyImageCache(getActivity(), imageUrl, showImageView, R.drawable.ic_image_default_small);

        return rootView;
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
    }
}
