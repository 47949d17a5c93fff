/*
 * Runs the process-wide setup in onCreate and keeps state that lives as long as the process. The
 * Realm configuration and the content reference are statics, and the rest are fields of the
 * Application instance. Realm.init has to run before either configuration is built. The content
 * reference stays null until a valid saved event code restores it or setContentDatabaseReference
 * is called. Four LruCaches split bitmaps from raw bytes, each with a full-size and a downsized
 * variant picked by a boolean flag. Beacon monitoring counts as on exactly while an
 * EstimoteManager is held.
 */
package com.mellavo.acb;

import android.app.Activity;
import android.app.Application;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.belrifen.dev.utilities.FormatUtility;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;
import com.facebook.FacebookSdk;
import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.acb.database.ContentManager;
import com.mellavo.acb.estimote.EstimoteManager;
import com.mellavo.acb.realm.RealmUtil;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.Constants;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.AnalyticsUtils;

import java.util.HashMap;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * The application: sets up Firebase, Facebook, analytics and the two Realms at start, holds the
 * current event's content reference, the image caches, the rate-app prompt state and the beacon
 * monitoring of the check-in.
 */
public class MainApp extends Application {

    /**
     * Local ids for the SDKs that want an app id; there is no Firebase project or Facebook app
     * behind them here.
     */
    private static final String FIREBASE_APPLICATION_ID = "1:000000000000:android:0000000000000000";
    private static final String FIREBASE_API_KEY = "local";
    private static final String FIREBASE_PROJECT_ID = "ganapp-local";
    private static final String FACEBOOK_APPLICATION_ID = "000000000000000";

    /**
     * Static so callers can open the user Realm without the Application object; it is null until
     * onCreate has run.
     */
    private static RealmConfiguration userRealmConfiguration;
    /**
     * Static root of the current event's content, replaced each time setContentDatabaseReference
     * is called.
     */
    private static DatabaseReference contentDatabaseReference;

    private FirebaseRemoteConfig firebaseRemoteConfig;
    private ContentManager contentManager;
    private EstimoteManager estimoteManager;
    /**
     * Held only in memory, so it starts false again in each new process.
     */
    private boolean rateAppShown = false;

    /**
     * Full-size bitmaps get an eighth of the heap and downsized ones a sixteenth; the byte caches
     * below are sized the same way.
     */
    private final LruCache<String, Bitmap> bitmapCache = newBitmapCache(8);
    private final LruCache<String, Bitmap> downsizedBitmapCache = newBitmapCache(16);
    private final LruCache<String, byte[]> byteCache = newByteCache(8);
    private final LruCache<String, byte[]> downsizedByteCache = newByteCache(16);

    @Override
    public void onCreate() {
        super.onCreate();
        // Initialises Firebase with these options only if no default app exists yet, because
        // calling initializeApp twice under the default name throws.
        if (FirebaseApp.getApps(this).isEmpty()) {
            FirebaseApp.initializeApp(this, new FirebaseOptions.Builder()
                    .setApplicationId(FIREBASE_APPLICATION_ID)
                    .setApiKey(FIREBASE_API_KEY)
                    .setProjectId(FIREBASE_PROJECT_ID)
                    .build());
        }
        // The application id is set before sdkInitialize so the SDK starts with it.
        FacebookSdk.setApplicationId(FACEBOOK_APPLICATION_ID);
        FacebookSdk.sdkInitialize(this);
        AnalyticsUtils.initializeFirebaseAnalytics(this);

        // The user realm holds only User (schema version 2 adds fullName); the default realm holds
        // the event content.
        Realm.init(this);
        userRealmConfiguration = new RealmConfiguration.Builder()
                .name("user.realm")
                .modules(new RealmUtil.UserModule())
                .schemaVersion(2)
                .migration(new RealmUtil.UserRealmMigration())
                .build();
        // No name or schema version is given, so the content realm uses Realm's default file name
        // and schema version.
        Realm.setDefaultConfiguration(new RealmConfiguration.Builder()
                .modules(new RealmUtil.EventModule())
                .migration(new RealmUtil.ContentRealmMigration())
                .build());

        firebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        // Defaults apply until fetched values are activated, so every flag is on unless the remote
        // config turns it off.
        Map<String, Object> defaults = new HashMap<>();
        defaults.put("enable_login_via_sns", true);
        defaults.put("enable_profile_qr", true);
        defaults.put("enable_profile_mysched", true);
        defaults.put("enable_profile_materials", true);
        defaults.put("enable_profile_logout", true);
        firebaseRemoteConfig.setDefaults(defaults);

        // The event joined last time is the content root again.
        String eventCode = PreferencesWrapper.getEventCode(this);
        // If the saved code fails isValidTrim, the content reference is left null.
        if (FormatUtility.isValidTrim(eventCode)) {
            // For a saved code ABC, the path is FIREBASE_PROJECT_ROOT followed by /ABC.
            setContentDatabaseReference(Constants.FIREBASE_PROJECT_ROOT + "/" + eventCode);
        }
    }

    public static RealmConfiguration getUserRealmConfiguration() {
        return userRealmConfiguration;
    }

    public static FirebaseDatabase getFirebaseDatabase() {
        return FirebaseDatabase.getInstance();
    }

    public static DatabaseReference getContentDatabaseReference() {
        return contentDatabaseReference;
    }

    /**
     * Stores the new reference statically, so later calls to getContentDatabaseReference see the
     * new event, while references already handed out keep the old path.
     */
    public void setContentDatabaseReference(String path) {
        contentDatabaseReference = getFirebaseDatabase().getReference(path);
    }

    public FirebaseRemoteConfig getFirebaseRemoteConfig() {
        return firebaseRemoteConfig;
    }

    /**
     * Returns the open local database, or null if it cannot be opened.
     */
    public ContentManager openContentManager() {
        // A new ContentManager is made only when none is held or the held one reports its database
        // closed; an open one is reused.
        if (contentManager == null || !contentManager.isDatabaseOpen()) {
            contentManager = new ContentManager();
            if (!contentManager.openSQliteManager(this)) {
                // After a failed open nothing is kept, so the next call tries again.
                contentManager = null;
            }
        }
        return contentManager;
    }

    public boolean rateAppShown() {
        return rateAppShown;
    }

    /**
     * The flag is set before the prompt shows, so rateAppShown reports true until
     * resetRateAppShown is called.
     */
    public void doShowRateApp(Activity activity) {
        rateAppShown = true;
        AppUtils.doShowRateApp(activity);
    }

    public void resetRateAppShown() {
        rateAppShown = false;
    }

    public Bitmap getCachedBitmap(boolean downsized, String key) {
        // A null key returns null before reaching LruCache, whose get throws on a null key.
        return key == null ? null : (downsized ? downsizedBitmapCache : bitmapCache).get(key);
    }

    public void addCachedBitmap(boolean downsized, String key, Bitmap bitmap) {
        // A null key or value is skipped, because LruCache.put throws on either.
        if (key != null && bitmap != null) {
            (downsized ? downsizedBitmapCache : bitmapCache).put(key, bitmap);
        }
    }

    /**
     * The byte caches use the same null handling and downsized flag as the bitmap methods.
     */
    public byte[] getCachedByte(boolean downsized, String key) {
        return key == null ? null : (downsized ? downsizedByteCache : byteCache).get(key);
    }

    public void addCachedByte(boolean downsized, String key, byte[] data) {
        if (key != null && data != null) {
            (downsized ? downsizedByteCache : byteCache).put(key, data);
        }
    }

    /**
     * Starts monitoring with a new manager; regions come after, through addBeaconRegion.
     */
    public void enableBeaconNotifications(BeaconManager.BeaconMonitoringListener listener) {
        // Stops and drops any previous manager first, so at most one manager monitors at a time;
        // its regions are not carried over.
        disableBeaconNotifications();
        estimoteManager = new EstimoteManager(this, listener);
        estimoteManager.startMonitoring();
    }

    /**
     * Ignored while monitoring is off; the check-in adds its regions again once it enables it.
     */
    public void addBeaconRegion(BeaconRegion region) {
        if (estimoteManager != null) {
            estimoteManager.addBeaconRegion(region);
        }
    }

    public void disableBeaconNotifications() {
        if (estimoteManager != null) {
            estimoteManager.stopMonitoring();
            // Clearing the field is what makes isBeaconNotificationsEnabled report false.
            estimoteManager = null;
        }
    }

    public boolean isBeaconNotificationsEnabled() {
        return estimoteManager != null;
    }

    /**
     * Caches sized by memory use: a part (1/divisor) of the heap, counted in kilobytes.
     */
    private static LruCache<String, Bitmap> newBitmapCache(int divisor) {
        // The capacity and sizeOf both count in kilobytes, so eviction follows memory use rather
        // than the number of entries.
        return new LruCache<String, Bitmap>(maxCacheKb(divisor)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Kilobytes are rounded down with a floor of 1. A 100×100 ARGB_8888 bitmap is
                // 40000 bytes and counts as 39.
                return Math.max(1, value.getByteCount() / 1024);
            }
        };
    }

    private static LruCache<String, byte[]> newByteCache(int divisor) {
        return new LruCache<String, byte[]>(maxCacheKb(divisor)) {
            @Override
            protected int sizeOf(String key, byte[] value) {
                // A 500-byte array counts as 1 kilobyte, and a 5000-byte one counts as 4.
                return Math.max(1, value.length / 1024);
            }
        };
    }

    private static int maxCacheKb(int divisor) {
        // maxMemory is the heap limit in bytes. A 256 MB limit is 262144 KB, so divisor 8 gives a
        // 32768 KB cache.
        return (int) (Runtime.getRuntime().maxMemory() / 1024 / divisor);
    }
}
