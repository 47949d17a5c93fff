package com.mellavo.eesylib.photo;

import android.content.Context;
import android.hardware.Camera;

import com.belrifen.dev.utilities.Utilities;

import java.io.File;

/**
 * Camera ids, photo rotation and the gallery scan of a saved photo.
 */
public class PhotoUtils {

    /**
     * The clockwise rotation, in degrees, that turns the camera's picture upright for a device
     * held at the given rotation (degrees).
     */
    public static int getPhotoOrientation(int cameraId, int rotation) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (info.orientation - rotation + 360) % 360;
        }
        return (info.orientation + rotation) % 360;
    }

    /** Has the media scanner add the file to the gallery. */
    public static void sendGalleryBroadcast(Context context, File file) {
        Utilities.refreshGalleryImages(context, file);
    }

    public static int getFrontCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
    }

    public static int getRearCameraId() {
        return findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
    }

    /** The id of the first camera facing that way, or 0 when there is none. */
    private static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
            Camera.getCameraInfo(id, info);
            if (info.facing == facing) {
                return id;
            }
        }
        return 0;
    }
}
