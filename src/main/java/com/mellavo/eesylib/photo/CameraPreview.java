/*
 * Wraps one camera for display: getCamera opens it by id, startCameraPreview binds it to this
 * view's surface, and stopCamera stops and releases it. The surface callbacks and the callers
 * arrive in no fixed order, so the preview starts only once both an open camera and a live surface
 * exist, and whichever of the two comes last triggers it. getDisplayOrientation combines the
 * screen rotation with the camera's mounting angle to find the turn the preview needs.
 */
package com.mellavo.eesylib.photo;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.mellavo.eesylib.util.PrintException;

import java.io.IOException;

/**
 * A SurfaceView that shows the live picture of one camera, which it opens and releases.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

    private Camera camera;
    private int cameraId;
    /**
     * True only between surfaceCreated and surfaceDestroyed; startCameraPreview waits on it
     * because setPreviewDisplay needs a live surface.
     */
    private boolean surfaceReady;

    public CameraPreview(Context context) {
        super(context);
        getHolder().addCallback(this);
    }

    /** Opens the camera; returns null when it can't be opened. */
    public Camera getCamera(int cameraId) {
        // Kept even when opening fails, since getDisplayOrientation reads this id's CameraInfo.
        this.cameraId = cameraId;
        try {
            camera = Camera.open(cameraId);
        } catch (RuntimeException e) {
            PrintException.print(CameraPreview.class.getSimpleName(), e);
            camera = null;
        }
        return camera;
    }

    /** Starts the preview of the open camera, once the surface exists. */
    public void startCameraPreview() {
        // Called both by the owner and by surfaceCreated; whichever call finds both conditions met
        // starts the preview.
        if (camera == null || !surfaceReady) {
            return;
        }
        try {
            camera.setDisplayOrientation(getDisplayOrientation());
            camera.setPreviewDisplay(getHolder());
            camera.startPreview();
        } catch (IOException | RuntimeException e) {
            PrintException.print(CameraPreview.class.getSimpleName(), e);
        }
    }

    public Camera switchCamera(int cameraId) {
        // The current camera is released first so that the new id can be opened.
        stopCamera();
        getCamera(cameraId);
        startCameraPreview();
        return camera;
    }

    /** Stops the preview and releases the camera; returns null, the camera that is left. */
    public Camera stopCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        return camera;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        startCameraPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (camera != null) {
            // A size or format change needs the preview restarted, and the restart also recomputes
            // the orientation.
            camera.stopPreview();
            startCameraPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
    }

    private int getDisplayOrientation() {
        WindowManager windowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        int degrees = 0;
        // Screen rotation in degrees; ROTATION_0 falls through and leaves 0.
        switch (windowManager.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90: degrees = 90; break;
            case Surface.ROTATION_180: degrees = 180; break;
            case Surface.ROTATION_270: degrees = 270; break;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // Front camera: the preview is mirrored, so the summed angle is negated. For example,
            // sensor 270 and screen 90 give (360 - 0) % 360 = 0.
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        // Rear camera: sensor 90 and screen 0 give 90; sensor 90 and screen 90 give 0.
        return (info.orientation - degrees + 360) % 360;
    }
}
