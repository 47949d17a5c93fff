/*
 * Robolectric tests of the photo booth. `openBooth` sets up a device with a front camera,
 * permissions and a public Pictures folder, then starts the booth from home. `pickFrame` taps a
 * frame in the selection sheet. The first test holds frame 2's image downloads while frame 3 is
 * picked, then checks that each frame keeps its own image URL before taking, counting and sharing
 * a picture. The second test reads the fragment's private `camera` field to follow the camera
 * across pause and resume, failed saves, and removal of the fragment mid-save.
 */
package com.mellavo.acb.photo;

import android.app.Activity;
import android.app.Application;
import android.app.Instrumentation;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Camera;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import androidx.test.platform.app.InstrumentationRegistry;

import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DeviceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PhotoBoothTest extends AppTestSupport {

    /** The photo booth from home, on a device with a front camera. */
    private static FragmentActivity openBooth() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The camera feature, the camera and storage permissions and a front-facing camera at
        // index 0 are all set before the booth starts, so it opens its preview.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        shadowOf(app).grantPermissions(DeviceUtils.CAMERA_STORAGE_PERMISSIONS);
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, front);
        // As on a device, the public Pictures folder lies in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());

        Activity main = startAtHome();
        click(main, R.id.main_camera);
        return (FragmentActivity) followStarted(main);
    }

    /** Opens the frame sheet and taps the frame at this position. */
    private static void pickFrame(FragmentActivity booth, int position) {
        // `executePendingTransactions` adds the frame sheet at once, so it can be found among the
        // booth's fragments right away.
        booth.findViewById(R.id.frame_selection).performClick();
        booth.getSupportFragmentManager().executePendingTransactions();
        RecyclerView frames = null;
        for (Fragment f : booth.getSupportFragmentManager().getFragments()) {
            if (f instanceof FrameSelectionSheetDialog) frames = ((FrameSelectionSheetDialog) f).getDialog().findViewById(R.id.recyclerview);
        }
        assertEquals(5, frames.getAdapter().getItemCount());
        // A `RecyclerView` creates view holders only during layout. Measuring and laying it out at
        // 2000×300 makes `findViewHolderForAdapterPosition` return the tapped frame rather than
        // null.
        frames.measure(View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        frames.layout(0, 0, 2000, 300);
        frames.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aPictureWithTheChosenFrameIsSavedCountedAndSharedWithTheHashtag() throws Exception {
        FragmentActivity booth = openBooth();
        Application app = RuntimeEnvironment.getApplication();
        List<Runnable> downloads = new ArrayList<>();
        // AsyncTask work is collected in `downloads` instead of run, so frame 2's image downloads
        // are held back.
        ShadowPausedAsyncTask.overrideExecutor(downloads::add);
        pickFrame(booth, 2);
        idle(); // frame 2's record is read; its images wait to download
        // With the normal executor restored, frame 3 is picked and loads as usual. Only then are
        // frame 2's held downloads run, finishing after the later pick.
        ShadowPausedAsyncTask.overrideExecutor(null);
        pickFrame(booth, 3);
        downloads.forEach(Runnable::run);
        final MainApp mainApp = (MainApp) app;
        // Both frames' portrait images must end up cached, whichever order their downloads
        // finished in.
        waitFor(() -> mainApp.getCachedByte(false, "frame2-port.png") != null && mainApp.getCachedByte(false, "frame3-port.png") != null);
        // each frame keeps its own image, though frame 3 was picked while frame 2's downloaded
        assertEquals("http://127.0.0.1:8765/images/frame2-port.png", PreferencesWrapper.getPortUrlF2(app));
        assertEquals("http://127.0.0.1:8765/images/frame3-port.png", PreferencesWrapper.getPortUrlF3(app));

        click(booth, R.id.capture_image_button);
        // The capture completes asynchronously, so the preview activity is awaited before
        // `followStarted` takes it.
        waitFor(() -> shadowOf(booth).peekNextStartedActivity() != null);
        Activity preview = followStarted(booth);
        File photo = new File(preview.getIntent().getStringExtra("com.mellavo.eesylib.EXTRA_FILEPATH"));
        assertTrue(photo.length() > 0);
        // Saving the photo adds one to the "camfilter" participant count.
        waitFor(() -> participantCount("camfilter") == 1);

        ResolveInfo chooser = new ResolveInfo();
        chooser.activityInfo = new ActivityInfo();
        chooser.activityInfo.packageName = "android";
        chooser.activityInfo.name = "Chooser";
        // A registered chooser lets `ACTION_CHOOSER` resolve. The actual `SEND` intent is read
        // from its `EXTRA_INTENT`.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), chooser);
        click(preview, R.id.btn_share);
        Intent share = shadowOf(preview).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("#SampleSummit27", share.getStringExtra(Intent.EXTRA_TEXT));
        // The shared stream's last path segment is the saved photo's file name.
        assertEquals(photo.getName(), ((android.net.Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
    }

    @Test
    public void resumingKeepsOnePreviewAFailedSaveRestartsItOrWhilePausedLeavesTheCameraFreeAndLeavingDuringASaveStillSavesIt() throws Exception {
        FragmentActivity booth = openBooth();
        Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
        Fragment camera = booth.getSupportFragmentManager().findFragmentByTag("fragmentCamera");
        // The fragment's private `camera` field is read by reflection. Null means the camera has
        // been released, and a new object means it was reopened.
        Field open = PBCameraFragment.class.getDeclaredField("camera");
        open.setAccessible(true);
        ViewGroup container = booth.findViewById(R.id.container_screen);
        // After a pause and resume the container must still hold 3 children, so resuming does not
        // add a second preview.
        assertEquals(3, container.getChildCount()); // preview, frame, progress
        instrumentation.callActivityOnPause(booth);
        instrumentation.callActivityOnResume(booth);
        idle();
        assertEquals(3, container.getChildCount());

        // no Pictures folder can be made, so each save fails
        File blocked = File.createTempFile("blocked", null);
        blocked.deleteOnExit();
        ShadowEnvironment.setExternalStoragePublicDirectory(blocked.toPath());
        // on the open screen, the preview that the picture stopped is started again on a reopened camera
        Object held = open.get(camera);
        booth.findViewById(R.id.capture_image_button).performClick();
        waitFor(() -> "Image not created".equals(ShadowToast.getTextOfLatestToast()));
        assertNotNull(open.get(camera));
        assertNotSame(held, open.get(camera));
        // The toast is cleared so the next wait sees the new failure's toast, not the previous
        // one.
        ShadowToast.reset();
        // after the screen was paused
        booth.findViewById(R.id.capture_image_button).performClick();
        instrumentation.callActivityOnPause(booth);
        waitFor(() -> "Image not created".equals(ShadowToast.getTextOfLatestToast()));
        // A save that fails while the screen is paused leaves the camera released. The following
        // resume opens it again.
        assertNull(open.get(camera));
        instrumentation.callActivityOnResume(booth);
        idle();
        assertNotNull(open.get(camera));

        // With the real Pictures folder restored, the camera fragment is removed during the save.
        // The "Image saved" toast shows the save still completes.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        booth.findViewById(R.id.capture_image_button).performClick();
        booth.getSupportFragmentManager().beginTransaction().remove(camera).commitNow();
        waitFor(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()));
    }
}
