/*
 * Base screen that owns the app's two Realm instances and Firebase handles and, for subclasses
 * that opt in through listenToEvent, keeps the current event up to date. On start it first replays
 * the event JSON cached in preferences, then, if online, watches the "properties" last-update
 * node. That listener either reuses the cache or starts an event query, whose result is cached
 * again and pushed to eventOutput. getResources is replaced with Res so preference-driven colors
 * apply everywhere, including the bar and toolbar colors set in onCreate. Realms open in onCreate
 * and close in onDestroy, and fragments borrow them through the getters.
 */
package com.mellavo.acb.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.widget.Toast;

import com.belrifen.dev.utilities.HardwareUtility;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.LastUpdate;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.resources.Res;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.LocaleManager;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import org.json.JSONException;

public abstract class FirebaseActivity extends BaseActivity {

	protected Realm defaultRealm;
	protected Realm userRealm;
	protected FirebaseDatabase firebaseDatabase;
	protected FirebaseRemoteConfig firebaseRemoteConfig;
	protected DatabaseReference contentDatabaseReference;
	private DatabaseReference eventDatabaseReference;
	private DatabaseReference lastUpdateDatabaseReference;
	public Event event;
	/**
	 * Written by the last-update listener and read by the event listener to decide whether to
	 * detach after its first result.
	 */
	private boolean lastUpdateDetected = false;
	private ValueEventListener luEventValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(FirebaseActivity.this, "onDataChange lastUpdate Properties:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
			try {
				// Reset on each delivery, so when the node is absent the event query stays
				// attached until onStop.
				lastUpdateDetected = false;
				if (dataSnapshot.exists()) {
					lastUpdateDetected = true;
					LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
					// if the properties was changed, refetch properties
					if (PreferencesWrapper.compareLastUpdateProperties(FirebaseActivity.this, lastUpdate.updateTimestamp)) {
						fetchProperties();
					} else {
						// fetch last properties from saved if dont need to refetch
						String jsonEvent = PreferencesWrapper.getContentProperties(FirebaseActivity.this);

						// An empty or invalid cache falls back to querying the event even though
						// the timestamp is unchanged.
						if (JSONObjectWrapper.isValid(jsonEvent)) {
							JSONObjectWrapper jsonEventObj = new JSONObjectWrapper(jsonEvent);
							event = new Event(jsonEventObj);
							sendEventOutput(event);
						} else {
							fetchProperties();
						}
					}

				} else {
					// With no last-update node there is nothing to compare, so the event is always
					// queried.
					fetchProperties();
				}

			} catch (JSONException e) {
				PrintException.print(FirebaseActivity.this, e);
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {

		}
	};
	private ValueEventListener eventValueListener = new ValueEventListener() {
		@Override
		public void onDataChange(DataSnapshot dataSnapshot) {
			DebugLog.w(FirebaseActivity.this, "onDataChange event:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
			if (dataSnapshot.exists()) {
				// The snapshot is deserialized, then re-serialized to JSON and stored, so later
				// starts and SurveyFragment can show it without a query.
				event = dataSnapshot.getValue(Event.class);
				// if the event snapshot exists, save the event
				JSONObjectWrapper jsonEvent = event.getJSONObject();
				PreferencesWrapper.setContentProperties(FirebaseActivity.this, jsonEvent.toString());
				sendEventOutput(event);
			}
			// When a last-update node exists, the event is fetched once and the listener detaches;
			// otherwise it keeps receiving changes until onStop.
			if (lastUpdateDetected) {
				if (eventDatabaseReference != null) {
					eventDatabaseReference.removeEventListener(eventValueListener);
				}
			}
		}

		@Override
		public void onCancelled(DatabaseError databaseError) {
			DebugLog.w(FirebaseActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
			if (lastUpdateDetected) {
				if (eventDatabaseReference != null) {
					eventDatabaseReference.removeEventListener(eventValueListener);
				}
			}
		}
	};
	private Res resources;
	/**
	 * listenToEvent decides in onStart whether any event loading happens; eventOutput receives
	 * each loaded event, from the cache or from Firebase.
	 */
	protected abstract boolean listenToEvent();
	protected abstract void eventOutput(Event event);

	private void fetchProperties() {
		DebugLog.w(this, "fetchProperties");
		// The returned reference is kept so the listener can be removed later, in
		// eventValueListener or onStop.
		eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
	}

	private void sendEventOutput(Event event) {
		MainApp mainApp = (MainApp) this.getApplication();
		DebugLog.w(this, "sendEventOutput rateAppShown:" + mainApp.rateAppShown() + "|event:" + (event != null ? event.getJSONObject() : "NULL") + "***");

		if (event != null) {
		  // The rate prompt shows once while the event asks for ratings; an event with rating off
		  // resets the flag, so turning it back on shows the prompt again.
		  if (event.willRateEESY && !mainApp.rateAppShown()) {
			  mainApp.doShowRateApp(this);
		  }
		  if(!event.willRateEESY) {
		    // reset if won't rate event
			mainApp.resetRateAppShown();
			}
		}

		eventOutput(event);
		AppUtils.applyImageCache(this, event.bannerUrl, null, null);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Status and navigation bar colors can only be set from API 21; getResources here goes
		// through Res, so the preference colors are used.
		if(Build.VERSION.SDK_INT >= 21) {
			getWindow().setStatusBarColor(getResources().getColor(R.color.secondaryColor));
			getWindow().setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
		}

		setToolbarColor(getResources().getColor(R.color.primaryColor));
		defaultRealm = Realm.getDefaultInstance();
		userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
		contentDatabaseReference = MainApp.getContentDatabaseReference();
		firebaseDatabase = MainApp.getFirebaseDatabase();
		MainApp mainApp = (MainApp) getApplicationContext();
		firebaseRemoteConfig = mainApp.getFirebaseRemoteConfig();
		authUtils.setupGoogleClient(this, getString(R.string.default_web_client_id));
		// The auth-state watcher is registered only when a session exists and a User row is
		// stored; any later auth change then forces sign-out.
		User user = userRealm.where(User.class).findFirst();

		if(AuthUtils.isLoggedIn(this) && user != null) {
			authUtils.addAuthStateListener(new AuthUtils.OnStateChangedCallback() {
				@Override
				public void onUserStateChanged() {
					disableUserAuth();
				}
			});
		}
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context before onCreate reads any resources, so LocaleManager's locale
		// applies to this screen.
		super.attachBaseContext(LocaleManager.updateResources(base));
	}

	@Override
	public void onStart() {
		super.onStart();

		if (listenToEvent()) {

			try {
				String jsonEvent = PreferencesWrapper.getContentProperties(this);
				if (JSONObjectWrapper.isValid(jsonEvent)) {
					JSONObjectWrapper jsonEventObj = new JSONObjectWrapper(jsonEvent);
					event = new Event(jsonEventObj);
					sendEventOutput(event);
				}

			} catch (JSONException e) {
				PrintException.print(this, e);
			}

			// When offline, only the cached event is shown and no listener is attached.
			if (HardwareUtility.isInternetAvailable(this)) {
				lastUpdateDatabaseReference = LastUpdate.query(contentDatabaseReference, luEventValueListener, "properties");
			}
		}
	}

	@Override
	public void onStop() {
		// Both listeners are detached so no Firebase callback reaches a stopped screen; onStart
		// re-attaches the last-update listener, which queries the event again as needed.
		if (lastUpdateDatabaseReference != null) {
			lastUpdateDatabaseReference.removeEventListener(luEventValueListener);
		}

		if(eventDatabaseReference != null) {
			eventDatabaseReference.removeEventListener(eventValueListener);
		}
		super.onStop();
	}


	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reopens the default realm if it was closed, since fragments fetch it through
		// getDefaultRealm.
		if (defaultRealm == null || defaultRealm.isClosed()) {
			defaultRealm = Realm.getDefaultInstance();
		}
	}

	@Override
	protected void onDestroy() {
		authUtils.removeListener();
		// Both realms are closed only here, so fragments that borrowed them must not close them.
		if (!defaultRealm.isClosed()) {
			defaultRealm.removeAllChangeListeners();
			defaultRealm.close();
		}
		if (!userRealm.isClosed()) {
			userRealm.removeAllChangeListeners();
			userRealm.close();
		}

		super.onDestroy();
	}

	@Override
	public Resources getResources() {
		// Created on first use and then reused, so every caller gets the same preference-aware
		// wrapper.
		if(resources == null) {
			resources = new Res(this, super.getResources());
		}

		return resources;
	}

	private void disableUserAuth() {
		Toast.makeText(this, getString(R.string.error_authentication), Toast.LENGTH_SHORT).show();
		// After sign-out completes, the local session and cached event data are cleared.
		authUtils.doFirebaseSignOut(this, new AuthUtils.OnSignOutListener() {
			@Override
			public void onPostLogout() {
				AppUtils.doPostLogout(FirebaseActivity.this);
				PreferencesWrapper.clearAllEventData(FirebaseActivity.this);

			}
		});
	}

	public Realm getDefaultRealm() {
		return defaultRealm;
	}

	public Realm getUserRealm() {
		return userRealm;
	}

	public AuthUtils getAuthUtils() {
		return authUtils;
	}

	@Override
	public Toolbar setupActionBar(boolean homeAsUpEnabled, String titleText) {
		return setupActionBar(homeAsUpEnabled, titleText, true);
	}

	public Toolbar setupActionBar(boolean homeAsUpEnabled, String titleText, boolean override) {
		Toolbar toolbar = super.setupActionBar(homeAsUpEnabled, titleText);
		// Passing override as false leaves the background as the base class set it instead of the
		// preference primary color.
		if(toolbar != null && override) {
			toolbar.setBackgroundColor(getResources().getColor(R.color.primaryColor));
		}

		return toolbar;
	}
}
