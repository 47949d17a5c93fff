/*
 * Base activity that keeps the current event's properties in step with the Firebase content
 * database and hands each version to the subclass through eventOutput. On start it replays the
 * event JSON cached in preferences. Then, when online, it watches the properties last-update node,
 * and depending on that node and the stored timestamp it either reuses the cache or subscribes to
 * the event data, which is cached again when it arrives. It also opens the default and user Realms
 * for itself and its fragments, routes color lookups through the preference-backed Res, and signs
 * the user out if the auth state changes while logged in.
 */
package com.mellavo.eesy.ui;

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
import com.mellavo.eesy.MainApp;
import com.mellavo.eesy.R;
import com.mellavo.eesy.data.model.Event;
import com.mellavo.eesy.data.model.LastUpdate;
import com.mellavo.eesy.data.model.User;
import com.mellavo.eesy.resources.Res;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.LocaleManager;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.ui.BaseActivity;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

import io.realm.Realm;

import org.json.JSONException;

public abstract class FirebaseActivity extends BaseActivity {

    protected Realm defaultRealm, userRealm;
    protected FirebaseRemoteConfig firebaseRemoteConfig;
    protected FirebaseDatabase firebaseDatabase;
    protected DatabaseReference contentDatabaseReference;
    private Res resources;
    private DatabaseReference eventDatabaseReference;
    /**
     * Most recently parsed event, taken from the cache or from Firebase. It is null until one
     * arrives.
     */
    public Event event;
    /**
     * True when the last-update node existed on its latest delivery. It decides whether the event
     * listener removes itself after one delivery.
     */
    private boolean lastUpdateDetected = false;

    private DatabaseReference lastUpdateDatabaseReference;
    private ValueEventListener luEventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(FirebaseActivity.this, "onDataChange lastUpdate Properties:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
                    "|dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.exists() : "NULL") + "***");
            try {
                // Reset first so that a later delivery without the node does not keep the earlier
                // value.
                lastUpdateDetected = false;
                if (dataSnapshot.exists()) {
                    lastUpdateDetected = true;

                    LastUpdate lu = LastUpdate.parse(dataSnapshot);
                    // When the comparison with the stored timestamp returns true, the event is
                    // fetched again. Otherwise the cache is reused if it parses, and the event is
                    // fetched if it does not.
                    if (PreferencesWrapper.compareLastUpdateProperties(FirebaseActivity.this, lu.updateTimestamp)) {
                        fetchProperties();
                    } else {
                        String cachedProperties = PreferencesWrapper.getContentProperties(FirebaseActivity.this);
                        if (JSONObjectWrapper.isValid(cachedProperties)) {
                            JSONObjectWrapper jsonObject = new JSONObjectWrapper(cachedProperties);
                            event = new Event(jsonObject);
                            sendEventOutput(event);
                        } else {
                            fetchProperties();
                        }
                    }
                } else {
                    // With no last-update node there is nothing to compare against, so the event
                    // is fetched.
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

    private void fetchProperties() {
        DebugLog.w(this, "fetchProperties");
        // The reference returned by the query is kept so the listener can be detached later.
        eventDatabaseReference = Event.query(contentDatabaseReference, eventValueListener);
    }

    private ValueEventListener eventValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(FirebaseActivity.this, "onDataChange event:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") +
                    "|dataSnapshotExists:" + ((dataSnapshot != null) ? dataSnapshot.exists() : "NULL") + "***");
            if (dataSnapshot.exists()) {
                // The whole event is written back to preferences as JSON, so the next onStart and
                // SurveyFragment read this version.
                event = dataSnapshot.getValue(Event.class);
                JSONObjectWrapper json = event.getJSONObject();
                PreferencesWrapper.setContentProperties(FirebaseActivity.this, json.toString());
                sendEventOutput(event);
            }
            // When a last-update node exists, that node drives refetches, so the event listener
            // detaches after its first result. Without the node, the listener is left for onStop
            // to remove.
            if (lastUpdateDetected && eventDatabaseReference != null)
                eventDatabaseReference.removeEventListener(eventValueListener);
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(FirebaseActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            if (lastUpdateDetected && eventDatabaseReference != null)
                eventDatabaseReference.removeEventListener(eventValueListener);
        }
    };


    private void sendEventOutput(Event event) {
        MainApp app = ((MainApp) getApplication());
        DebugLog.w(this, "sendEventOutput rateAppShown:" + app.rateAppShown()
                + "|event:" + (event != null ? event.getJSONObject() : "NULL") + "***");
        if (event != null) {
            // The rate prompt is shown once while willRateEESY stays true. A false value resets
            // the shown flag, so the prompt can appear again the next time the flag is set.
            if (event.willRateEESY && !app.rateAppShown()) {
                app.doShowRateApp(this);
            }
            if (!event.willRateEESY) {
                app.resetRateAppShown();
            }
        }
        eventOutput(event);
        AppUtils.applyImageCache(this, event.bannerUrl, null, null);
    }

    protected abstract void eventOutput(Event event);

    /**
     * Subclasses that return false skip the cached replay and the Firebase queries in onStart.
     */
    protected abstract boolean listenToEvent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Status and navigation bar colors can only be set from Lollipop on. Both use the
        // secondary color from preferences through Res.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.secondaryColor));
            getWindow().setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
        }
        setToolbarColor(getResources().getColor(R.color.primaryColor));

        // Each Realm opened here is closed in onDestroy. Fragments borrow these Realms through the
        // getters.
        defaultRealm = Realm.getDefaultInstance();
        userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
        contentDatabaseReference = MainApp.getContentDatabaseReference();
        firebaseDatabase = MainApp.getFirebaseDatabase();
        MainApp app = ((MainApp) getApplicationContext());
        firebaseRemoteConfig = app.getFirebaseRemoteConfig();
        authUtils.setupGoogleClient(this, getString(R.string.default_web_client_id));

        // RUN ACTIVITY CHECKS
        User loggedUser = userRealm.where(User.class).findFirst();
        // Both a signed-in session and a stored User row are required. After that, any auth state
        // change signs the user out through disableUserAuth.
        if (AuthUtils.isLoggedIn(this) && loggedUser != null) {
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
        // Applies the chosen locale to the base context before any resources are read.
        super.attachBaseContext(LocaleManager.updateResources(base));
    }

    @Override
    public void onStart() {
        super.onStart();

        if (listenToEvent()) {
            try {
                String cachedProperties = PreferencesWrapper.getContentProperties(this);
                // The cached event is emitted at once, so the screen fills before a network answer
                // arrives, or without one.
                if (JSONObjectWrapper.isValid(cachedProperties)) {
                    JSONObjectWrapper json = new JSONObjectWrapper(cachedProperties);
                    event = new Event(json);
                    sendEventOutput(event);
                }
            } catch (JSONException e) {
                PrintException.print(this, e);
            }
            // When offline, only the cached event is shown.
            if (HardwareUtility.isInternetAvailable(this)) {
                lastUpdateDatabaseReference = LastUpdate.query(contentDatabaseReference, luEventValueListener, "properties");
            }
        }
    }

    @Override
    public void onStop() {
        // Both listeners are removed here because either may still be attached. onStart registers
        // them again.
        if (lastUpdateDatabaseReference != null) {
            lastUpdateDatabaseReference.removeEventListener(luEventValueListener);
        }
        if (eventDatabaseReference != null) {
            eventDatabaseReference.removeEventListener(eventValueListener);
        }
        super.onStop();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Reopens the default Realm only if it was closed or never opened.
        if (defaultRealm == null || defaultRealm.isClosed())
            defaultRealm = Realm.getDefaultInstance();
    }

    @Override
    protected void onDestroy() {
        authUtils.removeListener();
        // The isClosed check skips a Realm that is already closed. Change listeners are removed
        // before closing.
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
        // Created once and reused, so every getColor call in this activity goes through Res,
        // including the bar colors set in onCreate.
        if (this.resources == null) {
            this.resources = new Res(this, super.getResources());
        }
        return this.resources;
    }

    private void disableUserAuth() {
        Toast.makeText(this, getString(R.string.error_authentication), Toast.LENGTH_SHORT).show();
        authUtils.doFirebaseSignOut(this, new AuthUtils.OnSignOutListener() {
            @Override
            public void onPostLogout() {
                AppUtils.doPostLogout(FirebaseActivity.this);
                // Event data in preferences is cleared after sign-out, so no cached event survives
                // the logout.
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
    public Toolbar setupActionBar(boolean isHomeAsUpEnabled, String title) {
        return setupActionBar(isHomeAsUpEnabled, title, true);
    }

    /**
     * The two-argument form always colors the toolbar. Pass false here to keep the toolbar's own
     * background.
     */
    public Toolbar setupActionBar(boolean isHomeAsUpEnabled, String title, boolean setBackgroundColor) {
        Toolbar toolbar = super.setupActionBar(isHomeAsUpEnabled, title);
        if (toolbar != null && setBackgroundColor) {
            toolbar.setBackgroundColor(getResources().getColor(R.color.primaryColor));
        }
        return toolbar;
    }
}
