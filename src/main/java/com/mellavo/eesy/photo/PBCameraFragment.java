/*
 * Runs a camera screen that shows a live preview with a frame image laid over it. It takes a JPEG
 * and hands it, with the cached bytes of the chosen frame's overlay, to CameraSaveTask, then opens
 * PhotoPreviewActivity on the saved file. Frames come from up to five preference slots. Picking
 * one in the sheet dialog swaps the overlay, and when that overlay is not cached, a one-shot
 * database read fetches fresh URLs and writes them back to the same slot. The lifecycle methods,
 * the click handler and the save callbacks share camera, cameraId, isCameraRear and
 * isSafeToTakePhoto, and onResume builds the preview layout before restartPreview opens the
 * camera.
 */
package com.mellavo.eesy.photo;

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
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.CamFilter;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.EngagementUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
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
 * Every button in the layout routes through onClick, and the frame dialog calls back into
 * onFrameSelected and onCancelled.
 */
public class PBCameraFragment extends Fragment implements
		View.OnClickListener, FrameSelectionAdapter.FrameItemListener {

	private static final String TAG = PBCameraFragment.class.getSimpleName();

	private static final String KEY_CAMERA_ID = "key_camera_id";

	private static final String KEY_CAMERA_FRAME = "key_camera_frame";

	/**
	 * Id of the camera that is open or will be opened next; it is restored from saved state and
	 * flipped by the switch button.
	 */
	private int cameraId;
	/**
	 * Null until restartPreview or switchCamera supplies a camera; onResume reopens only while
	 * this is null, and onPause replaces it with whatever stopCamera returns.
	 */
	private Camera camera;
	/**
	 * Cycled by the flash button and written to the hardware only by setFlash, and only on the
	 * rear camera.
	 */
	private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
	private View viewParent;
	private CameraPreview cameraPreview;
	private ImageView frameView;
	private ViewGroup containerCamera;
	private ProgressBar progressBar;
	private ImageButton btnFlash;
	/**
	 * Shutter guard. It is set true by restartPreview, a camera switch or a failed save, and
	 * cleared by onPause and as soon as a capture starts.
	 */
	private boolean isSafeToTakePhoto = false;
	private boolean isCameraRear = false;

	/**
	 * At most five entries, built by loadFrames; the first one is the initial selection.
	 */
	private ArrayList<Frame> framesList;
	private FrameSelectionSheetDialog dialogFrameSelection;
	private Frame currentFrame;

	/**
	 * Held so camFilterValueListener can detach itself after its first result.
	 */
	private DatabaseReference camFilterDatabaseReference;

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);

		// Loaded here, before onCreateView hands the list to the dialog; get(0) needs a frames
		// count of at least one in preferences.
		framesList = loadFrames();
		currentFrame = framesList.get(0);
		// No view exists yet, so the first overlay is requested through the image cache with a
		// null target.
		AppUtils.applyImageCache(getActivity(), currentFrame.portUrl, null,
				R.drawable.download_arrow);
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A fresh start uses the front camera. After recreation, the saved id is restored, and
		// isCameraRear with it.
		if (savedInstanceState == null)
			cameraId = PhotoUtils.getFrontCameraId();
		else {
			cameraId = savedInstanceState.getInt(KEY_CAMERA_ID);
			isCameraRear = cameraId != PhotoUtils.getFrontCameraId();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		viewParent = inflater.inflate(R.layout.container_camera, container,
				false);
		containerCamera = (ViewGroup) viewParent
				.findViewById(R.id.container_screen);
		// Centres the camera container in its parent; the cast requires that parent's params to be
		// LinearLayout params.
		LinearLayout.LayoutParams paramsCamContainer = (LinearLayout.LayoutParams) containerCamera
				.getLayoutParams();
		paramsCamContainer.gravity = Gravity.CENTER;
		containerCamera.setLayoutParams(paramsCamContainer);

		viewParent.findViewById(R.id.change_camera).setOnClickListener(this);
		viewParent.findViewById(R.id.frame_selection).setOnClickListener(this);
		viewParent.findViewById(R.id.ic_close).setOnClickListener(this);
		btnFlash = (ImageButton) viewParent.findViewById(R.id.flash);
		btnFlash.setOnClickListener(this);
		viewParent.findViewById(R.id.capture_image_button).setOnClickListener(
				this);

		// One dialog per view creation, sharing the framesList object until loadFrames replaces
		// that field.
		dialogFrameSelection = new FrameSelectionSheetDialog();
		dialogFrameSelection.setData(framesList);
		dialogFrameSelection.setOnItemListener(this);

		return viewParent;
	}

	@Override
	public void onResume() {
		super.onResume();

		// The activity is asked to finish, yet the permission check below still runs during this
		// resume.
		if (!DeviceUtils.hasCamera(getActivity())) {
			Toast.makeText(getActivity(), "Camera feature not found!",
					Toast.LENGTH_SHORT).show();
			getActivity().finish();
		}

		if (!DeviceUtils.arePermissionsGranted(getActivity(),
				DeviceUtils.CAMERA_STORAGE_PERMISSIONS)) {
			// Request code 200 is the one onRequestPermissionsResult matches; a granted result
			// there repeats the preview setup of the branch below.
			DeviceUtils.requestPermissions(getActivity(),
					DeviceUtils.CAMERA_STORAGE_PERMISSIONS,
					200,
					getString(R.string.error_permission), viewParent);
		} else {
			// The first resume adds the preview, overlay and progress bar to the container, and
			// restartPreview then opens the camera on that preview.
			if (cameraPreview == null)
				initPreviewLayout();
			if (camera == null) {
				restartPreview();
			}
		}
	}

	@Override
	public void onPause() {
		// Cleared first, so a shutter tap during release does nothing.
		isSafeToTakePhoto = false;
		if (cameraPreview != null) {
			// Because onResume reopens only when camera is null, this return value decides whether
			// the next resume calls restartPreview.
			camera = cameraPreview.stopCamera();
		}

		super.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		// onCreate reads this back and derives isCameraRear from it.
		outState.putInt(KEY_CAMERA_ID, cameraId);
		outState.putSerializable(KEY_CAMERA_FRAME, currentFrame);
	}

	@Override
	public void onClick(View view) {
		int viewId = view.getId();
		if (R.id.capture_image_button == viewId) {
			if (isSafeToTakePhoto && camera != null) {
				AnalyticsUtils.sendEvent("capture_photo","item_name",PreferencesWrapper.getEventCode(getActivity()));
				// Cleared before takePicture so further taps are ignored until something sets it
				// true again.
				isSafeToTakePhoto = false;
				progressBar.setVisibility(View.VISIBLE);
				// Only the JPEG callback is supplied; the shutter and raw callbacks are null.
				camera.takePicture(null, null, pictureCallback);
			}
		} else if (R.id.change_camera == viewId) {
			// With a single camera the tap does nothing.
			if (Camera.getNumberOfCameras() > 1) {
				isCameraRear = !isCameraRear;
				if (isCameraRear)
					cameraId = PhotoUtils.getRearCameraId();
				else
					cameraId = PhotoUtils.getFrontCameraId();

				if (cameraPreview != null) {
					// The camera returned by switchCamera replaces the field; setFlash then hides
					// the flash button if the new camera is the front one.
					camera = cameraPreview.switchCamera(cameraId);
					isSafeToTakePhoto = true;
					setFlash();
				}
			}
		} else if (R.id.flash == viewId) {
			// Order is auto to on, on to off, off to auto; from the default off, the first tap
			// selects auto.
			if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_AUTO)) {
				flashMode = Camera.Parameters.FLASH_MODE_ON;
			} else if (flashMode.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_ON)) {
				flashMode = Camera.Parameters.FLASH_MODE_OFF;
			} else if (flashMode
					.equalsIgnoreCase(Camera.Parameters.FLASH_MODE_OFF)) {
				flashMode = Camera.Parameters.FLASH_MODE_AUTO;
			}
			setFlash();
		} else if (R.id.frame_selection == viewId) {
			if (dialogFrameSelection != null) {
				// A second tap on the frame button closes a visible sheet.
				if (dialogFrameSelection.isVisible()) {
					dialogFrameSelection.dismiss();
				} else {
					dialogFrameSelection.show(getFragmentManager(),
							dialogFrameSelection.getTag());
				}
			}

		} else if (R.id.ic_close == viewId) {
			getActivity().finish();
		} else {
			DebugLog.w(TAG, "Option not supported");
		}
	}

	/**
	 * Gets the JPEG bytes from takePicture and builds the save task on them.
	 */
	private Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {

		@Override
		public void onPictureTaken(byte[] image, Camera camera) {
			progressBar.setVisibility(View.VISIBLE);
			// The photo's orientation comes from the camera id, with 0 as the second argument.
			int orientation = PhotoUtils.getPhotoOrientation(cameraId, 0);

			String portUrl = currentFrame.portUrl;
			// The overlay bytes are looked up in MainApp's cache under a filename derived from the
			// frame's portrait URL with a .jpg extension; portImage may be null, which the log
			// below reports as NULL.
			String filename = FormatUtility.getFilenameFromUrl(portUrl,
					".jpg");
			final MainApp mainApp = (MainApp) getActivity().getApplication();
			byte[] portImage = mainApp.getCachedByte(false, filename);

			DebugLog.w(getActivity(),
					"onPictureTaken currentFrame.portUrl:"
							+ currentFrame.portUrl
							+ "|filename:"
							+ (FormatUtility.isValidTrim(filename) ? filename
									: "NULL") + "|portImageData:"
							+ (portImage != null ? portImage.length : "NULL")
							+ "***");

			// The task gets the orientation, whether the rear camera took the shot, and the
			// overlay bytes; the photo goes in as its single execute argument.
			CameraSaveTask saverTask = new CameraSaveTask(orientation,
					isCameraRear, portImage, new PhotoReadyCallback() {
						@Override
						public void onSaveFailed() {
							// The application context lets the toast show even after the fragment
							// has detached.
							Toast.makeText(mainApp, "Image not created",
									Toast.LENGTH_LONG).show();
							progressBar.setVisibility(View.GONE);
							isSafeToTakePhoto = true;

							// A failed save leaves the shutter usable again. The picture stopped
							// the preview, so it is reopened if this fragment is resumed; after
							// onPause released it, onResume reopens it.
							if (isResumed()) {
								restartPreview();
							}
						}

						@Override
						public void onSaveCompleted(File imageFile) {
							Toast.makeText(mainApp, "Image saved",
									Toast.LENGTH_LONG).show();
							// The gallery broadcast uses the application context and runs even
							// when the fragment is no longer added.
							PhotoUtils.sendGalleryBroadcast(mainApp,
									imageFile);

							// getActivity is null once detached, so the progress bar, preview
							// launch and count post run only while added.
							if (isAdded()) {
								progressBar.setVisibility(View.GONE);
								// Stays false, so the shutter remains blocked while the preview
								// activity is shown.
								isSafeToTakePhoto = false;

								Intent intentPreview = new Intent(
										getActivity(),
										PhotoPreviewActivity.class);
								intentPreview.putExtra("com.mellavo.eesylib.EXTRA_FILEPATH",
										imageFile.getAbsolutePath());
								startActivity(intentPreview);

								// The host is cast to PBCameraActivity, so this fragment must live
								// in that activity; the frame id is passed twice.
								EngagementUtils.postCountApi(
										(PBCameraActivity) getActivity(),
										null,
										"camfilter",
										"",
										currentFrame.id, currentFrame.id);
							}
						}
					});
			// The serial executor runs save tasks one at a time, in submission order.
			saverTask.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR,
					new byte[][] { image });
		}
	};

	/**
	 * Each call assigns a new list to framesList as well as returning it. Slot n (0 to 4) becomes
	 * a frame "camFn" with tag 120 + n, added only when framesCount exceeds n. For example, a
	 * count of 3 gives camF0 to camF2 with tags 120 to 122, a count of 0 or less gives an empty
	 * list, and counts above 5 still give five frames.
	 */
	private ArrayList<Frame> loadFrames() {
		framesList = new ArrayList<Frame>();

		int framesCount = PreferencesWrapper.getFramesCount(getActivity());

		DebugLog.w(TAG, "loadFrames framesCount:" + framesCount + "***");

		if (framesCount > 0) {
			String f0PortUrl = PreferencesWrapper.getPortUrlF0(getActivity());

			DebugLog.w(TAG,
					"loadFrames f0PortUrl:"
							+ (FormatUtility.isValidTrim(f0PortUrl) ? f0PortUrl
									: "NULL") + "***");

			String f0ThumbUrl = PreferencesWrapper
					.getThumbUrlF0(getActivity());

			DebugLog.w(TAG,
					"loadFrames f0ThumbUrl:"
							+ (FormatUtility.isValidTrim(f0ThumbUrl) ? f0ThumbUrl
									: "NULL") + "***");

			framesList.add(new Frame("camF0", f0PortUrl,
					f0ThumbUrl, 120));
		}

		if (framesCount > 1) {
			String f1PortUrl = PreferencesWrapper.getPortUrlF1(getActivity());

			DebugLog.w(TAG,
					"loadFrames f1PortUrl:"
							+ (FormatUtility.isValidTrim(f1PortUrl) ? f1PortUrl
									: "NULL") + "***");

			String f1ThumbUrl = PreferencesWrapper
					.getThumbUrlF1(getActivity());

			DebugLog.w(TAG,
					"loadFrames f1ThumbUrl:"
							+ (FormatUtility.isValidTrim(f1ThumbUrl) ? f1ThumbUrl
									: "NULL") + "***");

			framesList.add(new Frame("camF1", f1PortUrl,
					f1ThumbUrl, 121));
		}

		if (framesCount > 2) {
			String f2PortUrl = PreferencesWrapper.getPortUrlF2(getActivity());

			DebugLog.w(TAG,
					"loadFrames f2PortUrl:"
							+ (FormatUtility.isValidTrim(f2PortUrl) ? f2PortUrl
									: "NULL") + "***");

			String f2ThumbUrl = PreferencesWrapper
					.getThumbUrlF2(getActivity());

			DebugLog.w(TAG,
					"loadFrames f2ThumbUrl:"
							+ (FormatUtility.isValidTrim(f2ThumbUrl) ? f2ThumbUrl
									: "NULL") + "***");

			framesList.add(new Frame("camF2", f2PortUrl,
					f2ThumbUrl, 122));
		}

		if (framesCount > 3) {
			String f3PortUrl = PreferencesWrapper.getPortUrlF3(getActivity());

			DebugLog.w(TAG,
					"loadFrames f3PortUrl:"
							+ (FormatUtility.isValidTrim(f3PortUrl) ? f3PortUrl
									: "NULL") + "***");

			String f3ThumbUrl = PreferencesWrapper
					.getThumbUrlF3(getActivity());

			DebugLog.w(TAG,
					"loadFrames f3ThumbUrl:"
							+ (FormatUtility.isValidTrim(f3ThumbUrl) ? f3ThumbUrl
									: "NULL") + "***");

			framesList.add(new Frame("camF3", f3PortUrl,
					f3ThumbUrl, 123));
		}

		if (framesCount > 4) {
			String f4PortUrl = PreferencesWrapper.getPortUrlF4(getActivity());

			DebugLog.w(TAG,
					"loadFrames f4PortUrl:"
							+ (FormatUtility.isValidTrim(f4PortUrl) ? f4PortUrl
									: "NULL") + "***");

			String f4ThumbUrl = PreferencesWrapper
					.getThumbUrlF4(getActivity());

			DebugLog.w(TAG,
					"loadFrames f4ThumbUrl:"
							+ (FormatUtility.isValidTrim(f4ThumbUrl) ? f4ThumbUrl
									: "NULL") + "***");

			framesList.add(new Frame("camF4", f4PortUrl,
					f4ThumbUrl, 124));
		}
		return framesList;
	}

	/**
	 * Needs containerCamera from onCreateView; onResume and the permission result call it only
	 * while cameraPreview is null.
	 */
	private void initPreviewLayout() {
		DebugLog.w(TAG, "initPreviewLayout");

		cameraPreview = new CameraPreview(getActivity());
		// Children are added preview, overlay, then progress bar, so each is drawn over the one
		// before.
		containerCamera.addView(cameraPreview);

		frameView = new ImageView(getActivity());
		containerCamera.addView(frameView);

		ViewGroup.LayoutParams params = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		frameView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		frameView.setAdjustViewBounds(true);
		cameraPreview.setLayoutParams(params);
		frameView.setLayoutParams(params);

		// The overlay loads on the first global layout, once frameView has a size; the listener
		// removes itself so this runs only once.
		frameView.getViewTreeObserver().addOnGlobalLayoutListener(
				new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {
						frameView.getViewTreeObserver()
								.removeOnGlobalLayoutListener(this);

						// currentFrame is read at layout time, so a frame picked before the first
						// layout is the one shown.
						AppUtils.applyImageCache(getActivity(),
								currentFrame.portUrl, frameView,
								R.drawable.download_arrow);

					}

				});

		progressBar = new ProgressBar(getActivity(), null, R.style.ProgressBar);
		// Hidden until a capture starts.
		progressBar.setVisibility(View.GONE);
		containerCamera.addView(progressBar);
	}

	/**
	 * flashMode is applied only when the open camera lists it as supported and the rear camera is
	 * active; otherwise the button is hidden. With no camera open, the button is left as it was.
	 */
	private void setFlash() {
		if (camera == null)
			return;

		Camera.Parameters params = camera.getParameters();
		List<String> flashModes = params.getSupportedFlashModes();
		if (flashModes != null && flashModes.contains(flashMode)
				&& isCameraRear) {
			params.setFlashMode(flashMode);
			camera.setParameters(params);
			btnFlash.setVisibility(View.VISIBLE);
			setFlashIcon();
		} else {
			btnFlash.setVisibility(View.GONE);
		}
	}

	/**
	 * A mode other than these three leaves the current icon in place.
	 */
	private void setFlashIcon() {
		String mode = flashMode;
		if (Camera.Parameters.FLASH_MODE_AUTO.equalsIgnoreCase(mode)) {
			btnFlash.setImageResource(R.drawable.ic_camera_flash_auto);
		} else if (Camera.Parameters.FLASH_MODE_ON.equalsIgnoreCase(mode)) {
			btnFlash.setImageResource(R.drawable.ic_camera_flash_on);
		} else if (Camera.Parameters.FLASH_MODE_OFF.equalsIgnoreCase(mode)) {
			btnFlash.setImageResource(R.drawable.ic_camera_flash_off);
		}
	}

	/**
	 * Does nothing before initPreviewLayout. Any open camera is stopped first so cameraId can be
	 * opened, then the preview starts, the shutter is enabled and the flash mode is reapplied to
	 * the new camera.
	 */
	private void restartPreview() {
		if (cameraPreview == null)
			return;
		cameraPreview.stopCamera();
		this.camera = cameraPreview.getCamera(cameraId);
		cameraPreview.startCameraPreview();
		isSafeToTakePhoto = true;
		setFlash();
	}

	@Override
	public void onFrameSelected(Frame frame) {
		DebugLog.w(this, "onFrameSelected frame:"
				+ (frame != null ? frame.portUrl : "NULL") + "***");

		currentFrame = frame;
		AnalyticsUtils.sendEvent("change_photo_frame","item_name",PreferencesWrapper.getEventCode(getActivity()) + "_" + currentFrame.tag);
		if (frameView != null) {
			// Cleared first so the previous overlay is not left showing while the new one loads or
			// is fetched.
			frameView.setImageDrawable(null);
			boolean success = AppUtils.imageCached(getActivity(),
					currentFrame.portUrl, frameView);

			DebugLog.w(this, "onFrameSelected success:" + success + "***");

			if (!success) {
				// Each read is stored in camFilterDatabaseReference so the listener can remove
				// itself from it.
				DatabaseReference db = MainApp.getContentDatabaseReference();

					switch (currentFrame.tag) {
					case 120:
						AnalyticsUtils.sendEvent("download_frame","item_name",PreferencesWrapper.getEventCode(getActivity()) + "_camF0");
						camFilterDatabaseReference = CamFilter.queryByKey(db,
								"camF0",
								camFilterValueListener);
						break;
					case 121:
						AnalyticsUtils.sendEvent("download_frame","item_name",PreferencesWrapper.getEventCode(getActivity()) + "_camF1");
						camFilterDatabaseReference = CamFilter.queryByKey(db,
								"camF1",
								camFilterValueListener);
						break;
					case 122:
						AnalyticsUtils.sendEvent("download_frame","item_name",PreferencesWrapper.getEventCode(getActivity()) + "_camF2");
						camFilterDatabaseReference = CamFilter.queryByKey(db,
								"camF2",
								camFilterValueListener);
						break;
					case 123:
						AnalyticsUtils.sendEvent("download_frame","item_name",PreferencesWrapper.getEventCode(getActivity()) + "_camF3");
						camFilterDatabaseReference = CamFilter.queryByKey(db,
								"camF3",
								camFilterValueListener);
						break;
					case 124:
						AnalyticsUtils.sendEvent("download_frame","item_name",PreferencesWrapper.getEventCode(getActivity()) + "_camF4");
						camFilterDatabaseReference = CamFilter.queryByKey(db,
								"camF4",
								camFilterValueListener);
						break;
					}
			}
		}

		// The sheet closes after every selection, cached or not.
		if (dialogFrameSelection != null) {
			dialogFrameSelection.dismiss();
		}
	}

	@Override
	public void onCancelled() {
		if (dialogFrameSelection != null) {
			dialogFrameSelection.dismiss();
		}
	}

	/**
	 * Handles the record read for a frame: it reloads that frame's overlay and thumbnail from the
	 * fetched URLs and saves them to that frame's preference slot.
	 */
	private ValueEventListener camFilterValueListener = new ValueEventListener() {

		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(getActivity(),
					"onDataChange cameraFilter dataSnapshot:"
							+ (dataSnapshot != null ? dataSnapshot.toString()
									: "NULL") + "***");

			if (dataSnapshot.exists()) {
				CamFilter filter = CamFilter.parse(dataSnapshot);
				// The key "camF0" to "camF4" names the frame (tag 120 to 124) this record was read
				// for; the user may have picked another frame since.
				final int frameTag = 120 + Integer.parseInt(dataSnapshot.getKey().substring(4));
				if (filter != null) {
					String portUrl = filter.port;
					String thumbUrl = filter.thumb;
					// The fetched overlay is drawn into frameView even if another frame has been
					// picked since.
					AppUtils.applyImageCache(getActivity(), portUrl,
							frameView, new AppUtils.ApplyImageListener() {

								@Override
								public void onImageCacheApplied(Context context,
										String url, boolean success) {
									DebugLog.w(getActivity(),
											"onImageCacheApplied success:"
													+ success
													+ "|currentFrameTag:"
													+ currentFrame.tag
													+ "|portUrl:"
													+ (url != null ? url
															: "NULL") + "***");

									// currentFrame may have changed since the lookup started; the
									// fetched URL is stored under the slot of the frame it was read for.
									if (success && currentFrame != null) {
										if (currentFrame.tag == frameTag) currentFrame.portUrl = url;
										
										// The slot is written for the frame that was read,
										// whatever the current selection, so a later loadFrames
										// returns the new URL.
										switch (frameTag) {
										case 120:
											PreferencesWrapper.setPortUrlF0(
													context, url);
											break;
										case 121:
											PreferencesWrapper.setPortUrlF1(
													context, url);
											break;
										case 122:
											PreferencesWrapper.setPortUrlF2(
													context, url);
											break;
										case 123:
											PreferencesWrapper.setPortUrlF3(
													context, url);
											break;
										case 124:
											PreferencesWrapper.setPortUrlF4(
													context, url);
											break;
										default:
											break;
										}

									}
								}

								@Override
								public void onImageCacheFileSaved(
										Context context, String url,
										boolean success) {
								}
							});

					// The thumbnail is only cached, with no view to fill; its callback stores the
					// URL and refreshes the dialog.
					AppUtils.applyImageCache(getActivity(), thumbUrl,
							null, new AppUtils.ApplyImageListener() {

								@Override
								public void onImageCacheApplied(Context context,
										String url, boolean success) {
									DebugLog.w(getActivity(),
											"onImageCacheApplied success:"
													+ success
													+ "|currentFrameTag:"
													+ currentFrame.tag
													+ "|thumbUrl:"
													+ (url != null ? url
															: "NULL") + "***");

									if (success && currentFrame != null) {
										if (currentFrame.tag == frameTag) currentFrame.thumbUrl = url;
										
										switch (frameTag) {
										case 120:
											PreferencesWrapper.setThumbUrlF0(
													context, url);
											break;
										case 121:
											PreferencesWrapper.setThumbUrlF1(
													context, url);
											break;
										case 122:
											PreferencesWrapper.setThumbUrlF2(
													context, url);
											break;
										case 123:
											PreferencesWrapper.setThumbUrlF3(
													context, url);
											break;
										case 124:
											PreferencesWrapper.setThumbUrlF4(
													context, url);
											break;
										default:
											break;
										}

									}
									
									// Runs whether or not the thumbnail load succeeded; loadFrames
									// also replaces framesList, and the dialog then holds the new
									// list.
									dialogFrameSelection
											.setData(loadFrames());
									
								}

								@Override
								public void onImageCacheFileSaved(
										Context context, String url,
										boolean success) {
								}
							});
				}
			}

			// Detached straight after the image loads are started, without waiting for them, and
			// whether or not the record existed, so later changes to the record are not delivered.
			if (camFilterDatabaseReference != null) {
				camFilterDatabaseReference
						.removeEventListener(camFilterValueListener);
			}
		}

		// A failed read does nothing here, and the overlay stays cleared.
		@Override
		public void onCancelled(DatabaseError databaseError) {
		}
	};

	@Override
	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		// 200 is the code that onResume passes to requestPermissions.
		if (requestCode == 200) {
			boolean havePermission = true;
			// One denied result fails the whole request; an empty results array leaves
			// havePermission true.
			for (int grantResult : grantResults) {
				if (grantResult != PackageManager.PERMISSION_GRANTED) {
					havePermission = false;
					break;
				}
			}

			if (!havePermission) {
				Activity activity = getActivity();
				if (activity != null) {
					Toast.makeText(activity,
							"This app needs permissions enable to continue",
							Toast.LENGTH_SHORT).show();
					activity.finish();
				}
			} else {
				// Same setup as onResume's granted branch, so the preview starts without waiting
				// for another resume.
				if (cameraPreview == null)
					initPreviewLayout();
				if (camera == null) {
					restartPreview();
				}
			}
		} else {
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}
}
