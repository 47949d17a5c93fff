/*
 * Shows a full-screen preview of an image file whose path arrives in the launching intent, and
 * offers four ways to share it. The current event's hashtag reaches eventOutput and is kept in a
 * field, and every share call passes it along. onCreate reads the path and wires the buttons.
 * onResume waits for the container's first layout, sizes the preview from it and then loads the
 * file. onClick picks a share route for the tapped button and logs one analytics event per tap.
 */
package com.mellavo.acb.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.ImageView;

import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DeviceUtils;
import com.squareup.picasso.Picasso;

import java.io.File;

public class PhotoPreviewActivity extends FirebaseActivity implements View.OnClickListener{

    private ImageView imagePreview;
    private String filePath;

    /**
     * Holds null until eventOutput first runs, so a share tap before that passes null as the
     * hashtag.
     */
    private String eventHashTag;

    @Override
    public boolean listenToEvent() {
        return true;
    }

    @Override
    public void eventOutput(Event event) {
        // A null event gives an empty hashtag, so later share calls get "" rather than an older
        // value.
        this.eventHashTag = event != null? event.hashtag : "";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container_photo_review);
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setupActionBar(true, getString(R.string.navigation_photo_preview));

        // The key must match the one used by whatever starts this screen, or the path is empty and
        // the screen closes.
        filePath = getIntent().getStringExtra("com.mellavo.eesylib.EXTRA_FILEPATH");
        // finish only asks for the activity to close, so the setup below still runs for this call.
        if(TextUtils.isEmpty(filePath)){
            finish();
        }
        imagePreview = (ImageView) findViewById(R.id.preview);
        findViewById(R.id.btn_share).setOnClickListener(this);
        findViewById(R.id.btn_share_fb).setOnClickListener(this);
        findViewById(R.id.btn_share_ig).setOnClickListener(this);
        findViewById(R.id.btn_share_twitter).setOnClickListener(this);
    }

    @Override
    protected void onResume(){
        super.onResume();
        final View container = findViewById(R.id.container_photo);
        // Sizes come from the container only after layout, when measured sizes are known. The
        // listener removes itself, since setting the preview's size asks for another layout.
        container.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        int width = container.getMeasuredWidth();
                        int height = container.getMeasuredHeight();
                        ViewGroup.LayoutParams layoutParams = imagePreview.getLayoutParams();
                        // The preview gets 80% of the container's width and 90% of its height,
                        // truncated by the cast; for example, a 1080 by 1920 container gives an
                        // 864 by 1728 preview.
                        layoutParams.width = (int) (width * 0.80);
                        layoutParams.height = (int) (height * 0.9);
                        imagePreview.setLayoutParams(layoutParams);

                        // The file is loaded only after the size is set, so Picasso decodes into a
                        // view whose final size is already known.
                        Picasso.with(PhotoPreviewActivity.this).load(new File(filePath))
                                .into(imagePreview);
                    }
                });
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    protected void onDestroy(){
        // Clearing the image before the base teardown drops the view's reference to the decoded
        // bitmap.
        imagePreview.setImageBitmap(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Each button passes its own flag to AppUtils.shareImage: -1 for the general share, 1 for
        // the Facebook fallback, 2 for Twitter and 3 for Instagram.
        int shareFlag = -1;
        switch (v.getId()){
            case R.id.btn_share:
                shareFlag = -1;
                AppUtils.shareImage(this, filePath, this.eventHashTag, shareFlag);
                // The analytics label is the stored event code followed by a suffix for the chosen
                // button; here it is "_others".
                AnalyticsUtils.sendEvent("share_photo", "sns_app",
                        PreferencesWrapper.getEventCode(this) + "_others");
                break;
            case R.id.btn_share_fb:
                // The native Facebook dialog is used only when it can show photo content and the
                // device is online. Otherwise the image goes through shareImage with flag 1. The
                // same Facebook analytics event is sent in both cases.
                if(ShareDialog.canShow(SharePhotoContent.class) && DeviceUtils.isOnline(this)){
                    AppUtils.shareNativeFb(this, filePath, this.eventHashTag);
                }else{
                    shareFlag = 1;
                    AppUtils.shareImage(this, filePath, this.eventHashTag, shareFlag);
                }
                AnalyticsUtils.sendEvent("share_photo", "sns_app",
                        PreferencesWrapper.getEventCode(this) + "_facebook");
                break;
            case R.id.btn_share_twitter:
                shareFlag = 2;
                AppUtils.shareImage(this, filePath, this.eventHashTag, shareFlag);
                AnalyticsUtils.sendEvent("share_photo", "sns_app",
                        PreferencesWrapper.getEventCode(this) + "_twitter");
                break;
            case R.id.btn_share_ig:
                shareFlag = 3;
                AppUtils.shareImage(this, filePath, this.eventHashTag, shareFlag);
                AnalyticsUtils.sendEvent("share_photo", "sns_app",
                        PreferencesWrapper.getEventCode(this) + "_instagram");
                break;
            default: break;
        }
    }
}
