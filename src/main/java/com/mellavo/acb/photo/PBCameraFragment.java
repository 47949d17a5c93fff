/*
 * Runs a camera screen that streams a preview with a decorative frame image laid over it. It takes
 * a still photo and hands it to CameraSaveTask with the cached bytes of the current frame's port
 * image, then opens PhotoPreviewActivity on the saved file. Frames come from preference slots F0
 * to F4 through loadFrames. Picking one in the bottom sheet either shows the cached overlay or
 * reads the matching camF record from the content database; the listener caches the port and
 * thumbnail images, writes their URLs back to the slots and refreshes the sheet. The camera and
 * cameraPreview fields are shared by the lifecycle methods, onClick and restartPreview, and
 * isSafeToTakePhoto gates capture between a started preview and the end of each save.
 */
package com.mellavo.acb.photo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belrifen.dev.utilities.FormatUtility;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.CamFilter;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.EngagementUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.photo.CameraPreview;
import com.mellavo.eesylib.photo.CameraSaveTask;
import com.mellavo.eesylib.photo.PhotoReadyCallback;
import com.mellavo.eesylib.photo.PhotoUtils;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Acts as click listener for the five buttons and as listener for the frame selection sheet.
 * onAttach has to run before onCreateView, because the sheet is given framesList, which loadFrames
 * fills during attach.
 */
public class PBCameraFragment extends Fragment
        implements View.OnClickListener,
        FrameSelectionAdapter.FrameItemListener
{
    private static final String TAG = PBCameraFragment.class.getSimpleName();

    /**
     * Open camera handle. restartPreview and camera switches set it, and onPause replaces it with
     * what stopCamera returns, so onResume and the permission result reopen the camera only while
     * it is null.
     */
    private Camera camera;
    private CameraPreview cameraPreview;

    private ViewGroup containerCamera;
    private ImageButton btnFlash;
    /**
     * Overlay created in initPreviewLayout; onFrameSelected checks it for null because a frame can
     * be chosen before the preview layout exists.
     */
    private ImageView frameView;
    private ProgressBar progressBar;

    /**
     * Bottom sheet listing the frames; created with each view in onCreateView and given a new list
     * after a thumbnail download.
     */
    private FrameSelectionSheetDialog dialogFrameSelection;

    private View viewParent;

    /**
     * Holds the list built by the latest loadFrames call; each call replaces it with a new list
     * rather than updating the old one.
     */
    private ArrayList<Frame> framesList;

    /**
     * Frame shown as overlay. Its portUrl picks the cached image bytes passed along with a
     * capture, and its tag picks the database key and preference slot in onFrameSelected.
     */
    private Frame currentFrame;

    /**
     * Hardware id passed to PhotoUtils for orientation and to CameraPreview when opening or
     * switching; the front camera unless restored from saved state or toggled.
     */
    private int cameraId;
    /**
     * Current flash choice, cycled by the flash button; setFlash applies it only to a rear camera
     * that lists it as supported.
     */
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;

    /**
     * True only between a started preview and the next capture; cleared on pause and on tap, so a
     * second tap cannot call takePicture while a picture is pending.
     */
    private boolean isSafeToTakePhoto = false;
    /**
     * Tracks which camera cameraId points to; setFlash hides the flash button whenever this is
     * false.
     */
    private boolean isCameraRear = false;

    /**
     * Bundle keys for onSaveInstanceState; onCreate reads only the camera id back.
     */
    private static final String KEY_CAMERA_ID = "key_camera_id";
    private static final String KEY_CAMERA_FRAME = "key_camera_frame";

    /**
     * Receives the JPEG bytes after takePicture, looks up the cached port image of the current
     * frame by file name, and starts an asynchronous save that reports back through
     * PhotoReadyCallback.
     */
    private Camera.PictureCallback pictureCallback = new Camera.PictureCallback()
    {
        @Override
        public void onPictureTaken(byte[] data, Camera camera)
        {
            progressBar.setVisibility(View.VISIBLE);

            // The rotation for the saved photo comes from the active camera id and is computed
            // here, before the background save starts.
            final int orientation = PhotoUtils.getPhotoOrientation(cameraId, 0);

            String portUrl = currentFrame.portUrl;
            // The frame image is looked up in MainApp's byte cache under the file name taken from
            // the frame's port URL, with ".jpg" passed as the extension argument.
            String filename = FormatUtility.getFilenameFromUrl(portUrl, ".jpg");

            final MainApp mainApp = (MainApp) getActivity().getApplication();
            // portImageData is null when nothing is cached under that name, as the log line below
            // shows; it is handed to CameraSaveTask unchanged.
            byte[] portImageData = mainApp.getCachedByte(false, filename);

            DebugLog.w(getActivity(), "onPictureTaken"
                    + " currentFrame.portUrl:" + portUrl
                    + "|filename:" + (FormatUtility.isValidTrim(filename) ? filename : "NULL")
                    + "|portImageData:" + (portImageData != null ? portImageData.length : "NULL") + "***");

            // The task gets the orientation, whether the picture came from the rear camera, and
            // the frame bytes; the photo bytes go in through executeOnExecutor.
            CameraSaveTask cameraSaveTask = new CameraSaveTask(
                    orientation,
                    isCameraRear,
                    portImageData,
                    new PhotoReadyCallback() {
                        @Override
                        public void onSaveCompleted(File bitmapFile) {

                            Toast.makeText(mainApp, "Image saved", Toast.LENGTH_LONG).show();

                            PhotoUtils.sendGalleryBroadcast(mainApp, bitmapFile);

                            // The toast and gallery broadcast use the application, so they run
                            // before this check. Only the UI updates and the navigation to the
                            // preview screen wait until the fragment is attached.
                            if (isAdded()) {
                                progressBar.setVisibility(View.GONE);
                                // Capture stays blocked after a successful save; the flag turns
                                // true again only in restartPreview, a camera switch or a failed
                                // save.
                                isSafeToTakePhoto = false;

                                // show saved bitmap in preview view
                                Intent intent = new Intent(getActivity(), PhotoPreviewActivity.class);
                                intent.putExtra("com.mellavo.eesylib.EXTRA_FILEPATH", bitmapFile.getAbsolutePath());
                                startActivity(intent);

                                // The capture is counted under the camfilter category, with the
                                // frame id passed in both id arguments.
                                EngagementUtils.postCountApi((PBCameraActivity) getActivity(), null, "camfilter", "", currentFrame.id, currentFrame.id);
                            }
                        }

                        @Override
                        public void onSaveFailed() {

                            Toast.makeText(mainApp, "Image not created", Toast.LENGTH_LONG).show();

                            progressBar.setVisibility(View.GONE);
                            // After a failed save the user may capture again; the flag is reset
                            // even when the preview restart below is skipped.
                            isSafeToTakePhoto = true;

                            // The picture stopped the preview, so it is restarted when the screen
                            // is resumed; while paused, onResume restarts it later.
                            if (isResumed()) {
                                restartPreview();
                            }
                        }
                    });
            // The serial executor makes saves started here run one after another, not in parallel.
            cameraSaveTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, data);
        }
    };

    /**
     * Reference from the latest CamFilter.queryByKey call; each selection that needs a download
     * overwrites it, and onDataChange detaches the listener through it.
     */
    private DatabaseReference camFilterDatabaseReference;
    /**
     * One-shot reader for a camF record. It parses the snapshot, caches the port image into the
     * overlay and the thumbnail without a view, stores the resulting URLs in the matching
     * preference slot, then detaches itself.
     */
    private ValueEventListener camFilterValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {

            DebugLog.w(getActivity(), "onDataChange cameraFilter"
                    + " dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

            // A missing record applies nothing, but the listener is still detached below.
            if (dataSnapshot.exists()) {

                CamFilter camFilter = CamFilter.parse(dataSnapshot);
                // The key "camF0" to "camF4" names the frame (tag 120 to 124) this record was read
                // for; the user may have picked another frame since.
                final int frameTag = 120 + Integer.parseInt(dataSnapshot.getKey().substring(4));

                // A record that CamFilter.parse cannot turn into an object is skipped the same
                // way.
                if (camFilter != null) {
                    // Example: a snapshot with key camF2 gives frameTag 122, so both URLs below
                    // end up in the F2 preference slots.
                    String portUrl = camFilter.port;
                    String thumbUrl = camFilter.thumb;

                    // update port URL and image
                    // and cache if image is not yet cached
                    AppUtils.applyImageCache(getActivity(), portUrl, frameView, new AppUtils.ApplyImageListener() {
                        @Override
                        public void onImageCacheFileSaved(Context context, String url, boolean success) {
                            // do nothing
                        }

                        @Override
                        public void onImageCacheApplied(Context context, String url, boolean success) {
                            DebugLog.w(getActivity(), "onImageCacheApplied"
                                    + " success:" + success
                                    + "|currentFrameTag:" + currentFrame.tag
                                    + "|portUrl:" + (url != null ? url : "NULL") + "***");

                            // The result is written to the frame the record was read for, even
                            // if the user switched frames while the download was running.
                            if (success && currentFrame != null) {
                                // store the cached url for the frame, if it is still the current one
                                if (currentFrame.tag == frameTag) currentFrame.portUrl = url;
                                // Tags 120 to 124 map to preference slots F0 to F4, the same
                                // mapping loadFrames uses to build the list.
                                switch (frameTag) {
                                    case 120 : {
                                        PreferencesWrapper.setPortUrlF0(context, url);
                                        break;
                                    }
                                    case 121 : {
                                        PreferencesWrapper.setPortUrlF1(context, url);
                                        break;
                                    }
                                    case 122 : {
                                        PreferencesWrapper.setPortUrlF2(context, url);
                                        break;
                                    }
                                    case 123 : {
                                        PreferencesWrapper.setPortUrlF3(context, url);
                                        break;
                                    }
                                    case 124 : {
                                        PreferencesWrapper.setPortUrlF4(context, url);
                                        break;
                                    }
                                }
                            }
                        }
                    });

                    // update thumbnail URL and cache the image if not yet cached; the overlay
                    // keeps the port image
                    AppUtils.applyImageCache(getActivity(), thumbUrl, null, new AppUtils.ApplyImageListener() {
                        @Override
                        public void onImageCacheFileSaved(Context context, String url, boolean success) {
                            // do nothing
                        }

                        @Override
                        public void onImageCacheApplied(Context context, String url, boolean success) {
                            DebugLog.w(getActivity(), "onImageCacheApplied"
                                    + " success:" + success
                                    + "|currentFrameTag:" + currentFrame.tag
                                    + "|thumbUrl:" + (url != null ? url : "NULL") + "***");

                            // The thumbnail result follows the same rules as the port result
                            // above: the slot of frameTag is updated on success, the in-memory
                            // frame only when it still carries that tag.
                            if (success && currentFrame != null) {
                                // store the cached url for the frame, if it is still the current one
                                if (currentFrame.tag == frameTag) currentFrame.thumbUrl = url;
                                switch (frameTag) {
                                    case 120 : {
                                        PreferencesWrapper.setThumbUrlF0(context, url);
                                        break;
                                    }
                                    case 121 : {
                                        PreferencesWrapper.setThumbUrlF1(context, url);
                                        break;
                                    }
                                    case 122 : {
                                        PreferencesWrapper.setThumbUrlF2(context, url);
                                        break;
                                    }
                                    case 123 : {
                                        PreferencesWrapper.setThumbUrlF3(context, url);
                                        break;
                                    }
                                    case 124 : {
                                        PreferencesWrapper.setThumbUrlF4(context, url);
                                        break;
                                    }
                                }
                            }

                            // Runs on success or failure. loadFrames re-reads all slots, so the
                            // sheet shows the URLs just written, and framesList is replaced by the
                            // new list.
                            dialogFrameSelection.setData(loadFrames());
                        }
                    });
                }
            }

            // Detaching after the first delivery makes each queryByKey call a single read; a later
            // selection attaches the listener again.
            if (camFilterDatabaseReference != null) {
                camFilterDatabaseReference.removeEventListener(camFilterValueListener);
            }
        }

        // A cancelled read changes nothing; the overlay stays cleared from onFrameSelected.
        @Override
        public void onCancelled(DatabaseError databaseError) {
            // do nothing
        }
    };

    /**
     * Builds the frame list from preferences as soon as the fragment has an activity and makes its
     * first entry the current frame. It then starts caching that frame's port image with no target
     * view, ahead of initPreviewLayout applying it to the overlay.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // current frame
        currentFrame = loadFrames().get(0);

        // pre-cache first frame
        AppUtils.applyImageCache(getActivity(), currentFrame.portUrl, null, R.drawable.download_arrow);
    }

    /**
     * Inflates the camera layout, centres the camera container, wires the buttons to onClick and
     * creates the frame sheet. The preview itself is added later by initPreviewLayout, once
     * permissions are granted.
     */
    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        viewParent = inflater.inflate(R.layout.container_camera, container, false);

        containerCamera = (ViewGroup) viewParent.findViewById(R.id.container_screen);

        // The cast requires the container's parent in container_camera to be a LinearLayout.
        LinearLayout.LayoutParams lParam = (LinearLayout.LayoutParams) containerCamera.getLayoutParams();
        lParam.gravity = Gravity.CENTER;
        containerCamera.setLayoutParams(lParam);

        viewParent.findViewById(R.id.change_camera).setOnClickListener(this);
        viewParent.findViewById(R.id.frame_selection).setOnClickListener(this);
        viewParent.findViewById(R.id.ic_close).setOnClickListener(this);
        btnFlash = (ImageButton) viewParent.findViewById(R.id.flash);
        btnFlash.setOnClickListener(this);
        viewParent.findViewById(R.id.capture_image_button).setOnClickListener(this);

        dialogFrameSelection = new FrameSelectionSheetDialog();
        // framesList was filled by loadFrames in onAttach, which runs before this method.
        dialogFrameSelection.setData(framesList);
        dialogFrameSelection.setOnItemListener(this);

        return viewParent;
    }

    /**
     * Only chooses the camera id; opening it waits for onResume.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // set active camera to front by default
        if (savedInstanceState == null) {
            cameraId = PhotoUtils.getFrontCameraId();
        } else {
            cameraId = savedInstanceState.getInt(KEY_CAMERA_ID);
            // On restore the rear flag is derived rather than saved: any id other than the front
            // camera's counts as rear.
            isCameraRear = cameraId != PhotoUtils.getFrontCameraId();
        }
    }

    /**
     * Opens the camera each time the fragment comes to the foreground, after checking for camera
     * hardware and for the camera and storage permissions.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (!DeviceUtils.hasCamera(getActivity())) {
            Toast.makeText(getActivity(), "Camera feature not found!", Toast.LENGTH_SHORT).show();
            getActivity().finish();
        }

        // Request code 200 is the one onRequestPermissionsResult handles; the preview is set up
        // there if the user grants.
        if (!DeviceUtils.arePermissionsGranted(getActivity(), DeviceUtils.CAMERA_STORAGE_PERMISSIONS)) {
            DeviceUtils.requestPermissions(
                    getActivity(),
                    DeviceUtils.CAMERA_STORAGE_PERMISSIONS,
                    200,
                    getString(R.string.error_permission),
                    viewParent);
        } else {
            // initialize camera preview, once per view
            if (cameraPreview == null) {
                initPreviewLayout();
            }

            // start camera stream into the preview view
            if (camera == null) {
                restartPreview();
            }
        }
    }

    @Override
    public void onPause() {

        // Clearing the flag makes onClick ignore capture taps until restartPreview sets it again.
        isSafeToTakePhoto = false;

        // stop camera stream, if any
        if (cameraPreview != null) {
            // The field takes whatever stopCamera returns, which keeps the "camera == null" check
            // in onResume deciding whether a restart is needed.
            camera = cameraPreview.stopCamera();
        }

        super.onPause();
    }

    /**
     * The current frame is stored with putSerializable, so Frame has to implement Serializable.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(KEY_CAMERA_ID, cameraId);
        outState.putSerializable(KEY_CAMERA_FRAME, currentFrame);
    }

    /**
     * Dispatches on view id for the five buttons registered in onCreateView; any other id is only
     * logged.
     */
    @Override
    public void onClick(View v) {

        int vId = v.getId();

        if (R.id.capture_image_button == vId) {

            // capture still image here
            if (isSafeToTakePhoto && camera != null) {

                AnalyticsUtils.sendEvent("capture_photo", "item_name", PreferencesWrapper.getEventCode(getActivity()));

                // Cleared before takePicture, so repeated taps are ignored until a save callback
                // or a restart sets it again.
                isSafeToTakePhoto = false;

                progressBar.setVisibility(View.VISIBLE);

                // Only the JPEG callback is given; the shutter and raw callbacks are null.
                camera.takePicture(null, null, pictureCallback);
            }
        } else if (R.id.change_camera == vId) {

            // switch between available cameras here
            if (Camera.getNumberOfCameras() > 1) {

                // With a single camera the tap does nothing, so isCameraRear and cameraId stay in
                // step.
                isCameraRear = !isCameraRear;

                if (isCameraRear) {
                    cameraId = PhotoUtils.getRearCameraId();
                } else {
                    cameraId = PhotoUtils.getFrontCameraId();
                }

                if (cameraPreview != null) {
                    // switchCamera returns the newly opened camera, which replaces the field so
                    // that capture and flash settings target it.
                    camera = cameraPreview.switchCamera(cameraId);
                    isSafeToTakePhoto = true;
                    // Flash is applied again because the new camera has its own parameters; on the
                    // front camera this hides the flash button.
                    setFlash();
                }
            }
        } else if (R.id.flash == vId) {
            // Cycles off to auto to on to off; since the field starts at off, the first tap
            // selects auto.
            if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
                flashMode = Camera.Parameters.FLASH_MODE_ON;
            } else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
                flashMode = Camera.Parameters.FLASH_MODE_OFF;
            } else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
                flashMode = Camera.Parameters.FLASH_MODE_AUTO;
            }

            // Applies the new mode and icon, or hides the button if the camera cannot use it.
            setFlash();

        } else if (R.id.frame_selection == vId) {
            if (dialogFrameSelection != null) {

                // The same button opens and closes the sheet.
                if (dialogFrameSelection.isVisible()) {
                    dialogFrameSelection.dismiss();
                } else {
                    dialogFrameSelection.show(getFragmentManager(), dialogFrameSelection.getTag());
                }
            }
        } else if (R.id.ic_close == vId) {
            getActivity().finish();
        } else {
            DebugLog.w(TAG, "Option not supported");
        }
    }

    // ========== Custom methods ========== //

    private ArrayList<Frame> loadFrames() {

        String portUrl, thumbUrl;
        // Starts a fresh list on every call and assigns it to framesList, so lists handed out
        // earlier keep their own Frame objects.
        framesList = new ArrayList<Frame>();

        // Up to five slots are read. For example, a count of 3 yields camF0 to camF2 with tags 120
        // to 122, and any count above 5 still yields five frames.
        int framesCount = PreferencesWrapper.getFramesCount(getActivity());

        DebugLog.w(TAG, "loadFrames framesCount:" + framesCount + "***");

        if (framesCount > 0) {
            portUrl = PreferencesWrapper.getPortUrlF0(getActivity());
            DebugLog.w(TAG, "loadFrames f0PortUrl:"
                    + (FormatUtility.isValidTrim(portUrl) ? portUrl : "NULL") + "***");

            thumbUrl = PreferencesWrapper.getThumbUrlF0(getActivity());
            DebugLog.w(TAG, "loadFrames f0ThumbUrl:"
                    + (FormatUtility.isValidTrim(thumbUrl) ? thumbUrl : "NULL") + "***");

            // Each frame gets its database key, the stored port and thumbnail URLs, and a tag
            // equal to 120 plus its slot number.
            framesList.add(new Frame("camF0", portUrl, thumbUrl, 120));
        }
        if (framesCount > 1) {
            portUrl = PreferencesWrapper.getPortUrlF1(getActivity());
            DebugLog.w(TAG, "loadFrames f1PortUrl:"
                    + (FormatUtility.isValidTrim(portUrl) ? portUrl : "NULL") + "***");

            thumbUrl = PreferencesWrapper.getThumbUrlF1(getActivity());
            DebugLog.w(TAG, "loadFrames f1ThumbUrl:"
                    + (FormatUtility.isValidTrim(thumbUrl) ? thumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF1", portUrl, thumbUrl, 121));
        }
        if (framesCount > 2) {
            portUrl = PreferencesWrapper.getPortUrlF2(getActivity());
            DebugLog.w(TAG, "loadFrames f2PortUrl:"
                    + (FormatUtility.isValidTrim(portUrl) ? portUrl : "NULL") + "***");

            thumbUrl = PreferencesWrapper.getThumbUrlF2(getActivity());
            DebugLog.w(TAG, "loadFrames f2ThumbUrl:"
                    + (FormatUtility.isValidTrim(thumbUrl) ? thumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF2", portUrl, thumbUrl, 122));
        }
        if (framesCount > 3) {
            portUrl = PreferencesWrapper.getPortUrlF3(getActivity());
            DebugLog.w(TAG, "loadFrames f3PortUrl:"
                    + (FormatUtility.isValidTrim(portUrl) ? portUrl : "NULL") + "***");

            thumbUrl = PreferencesWrapper.getThumbUrlF3(getActivity());
            DebugLog.w(TAG, "loadFrames f3ThumbUrl:"
                    + (FormatUtility.isValidTrim(thumbUrl) ? thumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF3", portUrl, thumbUrl, 123));
        }
        if (framesCount > 4) {
            portUrl = PreferencesWrapper.getPortUrlF4(getActivity());
            DebugLog.w(TAG, "loadFrames f4PortUrl:"
                    + (FormatUtility.isValidTrim(portUrl) ? portUrl : "NULL") + "***");

            thumbUrl = PreferencesWrapper.getThumbUrlF4(getActivity());
            DebugLog.w(TAG, "loadFrames f4ThumbUrl:"
                    + (FormatUtility.isValidTrim(thumbUrl) ? thumbUrl : "NULL") + "***");

            framesList.add(new Frame("camF4", portUrl, thumbUrl, 124));
        }

        return framesList;
    }

    /**
     * Adds three children to the camera container in stacking order: the preview, the frame
     * overlay above it and the progress bar on top. Both callers run it only while cameraPreview
     * is null.
     */
    private void initPreviewLayout() {

        DebugLog.w(TAG, "initPreviewLayout");

        // add preview view to container
        cameraPreview = new CameraPreview(getActivity());
        containerCamera.addView(cameraPreview);

        // add frame overlay view to container
        frameView = new ImageView(getActivity());
        containerCamera.addView(frameView);
        // Preview and overlay share these params, so both fill the container.
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        // frame image forced to contain within preview
        frameView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        frameView.setAdjustViewBounds(true);

        cameraPreview.setLayoutParams(rlp);
        frameView.setLayoutParams(rlp);

        // The overlay image is applied only after the first layout pass, when frameView has its
        // size; the listener removes itself, so later layouts do not reload it.
        frameView.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {

                        frameView.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                        AppUtils.applyImageCache(getActivity(), currentFrame.portUrl,
                                frameView, R.drawable.download_arrow);
                    }
                });


        // Hidden until a capture starts; onClick shows it and the save callbacks hide it.
        progressBar = new ProgressBar(getActivity(), null, R.style.ProgressBar);
        progressBar.setVisibility(View.GONE);
        containerCamera.addView(progressBar);
    }

    /**
     * Pushes flashMode to the open camera when allowed and keeps the flash button's visibility and
     * icon in step; does nothing without an open camera.
     */
    private void setFlash() {

        if (camera == null) {
            return;
        }

        Camera.Parameters params = camera.getParameters();

        // getSupportedFlashModes returns null when the camera has no flash, which the check below
        // treats as unsupported.
        List<String> supportedFlashModes = params.getSupportedFlashModes();

        // check whether camera lens supports flash feature
        if (supportedFlashModes != null
                && supportedFlashModes.contains(flashMode) && isCameraRear) {

            params.setFlashMode(flashMode);
            camera.setParameters(params);

            btnFlash.setVisibility(View.VISIBLE);

            setFlashIcon();
        } else {
            // flashMode is kept while the button is hidden, so switching back to the rear camera
            // applies it again.
            btnFlash.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the icon matching flashMode; a mode matching none of the three branches leaves the
     * current icon.
     */
    private void setFlashIcon() {

        if (Camera.Parameters.FLASH_MODE_AUTO.equalsIgnoreCase(flashMode)) {
            btnFlash.setImageResource(R.drawable.ic_camera_flash_auto);
        } else if (Camera.Parameters.FLASH_MODE_ON.equalsIgnoreCase(flashMode)) {
            btnFlash.setImageResource(R.drawable.ic_camera_flash_on);
        } else if (Camera.Parameters.FLASH_MODE_OFF.equalsIgnoreCase(flashMode)) {
            btnFlash.setImageResource(R.drawable.ic_camera_flash_off);
        }
    }

    /**
     * Reopens cameraId from scratch and starts streaming; returns early while initPreviewLayout
     * has not yet created the preview view.
     */
    private void restartPreview() {

        if (cameraPreview == null) {
            return;
        }

        // stop camera first to re-initialize camera hardware
        cameraPreview.stopCamera();

        // get camera and start preview
        camera = cameraPreview.getCamera(cameraId);
        cameraPreview.startCameraPreview();
        // Captures are allowed from here until the next tap, pause or successful save.
        isSafeToTakePhoto = true;

        // The newly opened camera needs the flash setting applied again.
        setFlash();
    }

    // ========== Frame Item Listener Methods ========== //

    @Override
    public void onFrameSelected(Frame frame) {
        // Makes the chosen frame current, shows its overlay from the cache if it is there,
        // otherwise starts a database read for its record, and closes the sheet.
        DebugLog.w(this, "onFrameSelected frame:"
                + (frame != null ? frame.portUrl : "NULL") + "***");

        currentFrame = frame;

        AnalyticsUtils.sendEvent("change_photo_frame",
                "item_name", PreferencesWrapper.getEventCode(getActivity())
                + "_" + String.valueOf(currentFrame.tag));

        if (frameView != null) {

            // reset frame in case of empty frame image
            frameView.setImageDrawable(null);

            // check if current frame port url image is cached
            boolean success = AppUtils.imageCached(getActivity(), currentFrame.portUrl, frameView);
            DebugLog.w(this, "onFrameSelected success:" + success + "***");

            if (!success) { // frame port URL image is not cached

                // get database reference
                DatabaseReference contentDbRef = MainApp.getContentDatabaseReference();

                // update frame with remote database
                switch (currentFrame.tag) {
                    // Tags 120 to 124 select keys camF0 to camF4; a tag outside that range starts
                    // no read.
                    case 120 : {
                        AnalyticsUtils.sendEvent("download_frame",
                                "item_name", PreferencesWrapper
                                        .getEventCode(getActivity()) + "_camF0");

                        // The returned reference is kept so onDataChange can detach
                        // camFilterValueListener from it.
                        camFilterDatabaseReference = CamFilter.queryByKey(
                                contentDbRef,
                                "camF0",
                                camFilterValueListener);
                        break;
                    }
                    case 121 : {
                        AnalyticsUtils.sendEvent("download_frame",
                                        "item_name", PreferencesWrapper
                                        .getEventCode(getActivity()) + "_camF1");

                        camFilterDatabaseReference = CamFilter.queryByKey(
                                contentDbRef,
                                "camF1",
                                camFilterValueListener);
                        break;
                    }
                    case 122 : {
                        AnalyticsUtils.sendEvent("download_frame",
                                "item_name", PreferencesWrapper
                                        .getEventCode(getActivity()) + "_camF2");

                        camFilterDatabaseReference  = CamFilter.queryByKey(
                                contentDbRef,
                                "camF2",
                                camFilterValueListener);
                        break;
                    }
                    case 123 : {
                        AnalyticsUtils.sendEvent("download_frame",
                                "item_name", PreferencesWrapper
                                        .getEventCode(getActivity()) + "_camF3");

                        camFilterDatabaseReference = CamFilter.queryByKey(
                                contentDbRef,
                                "camF3",
                                camFilterValueListener);
                        break;
                    }
                    case 124 : {
                        AnalyticsUtils.sendEvent("download_frame",
                                "item_name", PreferencesWrapper
                                        .getEventCode(getActivity()) + "_camF4");

                        camFilterDatabaseReference = CamFilter.queryByKey(
                                contentDbRef,
                                "camF4",
                                camFilterValueListener);
                        break;
                    }
                }
            }
        }

        // close bottom sheet after selecting an item
        if (dialogFrameSelection != null) {
            dialogFrameSelection.dismiss();
        }
    }

    /**
     * Cancelling the sheet keeps the current frame.
     */
    @Override
    public void onCancelled() {

        // close bottom sheet after cancelling item selection
        if (dialogFrameSelection != null) {
            dialogFrameSelection.dismiss();
        }
    }

    /**
     * Handles the result of the request made in onResume. The preview is set up only when no
     * requested permission was denied; otherwise the activity is closed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        switch (requestCode) {
            case 200 : {

                // The flag starts true, so an empty grantResults array also counts as granted.
                boolean permissionsGranted = true;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED) {
                        permissionsGranted = false;
                        break;
                    }
                }

                if (permissionsGranted) {

                    // initialize camera preview, once per view
                    if (cameraPreview == null) {
                        initPreviewLayout();
                    }

                    // start camera stream into the preview view
                    if (camera == null) {
                        restartPreview();
                    }

                } else {

                    // close activity if there is no provided permissions
                    Activity activity = getActivity();
                    if (activity != null) {

                        Toast.makeText(activity, "This app needs permissions enable to continue", Toast.LENGTH_SHORT).show();

                        activity.finish();
                    }
                }

                break;
            }
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
            }
        }
    }
}
