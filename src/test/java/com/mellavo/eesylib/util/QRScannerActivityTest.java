/*
 * Feeds QRScannerActivity camera preview frames under Robolectric. A rear camera is registered
 * with ShadowCamera, the activity is built and set up, and then frames are handed straight to
 * onPreviewFrame. A plain white frame must leave the activity running. A frame carrying a
 * generated QR code must finish it with RESULT_OK and put the decoded text and its format in the
 * result intent. frameWithCode draws the ZXing bit matrix into the frame's luminance plane.
 */
package com.mellavo.eesylib.util;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.hardware.Camera;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowCamera;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The scanner reads a QR code from a camera preview frame and returns it as the profile and material screens expect. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class QRScannerActivityTest {

    @Test
    public void aFrameWithACodeEndsTheScanWithItsText() throws Exception {
        Camera.CameraInfo rear = new Camera.CameraInfo();
        rear.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        // Camera 0 is registered as rear-facing before the activity starts, so a back camera is
        // there to open.
        ShadowCamera.addCameraInfo(0, rear);
        QRScannerActivity activity = Robolectric.buildActivity(QRScannerActivity.class).setup().get();

        // Reads the preview size from the same camera id, and this camera is also passed as
        // onPreviewFrame's second argument.
        Camera camera = Camera.open(0);
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds one luma byte per pixel plus half as many chroma bytes; for example, 640x480
        // gives 307200 + 153600 = 460800 bytes.
        byte[] blank = new byte[size.width * size.height * 3 / 2];
        // 0xFF in every byte makes the frame plain white, with no code to find.
        Arrays.fill(blank, (byte) 0xFF);
        activity.onPreviewFrame(blank, camera);
        // Still running means the blank frame produced no result and scanning goes on.
        assertFalse(activity.isFinishing());

        String text = "BEGIN:EESY_PROFILE\nN:Ann Lee\nEMAIL:ann@example.org";
        activity.onPreviewFrame(frameWithCode(text, size.width, size.height), camera);

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(text, result.getStringExtra("SCAN_RESULT"));
        // The format reported in the intent, together with the text, must pass
        // QRUtils.isQRStringValid.
        assertTrue(QRUtils.isQRStringValid(result.getStringExtra("SCAN_RESULT_FORMAT"), text));
        camera.release();
    }

    /** An NV21 frame whose grey (Y) plane shows the code on white. */
    private static byte[] frameWithCode(String text, int width, int height) throws Exception {
        // The code is a square as wide as the shorter side, drawn from the top-left corner; the
        // writer's quiet zone stays white.
        int side = Math.min(width, height);
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, side, side);
        byte[] frame = new byte[width * height * 3 / 2];
        Arrays.fill(frame, (byte) 0xFF);
        for (int y = 0; y < side; y++) {
            for (int x = 0; x < side; x++) {
                if (code.get(x, y)) {
                    // Only the Y plane, the first width*height bytes, is drawn, with rows width
                    // bytes apart. For example, the module at x=3, y=2 in a 640-wide frame sets
                    // index 1283 to black, and the chroma bytes stay 0xFF.
                    frame[y * width + x] = 0;
                }
            }
        }
        return frame;
    }
}
