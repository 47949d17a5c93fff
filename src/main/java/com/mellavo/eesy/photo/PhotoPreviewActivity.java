/*
 * Shows a full-screen preview of the image file whose path arrives in the intent, and offers four
 * share buttons. onCreate reads the path and wires the buttons to onClick, and onResume waits for
 * the photo container's first layout pass to size the preview and load the file with Picasso.
 * eventOutput stores the hashtag of the Event it receives. onClick passes that hashtag and a
 * per-button target code to AppUtils, then sends an analytics event tagged with the stored event
 * code and the target's name.
 */
package com.mellavo.eesy.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DeviceUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoPreviewActivity extends FirebaseActivity implements View.OnClickListener {

    private ImageView imagePreview;

    private String filePath;
    /**
     * Null until eventOutput runs, so a share made before then passes null as the hashtag.
     */
    private String eventHashTag;

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event event) {
        // A null event yields an empty hashtag rather than null.
        eventHashTag = event != null ? event.hashtag : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_photo_review);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupActionBar(true, getString(R.string.navigation_photo_preview));

        filePath = getIntent().getStringExtra("com.mellavo.eesylib.EXTRA_FILEPATH");
        // With an empty or missing path there is nothing to preview, so the screen is closed.
        if (TextUtils.isEmpty(filePath)) {
            finish();
        }

        imagePreview = (ImageView) findViewById(R.id.preview);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share_fb).setOnClickListener(this);
        findViewById(R.id.btn_share_ig).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        final View container = findViewById(R.id.container_photo);

        // Size the preview relative to its container once it has been measured
        ViewTreeObserver vto = container.getViewTreeObserver();
        // The listener removes itself after its first layout pass, so each onResume sizes and
        // loads the image once.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int width  = container.getMeasuredWidth();
                int height = container.getMeasuredHeight();
                ViewGroup.LayoutParams params = imagePreview.getLayoutParams();
                // Preview takes 80% of the container's width and 90% of its height, truncated to
                // whole pixels: a 1080x1920 container gives an 864x1728 preview.
                params.width  = (int)((double)width * .8);
                params.height = (int)((double)height * .9);
                imagePreview.setLayoutParams(params);
                // The image is loaded only after the new layout params are set, inside the same
                // one-shot callback.
                Picasso.with(PhotoPreviewActivity.this).load(new File(filePath)).into(imagePreview);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Drops the image view's bitmap before the activity is torn down.
        imagePreview.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Target codes passed to shareImage are -1 for the generic button, 1 for Facebook
        // (fallback path), 2 for Twitter and 3 for Instagram; their meaning is defined in
        // AppUtils.
        if (id == R.id.btn_share) {
            AppUtils.shareImage(PhotoPreviewActivity.this, filePath, eventHashTag, -1);
            AnalyticsUtils.sendEvent("share_photo",
                    "sns_app",
                    PreferencesWrapper.getEventCode(PhotoPreviewActivity.this) + "_others");
        } else if (id == R.id.btn_share_fb) {
            // The native Facebook dialog is used only when it can show photo content and the
            // device is online; otherwise the image goes through the generic share path with code
            // 1. The analytics event is sent in both cases.
            if (ShareDialog.canShow(SharePhotoContent.class) && DeviceUtils.isOnline(PhotoPreviewActivity.this)) {
                AppUtils.shareNativeFb(PhotoPreviewActivity.this, filePath, eventHashTag);
            } else {
                AppUtils.shareImage(PhotoPreviewActivity.this, filePath, eventHashTag, 1);
            }
            AnalyticsUtils.sendEvent("share_photo",
                    "sns_app",
                    PreferencesWrapper.getEventCode(PhotoPreviewActivity.this) + "_facebook");
        } else if (id == R.id.btn_share_twitter) {
            AppUtils.shareImage(PhotoPreviewActivity.this, filePath, eventHashTag, 2);
            AnalyticsUtils.sendEvent("share_photo",
                    "sns_app",
                    PreferencesWrapper.getEventCode(PhotoPreviewActivity.this) + "_twitter");
        } else if (id == R.id.btn_share_ig) {
            AppUtils.shareImage(PhotoPreviewActivity.this, filePath, eventHashTag, 3);
            AnalyticsUtils.sendEvent("share_photo",
                    "sns_app",
                    PreferencesWrapper.getEventCode(PhotoPreviewActivity.this) + "_instagram");
        }
    }
}
