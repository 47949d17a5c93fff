package com.mellavo.eesylib.util;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.mellavo.eesylib.photo.CameraPreview;
import com.mellavo.eesylib.photo.PhotoUtils;

/**
 * Shows the rear camera and reads QR codes in its preview frames. The first code read is
 * returned with RESULT_OK in the extras SCAN_RESULT (its text) and SCAN_RESULT_FORMAT
 * (QRUtils.SCANNER_TYPE_QR); without a camera the result is RESULT_CANCELED.
 */
public class QRScannerActivity extends Activity implements Camera.PreviewCallback {

    public static final String SCAN_RESULT = "SCAN_RESULT";
    public static final String SCAN_RESULT_FORMAT = "SCAN_RESULT_FORMAT";

    private final QRCodeReader reader = new QRCodeReader();
    private CameraPreview cameraPreview;
    private boolean scanned;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        cameraPreview = new CameraPreview(this);
        setContentView(cameraPreview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Camera camera = cameraPreview.getCamera(PhotoUtils.getRearCameraId());
        if (camera == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        camera.setPreviewCallback(this);
        cameraPreview.startCameraPreview();
    }

    @Override
    protected void onPause() {
        cameraPreview.stopCamera();
        super.onPause();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (scanned) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The Y plane that starts a preview frame is the grey picture that zxing reads.
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(
                data, size.width, size.height, 0, 0, size.width, size.height, false);
        try {
            String text = reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
            scanned = true;
            setResult(RESULT_OK, new Intent()
                    .putExtra(SCAN_RESULT, text)
                    .putExtra(SCAN_RESULT_FORMAT, QRUtils.SCANNER_TYPE_QR));
            finish();
        } catch (ReaderException e) {
            // No code in this frame; wait for the next one.
        } finally {
            reader.reset();
        }
    }
}
