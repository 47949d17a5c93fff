/*
 * Hosts a bottom-navigation home screen that swaps tab fragments into one container and opens a
 * camera activity for the camera tab. When online, onCreate first reads a color record from the
 * content database, stores it and recolors the window bars and toolbar, then builds the UI.
 * Offline or on cancel, it builds the UI straight away. On resume it listens to the user record.
 * Each user snapshot updates the local user, then starts a one-shot last-update check for
 * "features". That check either reapplies cached feature JSON or fetches features, and
 * saveInfoFeatures writes each feature's billing, status and title into preferences. Between
 * onStart and onStop it also listens to a camera-filter record and caches its two image URLs.
 */
package com.mellavo.eesy.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.MenuItem;

import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.android.gms.tasks.OnCanceledListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.messaging.FirebaseMessaging;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.mellavo.eesy.R;
import com.mellavo.eesy.agenda.ScheduleFragment;
import com.mellavo.eesy.data.model.CamFilter;
import com.mellavo.eesy.data.model.Colors;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.Feature;
import com.mellavo.eesy.data.model.LastUpdate;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.feedback.PollFragment;
import com.mellavo.eesy.info.InformationFragment;
import com.mellavo.eesy.map.VenueMapFragment;
import com.mellavo.eesy.photo.PBCameraActivity;
import com.mellavo.eesy.profile.ProfileFragment;
import com.mellavo.eesy.ui.FirebaseActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * contentDatabaseReference, userRealm and authUtils are not declared here and come from
 * FirebaseActivity. Each database listener below is detached through the reference returned when
 * it was attached, so those references must stay in their fields.
 */
public class MainActivity extends FirebaseActivity implements
		BottomNavigationView.OnNavigationItemSelectedListener {
	private DatabaseReference userDatabaseReference, featuresDatabaseReference, colorsDatabaseReference,
			camFilterDatabaseReference;
	/**
	 * Set only by onNavigationItemSelected. The ScheduleFragment that buildUI shows first is never
	 * stored here, so this stays null until a tab is tapped, and onResume's schedule check sees
	 * null as "not schedule".
	 */
	private Fragment selectedFragment = null;
	/**
	 * Id of the tab currently shown. onNavigationItemSelected compares against it to avoid
	 * replacing a fragment with the same tab.
	 */
	private int currentMenuId;
	private BottomNavigationViewEx bottomNavigationView;
	private DatabaseReference luFeaturesDatabaseReference;

	/**
	 * Attached in onStart and detached in onStop, so it reacts to every change of the "camF0"
	 * record while the screen is started.
	 */
	private ValueEventListener camFilterValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(MainActivity.this, "onDataChange cameraFilter dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
					"|dataSnapshotExists:" + (dataSnapshot != null ? Boolean.valueOf(dataSnapshot.exists()) : "NULL") + "***");

			if (dataSnapshot.exists()) {
				CamFilter camFilter = CamFilter.parse(dataSnapshot);

				if (camFilter != null) {

					String f0PortUrl = camFilter.port;
					String f0ThumbUrl = camFilter.thumb;

					// A URL is written to preferences only when onImageCacheApplied reports
					// success. A failed download leaves the previously stored URL in place. The
					// file-saved callback is ignored.
					AppUtils.applyImageCache(MainActivity.this, f0PortUrl, null, new AppUtils.ApplyImageListener() {
						@Override
						public void onImageCacheFileSaved(Context context, String keyPath, boolean status) {
						}

						@Override
						public void onImageCacheApplied(Context context, String imageUrl, boolean status) {
							if (status) {
								PreferencesWrapper.setPortUrlF0(context, imageUrl);
							}
						}
					});

					AppUtils.applyImageCache(MainActivity.this, f0ThumbUrl, null, new AppUtils.ApplyImageListener() {
						@Override
						public void onImageCacheFileSaved(Context context, String keyPath, boolean status) {
						}

						@Override
						public void onImageCacheApplied(Context context, String imageUrl, boolean status) {
							if (status) {
								PreferencesWrapper.setThumbUrlF0(context, imageUrl);
							}
						}
					});
				}
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {

		}

	};

	/**
	 * A one-shot read of the features last-update record. It decides whether the cached feature
	 * JSON can be reused or a fresh fetch is needed.
	 */
	private ValueEventListener luFeaturesValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {

			DebugLog.w(MainActivity.this, "onDataChange lastUpdate Feature:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
					"|dataSnapshotExists:" + (dataSnapshot != null ? Boolean.valueOf(dataSnapshot.exists()) : "NULL") + "***");

			try {
				if (dataSnapshot.exists()) {

					LastUpdate feature = LastUpdate.parse(dataSnapshot);
					// When compareLastUpdateFeatures returns true for the record's timestamp,
					// features are fetched again. Otherwise the JSON cached by
					// featuresValueListener is applied without a network read.
					if(PreferencesWrapper.compareLastUpdateFeatures(MainActivity.this,feature.updateTimestamp)){
						fetchFeatures();
					}else{
						String contentInfoFeatures = PreferencesWrapper.getContentInfoFeatures(MainActivity.this);
						// A missing or invalid cached string falls back to fetchFeatures. So do a
						// failed apply and a missing last-update record, so the fetch path is
						// taken whenever reuse is not possible.
						if (JSONObjectWrapper.isValid(contentInfoFeatures)) {
							JSONObjectWrapper jsonObjectWrapper =  new JSONObjectWrapper(contentInfoFeatures);
							boolean status = saveInfoFeatures(jsonObjectWrapper);
							if(!status){
								fetchFeatures();
							}
						} else {
							fetchFeatures();
						}
					}
				} else {
					fetchFeatures();
				}
			} catch (JSONException exception) {
				PrintException.print(MainActivity.this, exception);
			}


			// The listener removes itself after its first answer, success or cancel. This turns a
			// continuous listener into a single read, and each user snapshot starts exactly one
			// such read.
			if (luFeaturesDatabaseReference != null) {
				luFeaturesDatabaseReference.removeEventListener(luFeaturesValueListener);
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {

			DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");

			if (luFeaturesDatabaseReference != null) {
				luFeaturesDatabaseReference.removeEventListener(luFeaturesValueListener);
			}
		}
	};

	/**
	 * Keeps the returned reference so featuresValueListener can detach itself after its first
	 * answer.
	 */
	private void fetchFeatures(){
		featuresDatabaseReference = Feature.queryInfoSettings(contentDatabaseReference, featuresValueListener);
	}
	/**
	 * One-shot read of the feature settings. The JSON is cached only after saveInfoFeatures
	 * succeeds, so the last-update path reuses only content that has already been applied once.
	 */
	private ValueEventListener featuresValueListener = new ValueEventListener() {

		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {

			DebugLog.w(MainActivity.this, "onDataChange features dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
					"|dataSnapshotExists:" + (dataSnapshot != null ? Boolean.valueOf(dataSnapshot.exists()) : "NULL") + "***");

			try {
				if (dataSnapshot.exists()) {
					JSONObject value = EESYJsonParser.toJsonObject(dataSnapshot);
					JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(value);

					boolean status = saveInfoFeatures(jsonObjectWrapper);

					if (status) {
						// This string is what luFeaturesValueListener reloads when the last-update
						// comparison says no fetch is needed.
						PreferencesWrapper.setContentInfoFeatures(MainActivity.this, jsonObjectWrapper.toString());
					}
				}
			} catch (JSONException exception) {
				PrintException.print(MainActivity.this, exception);
			}


			if (featuresDatabaseReference != null) {
				featuresDatabaseReference.removeEventListener(featuresValueListener);
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {

			DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");

			if (featuresDatabaseReference != null) {
				featuresDatabaseReference.removeEventListener(featuresValueListener);
			}
		}
	};


	/**
	 * Handles thirteen keys, from "expert" to "engagement". For each key present, it writes the
	 * parsed billing, status and title under that feature's preference keys. For each key absent,
	 * it only sets the status to false and leaves billing and title as before. For example,
	 * {"partner":{...}} updates the partner entries and disables the other twelve. A null wrapper
	 * disables all thirteen and returns false; any non-null wrapper returns true.
	 */
	private boolean saveInfoFeatures(JSONObjectWrapper jsonObjectWrapper) {

		DebugLog.w(MainActivity.this, "saveInfoFeatures jsonObjectWrapper:" +
				(jsonObjectWrapper != null ? jsonObjectWrapper.toString() : "NULL") + "***");

		boolean status = true;

		if (jsonObjectWrapper == null) {
			status = false;
		}

		// status is tested first so that a null wrapper short-circuits before has() is called on
		// it. Every block below relies on this order.
		if (status && jsonObjectWrapper.has("expert")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("expert", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_experts", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_experts", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_experts_title", feature.title);

		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_experts", false);
		}

		if (status && jsonObjectWrapper.has("partner")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("partner", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_partners", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_partners", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_partners_title", feature.title);

		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_partners", false);
		}


		if (status && jsonObjectWrapper.has("exhibitor")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("exhibitor", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_exhibitors", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_exhibitors", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_exhibitors_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_exhibitors", false);
		}

		if (status && jsonObjectWrapper.has("awardees")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("awardees", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_awardees", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_awardees", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_awardess_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_awardees", false);
		}


		if (status && jsonObjectWrapper.has("aboutEvent")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("aboutEvent", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_about_event", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_about_event", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_about_event_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_about_event", false);
		}

		if (status && jsonObjectWrapper.has("aboutGanapp")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("aboutGanapp", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_about_ganapp", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_about_ganapp", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_about_ganapp_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_about_ganapp", false);
		}

		if (status && jsonObjectWrapper.has("aboutMellavo")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("aboutMellavo", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_about_mellavo", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_about_mellavo", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_about_mellavo_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_about_mellavo", false);
		}

		if (status && jsonObjectWrapper.has("eventFeedback")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("eventFeedback", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_event_feedback", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_event_feedback", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_event_feedback_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_event_feedback", false);
		}

		if (status && jsonObjectWrapper.has("privacyPolicy")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("privacyPolicy", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_privacy_policy", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_privacy_policy", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_privacy_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_privacy_policy", false);
		}

		if (status && jsonObjectWrapper.has("termsOfUse")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("termsOfUse", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_terms_of_use", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_terms_of_use", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_terms_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_terms_of_use", false);
		}

		if (status && jsonObjectWrapper.has("survey")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("survey", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_survey", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_survey", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_survey_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_survey", false);
		}

		// Reads the local user record that userValueListener keeps current. Only its organizer
		// flag is used, to gate the questions feature.
		User user = userRealm.where(User.class).findFirst();

		// Questions are only enabled for organizers
		if (status && jsonObjectWrapper.has("question") && (user.isOrganizer())) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("question", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_questions", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_questions", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_questions_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_questions", false);
		}

		if (status && jsonObjectWrapper.has("engagement")) {

			Feature feature = Feature.parseFeature(
					MainActivity.this, jsonObjectWrapper.get("engagement", new JSONObjectWrapper()));

			PreferencesWrapper.setInfoBilling(MainActivity.this,
					"info_billing_engagement", feature.billing);
			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_engagement", feature.status);
			PreferencesWrapper.setInfoLabel(MainActivity.this,
					"info_engagement_title", feature.title);
		} else {

			PreferencesWrapper.setInfoStatus(MainActivity.this,
					"enable_info_engagement", false);
		}

		// Callers use false to fall back to fetchFeatures and to skip caching the JSON.
		return status;
	}

	/**
	 * Attached in onResume and detached in onPause. Each snapshot refreshes the local user and
	 * then starts a new features last-update check.
	 */
	private ValueEventListener userValueListener = new ValueEventListener() {

		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(MainActivity.this, "onDataChange user dataSnapshot:" +
					(dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

			if (dataSnapshot.exists()) {
				AppUtils.updateProfile(MainActivity.this, userRealm, dataSnapshot);
			} else {
				// No remote profile exists, so the local user is seeded from the signed-in
				// account's display name, email and uid, with the other fields left null.
				FirebaseUser firebaseUser = authUtils.getCurrentUser();

				User.updateUserLocal(MainActivity.this, userRealm, firebaseUser.getDisplayName(),
						null, firebaseUser.getEmail(), null, null, null, firebaseUser.getUid(), null);
			}

			// Started only after the local user is written, because saveInfoFeatures reads that
			// user to decide whether questions are enabled.
			luFeaturesDatabaseReference = LastUpdate.query(contentDatabaseReference
					, luFeaturesValueListener
					, "features");


		}

		@Override
		public void onCancelled(DatabaseError databaseError) {
			DebugLog.w(MainActivity.this, "onCancelled databaseError:" +
					(databaseError != null ? databaseError.getDetails() : "NULL") + "***");
		}
	};

	@Override
	public boolean listenToEvent() {
		return true;
	}

	@Override
	public void eventOutput(Event event) {
		DebugLog.w(MainActivity.this, "eventOutput event:" +
				(event != null ? event.getJSONObject() : "NULL") + "***");

		if (event != null) {

			PreferencesWrapper.setFramesCount(MainActivity.this, event.framesCount);

			// The shown tab is looked up, as the first schedule tab is never stored in
			// selectedFragment.
			Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_container);
			if (shownFragment != null) {
				if (shownFragment instanceof ScheduleFragment) {
					ScheduleFragment scheduleFragment = (ScheduleFragment) shownFragment;
					if (scheduleFragment.dayFragment != null) {
						if (scheduleFragment.dayFragment instanceof PollFragment) {
							// onStart is called directly so the poll repeats its start-up work for
							// the new event without being recreated.
							scheduleFragment.dayFragment.onStart();
						}
					}
				}
			}


			// Subscribes only when isValidTrim accepts the topic. The four task listeners below
			// only log the outcome.
			if (FormatUtility.isValidTrim(event.notifTopic)) {

				Task<Void> voidTask = FirebaseMessaging.getInstance().subscribeToTopic(event.notifTopic);

				voidTask.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(@NonNull Task<Void> task) {
						DebugLog.w(MainActivity.this, "subscribeToTopic onComplete");
					}
				});

				voidTask.addOnSuccessListener(new OnSuccessListener<Void>() {
					@Override
					public void onSuccess(Void aVoid) {
						DebugLog.w(MainActivity.this, "subscribeToTopic onSuccess");
					}
				});

				voidTask.addOnFailureListener(new OnFailureListener() {
					@Override
					public void onFailure(@NonNull Exception e) {
						DebugLog.w(MainActivity.this, "subscribeToTopic onFailure");
					}
				});

				voidTask.addOnCanceledListener(new OnCanceledListener() {
					@Override
					public void onCanceled() {
						DebugLog.w(MainActivity.this, "subscribeToTopic onCanceled");
					}
				});

				// The subscription runs asynchronously, so this log line can appear before any of
				// the task callbacks above.
				DebugLog.w(MainActivity.this, "subscribeToTopic notifTopic:" +
						event.notifTopic + "***");

			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (HardwareUtility.isInternetAvailable(this)) {

			colorsDatabaseReference = Colors.query(contentDatabaseReference, new ValueEventListener() {
				@Override
				public void onDataChange(DataSnapshot dataSnapshot) {

					DebugLog.w(MainActivity.this,
							"onDataChange colors dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");

					if (dataSnapshot.exists()) {
						Colors colorsInstance = dataSnapshot.getValue(Colors.class);
						DebugLog.w(MainActivity.this, "onDataChange colorsInstance" +
								" primaryColor:" + (colorsInstance != null && colorsInstance.primaryColor != null ? colorsInstance.primaryColor : "NULL") +
								"|secondaryColor:" + (colorsInstance != null && colorsInstance.secondaryColor != null ? colorsInstance.secondaryColor : "NULL") +
								"|onGoingColor:" + (colorsInstance != null && colorsInstance.onGoingColor != null ? colorsInstance.onGoingColor : "NULL") +
								"|headerTitleColor:" + (colorsInstance != null && colorsInstance.headerTitleColor != null ? colorsInstance.headerTitleColor : "NULL") +
								"|headerLabelColor:" + (colorsInstance != null && colorsInstance.headerLabelColor != null ? colorsInstance.headerLabelColor : "NULL") + "***");

						// Window and toolbar colors change only when setColors reports that it
						// stored the record.
						boolean status = PreferencesWrapper.setColors(MainActivity.this, colorsInstance);

						if (status) {
							// setStatusBarColor and setNavigationBarColor exist only from API 21,
							// so older devices keep their default bars.
							if (Build.VERSION.SDK_INT >= 21) {
								getWindow().setStatusBarColor(getResources().getColor(R.color.secondaryColor));
								getWindow().setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
							}
							setToolbarColor(getResources().getColor(R.color.primaryColor));
						}

					}

					// Removing the listener after the first answer makes this a single read of the
					// colors.
					if (colorsDatabaseReference != null) {
						colorsDatabaseReference.removeEventListener(this);
					}

					buildUI();
				}

				@Override
				public void onCancelled(DatabaseError databaseError) {
					buildUI();


				}
			});

		} else {
			buildUI();
		}
	}

	private void buildUI() {

		// permitAll turns off every StrictMode thread check for the main thread from this point
		// on.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}

		setContentView(R.layout.main);

		setupActionBar(true, getString(R.string.navigation_schedule));

		bottomNavigationView = findViewById(R.id.navigation);

		bottomNavigationView.enableAnimation(true);
		bottomNavigationView.enableShiftingMode(false);
		bottomNavigationView.enableItemShiftingMode(false);
		bottomNavigationView.setOnNavigationItemSelectedListener(this);

		// Create object of ColorStateList:
		int[][] states = new int[][]{
				new int[]{android.R.attr.state_selected}, // selected
				new int[]{android.R.attr.state_checked}, // checked
				new int[]{}  // default
		};

		// Colors are matched to the states above by position, so both arrays must keep the same
		// order and length.
		int[] colors = new int[]{
				getResources().getColor(R.color.primaryColor),
				getResources().getColor(R.color.primaryColor),
				getResources().getColor(R.color.navigation_default)
		};

		ColorStateList colorStateList = new ColorStateList(states, colors);
		// Set TextColor
		bottomNavigationView.setItemTextColor(colorStateList);
		// Set Icon Color:
		bottomNavigationView.setItemIconTintList(colorStateList);

		// The schedule tab is shown first. It is recorded here as the current tab, but
		// selectedFragment stays null.
		currentMenuId = R.id.main_sched;

		FragmentTransaction fragmentTransaction = getSupportFragmentManager()
				.beginTransaction();
		fragmentTransaction.replace(R.id.navigation_container, new ScheduleFragment());
		fragmentTransaction.commit();

		bottomNavigationView.setCurrentItem(0);

	}

	@Override
	public void onStart() {
		super.onStart();

		// Listens to the "camF0" child; onStop removes this listener.
		camFilterDatabaseReference = CamFilter.queryByKey(contentDatabaseReference
				, "camF0"
				, camFilterValueListener);

	}

	@Override
	public void onResume() {
		super.onResume();

		// Both ids fall back to the schedule tab when nothing has been stored yet. This local
		// currentMenuId shadows the field.
		int currentMenuId = PreferencesWrapper.getCurrentMenuId(this, R.id.main_sched);
		int prevMenuId = PreferencesWrapper.getPrevMenuId(this, R.id.main_sched);
		// Returning from the camera screen: restore the previously selected tab
		if (currentMenuId == R.id.main_camera) {
			if (bottomNavigationView != null) {
				bottomNavigationView.getMenu().findItem(R.id.main_camera).setChecked(false);
				android.view.MenuItem menuItem = bottomNavigationView.getMenu().findItem(prevMenuId);
				if (menuItem != null) {
					menuItem.setChecked(true);
					// setSelectedItemId calls onNavigationItemSelected, which shows the earlier
					// tab again. For example, going schedule to camera stores prev=main_sched and
					// current=main_camera. On return, main_sched is selected, and because the
					// field still holds main_camera the ScheduleFragment replacement is committed.
					bottomNavigationView.setSelectedItemId(prevMenuId);
				}

			}
		}

		FirebaseUser firebaseUser = authUtils.getCurrentUser();

		DebugLog.w(MainActivity.this, "onResume firebaseUserNotNull:" +
				(firebaseUser != null ? "Okay" : "NULL") + "***");

		if (firebaseUser == null) {
			// The user listener below is still attached after logout is started.
			AppUtils.doPostLogout(MainActivity.this);
		}
		// The user listener is attached on each resume unless the last tab chosen through
		// navigation was the schedule tab.
		if (!(selectedFragment instanceof ScheduleFragment)) {
			userDatabaseReference = User.addListener(firebaseUser, userValueListener);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		// Detached here because onResume attaches a fresh listener each time.
		if (userDatabaseReference != null) {
			userDatabaseReference.removeEventListener(userValueListener);
		}
	}

	@Override
	public void onStop() {
		// Removed before super.onStop so the camera-filter listener does not outlive the started
		// state.
		if (camFilterDatabaseReference != null) {
			camFilterDatabaseReference.removeEventListener(camFilterValueListener);
		}

		super.onStop();
	}

	@Override
	public boolean onNavigationItemSelected(@NonNull MenuItem item) {
		String tag = null;
		switch (item.getItemId()) {
			case R.id.main_camera:

				Intent photoCaptureIntent = new Intent(this, PBCameraActivity.class);
				startActivity(photoCaptureIntent);

				break;
			case R.id.main_info:

				tag = "main_info";
				selectedFragment = new InformationFragment();

				break;
			case R.id.main_profile:
				tag = "main_profile";
				selectedFragment = new ProfileFragment();

				break;
			case R.id.main_maps:
				tag = "main_maps";
				selectedFragment = new VenueMapFragment();

				break;
			case R.id.main_sched:
				tag = "main_sched";
				selectedFragment = new ScheduleFragment();
				break;
		}

		// The camera id is excluded because selectedFragment still holds the previous tab's
		// fragment after a camera tap.
		if (selectedFragment != null && item.getItemId() != R.id.main_camera) {
			if (currentMenuId != item.getItemId()) {
				FragmentTransaction fragmentTransaction = getSupportFragmentManager()
						.beginTransaction();
				fragmentTransaction.replace(R.id.navigation_container, selectedFragment, tag);
				// commitAllowingStateLoss lets the replacement go ahead even when it is requested
				// after the activity's state has been saved.
				fragmentTransaction.commitAllowingStateLoss();
			}
		}

		int prevCurrentMenuId = currentMenuId;

		currentMenuId = item.getItemId();

		// The camera selection is stored too, which is what lets onResume detect a return from the
		// camera and restore the earlier tab.
		PreferencesWrapper.setPrevCurrentMenuId(this, prevCurrentMenuId, currentMenuId);

		// Returning true marks the tapped item as selected, including the camera item. That is why
		// onResume unchecks the camera item again.
		return true;
	}
}
