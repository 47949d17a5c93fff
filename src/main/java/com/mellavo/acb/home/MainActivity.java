/*
 * Hosts the app's main screen: a bottom navigation bar whose tabs swap schedule, map, information
 * and profile fragments into one container, while the camera tab opens a separate activity.
 * Startup first pulls theme colors from the realtime database when online and only then inflates
 * the layout, so views exist only after buildUI runs. Lifecycle calls pair database listeners: the
 * camera filter listener lives from onStart to onStop and the user listener from onResume to
 * onPause. Each user snapshot updates the local profile and then starts a one-shot last-update
 * check that either reapplies cached feature JSON or fetches features anew, with saveInfoFeatures
 * turning that JSON into per-feature preferences. Tab choices are stored in preferences so the tab
 * in use before the camera can be restored on return.
 */
package com.mellavo.acb.home;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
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
import com.mellavo.acb.R;
import com.mellavo.acb.agenda.ScheduleFragment;
import com.mellavo.acb.data.model.CamFilter;
import com.mellavo.acb.data.model.Colors;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.Feature;
import com.mellavo.acb.data.model.LastUpdate;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.feedback.PollFragment;
import com.mellavo.acb.info.InformationFragment;
import com.mellavo.acb.map.VenueMapFragment;
import com.mellavo.acb.photo.PBCameraActivity;
import com.mellavo.acb.profile.ProfileFragment;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;
import com.mellavo.eesylib.util.PrintException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own bottom-bar listener; contentDatabaseReference, authUtils and userRealm are not
 * declared here and are inherited, and listenToEvent and eventOutput override FirebaseActivity
 * methods.
 */
public class MainActivity extends FirebaseActivity implements BottomNavigationView.OnNavigationItemSelectedListener {

    /**
     * Null until buildUI inflates the layout, which can be after onResume while the colors query
     * is still pending; onResume checks it for that reason.
     */
    private BottomNavigationViewEx bottomNavigationView;
    /**
     * Menu id of the last tab picked, camera included; onNavigationItemSelected compares against
     * it to skip replacing a tab that is already shown.
     */
    private int currentMenuId;

    /**
     * Kept so the colors listener can detach itself after its first delivery.
     */
    private DatabaseReference colorsDatabaseReference;

    /**
     * Fragment from the last bottom-bar pick; stays null until the first pick, since buildUI adds
     * its ScheduleFragment without storing it here. The camera tab leaves it unchanged.
     */
    private Fragment selectedFragment = null;

    /**
     * Reference returned by User.addListener in onResume; onPause detaches userValueListener from
     * it.
     */
    private DatabaseReference userDatabaseReference;

    /**
     * Set in onStart and used in onStop to detach camFilterValueListener, so the filter is watched
     * only while the activity is started.
     */
    private DatabaseReference camFilterDatabaseReference;
    /**
     * Stays attached until onStop, so every change under the camF0 key runs it again. Each URL of
     * the parsed filter goes through AppUtils.applyImageCache, and a preference is written only in
     * onImageCacheApplied when imageApplied is true, so an image that isn't applied leaves the
     * stored URL as it was.
     */
    private ValueEventListener camFilterValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange cameraFilter dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
            if (dataSnapshot.exists()) {
                CamFilter camFilter = CamFilter.parse(dataSnapshot);
                if (camFilter != null) {
                    String portUrl = camFilter.port;
                    final String thumbUrl = camFilter.thumb;
                    // The port URL is stored with setPortUrlF0 only after the image was applied;
                    // saving the file alone changes nothing.
                    AppUtils.applyImageCache(MainActivity.this, portUrl, null, new AppUtils.ApplyImageListener() {
                        @Override
                        public void onImageCacheFileSaved(Context context, String imageUrl, boolean fileSaved) {
                        }

                        @Override
                        public void onImageCacheApplied(Context context, String imageUrl, boolean imageApplied) {
                            if (imageApplied) {
                                PreferencesWrapper.setPortUrlF0(context, imageUrl);
                            }
                        }
                    });
                    // Same handling for the thumb URL, stored through setThumbUrlF0.
                    AppUtils.applyImageCache(MainActivity.this, thumbUrl, null, new AppUtils.ApplyImageListener() {
                        @Override
                        public void onImageCacheFileSaved(Context context, String imageUrl, boolean fileSaved) {
                        }

                        @Override
                        public void onImageCacheApplied(Context context, String imageUrl, boolean imageApplied) {
                            if (imageApplied) {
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
     * Set by the query in userValueListener; the last-update listener removes itself from it after
     * one callback.
     */
    private DatabaseReference luFeaturesDatabaseReference;
    /**
     * One-shot check of the features last-update node. A true result from
     * compareLastUpdateFeatures triggers a fresh fetch; otherwise the feature JSON saved earlier
     * is reapplied through saveInfoFeatures, and a fetch still follows when no valid JSON is
     * stored or applying it returns false. A missing node also fetches.
     */
    private ValueEventListener luFeaturesValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange lastUpdate Feature:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
            try {
                if (dataSnapshot.exists()) {
                    LastUpdate lastUpdate = LastUpdate.parse(dataSnapshot);
                    // The node's timestamp is handed to preferences for the comparison; only a
                    // true answer leads straight to a fetch.
                    boolean timeIsLarger = PreferencesWrapper.compareLastUpdateFeatures(MainActivity.this, lastUpdate.updateTimestamp);
                    if (timeIsLarger) {
                        fetchFeatures();
                    } else {
                        String jsonFeatures = PreferencesWrapper.getContentInfoFeatures(MainActivity.this);
                        // Stored text that fails JSONObjectWrapper.isValid can't be reapplied, so
                        // the server copy is fetched instead.
                        if (JSONObjectWrapper.isValid(jsonFeatures)) {
                            JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jsonFeatures);
                            boolean dataSaved = saveInfoFeatures(jsonObjectWrapper);
                            // saveInfoFeatures returns false only when handed null.
                            if (!dataSaved) {
                                fetchFeatures();
                            }
                        } else {
                            fetchFeatures();
                        }
                    }
                } else {
                    fetchFeatures();
                }
            } catch (JSONException jsone) {
                PrintException.print(MainActivity.this, jsone);
            }
            // Detaching after the first callback makes this a one-shot read; the next user
            // snapshot starts a new query.
            if (luFeaturesDatabaseReference != null) {
                luFeaturesDatabaseReference.removeEventListener(this);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            // Detached on cancel too, so a failed read is not retried until the next user
            // snapshot.
            if (luFeaturesDatabaseReference != null) {
                luFeaturesDatabaseReference.removeEventListener(this);
            }
        }
    };

    /**
     * Reassigned by each fetchFeatures call; featuresValueListener detaches from it after one
     * callback.
     */
    private DatabaseReference featuresDatabaseReference;
    /**
     * One-shot read of the feature settings. The snapshot is turned into JSON and applied; only
     * when saveInfoFeatures returns true is the same JSON text cached with setContentInfoFeatures,
     * which is what luFeaturesValueListener reapplies later. A missing snapshot changes no
     * preferences.
     */
    private ValueEventListener featuresValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange features dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "|dataSnapshotExists:" + (dataSnapshot != null ? dataSnapshot.exists() : "NULL") + "***");
            try {
                if (dataSnapshot.exists()) {
                    JSONObject jobj = EESYJsonParser.toJsonObject(dataSnapshot);
                    JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper(jobj);
                    boolean dataSaved = saveInfoFeatures(jsonObjectWrapper);
                    if (dataSaved) {
                        PreferencesWrapper.setContentInfoFeatures(MainActivity.this, jsonObjectWrapper.toString());
                    }
                }
            } catch (JSONException jsone) {
                PrintException.print(MainActivity.this, jsone);
            }
            // Detached after the first result, whether or not it was applied.
            if (featuresDatabaseReference != null) {
                featuresDatabaseReference.removeEventListener(this);
            }
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
            if (featuresDatabaseReference != null) {
                featuresDatabaseReference.removeEventListener(this);
            }
        }
    };

    /**
     * Starts a features read through Feature.queryInfoSettings and keeps the returned reference so
     * featuresValueListener can detach; each call replaces the stored reference.
     */
    private void fetchFeatures() {
        featuresDatabaseReference = Feature.queryInfoSettings(contentDatabaseReference, featuresValueListener);
    }

    /**
     * Stays attached from onResume to onPause, so it runs on each change of the user node. An
     * existing snapshot updates the local profile through AppUtils.updateProfile; otherwise a
     * local User is seeded from the signed-in FirebaseUser's display name, email and uid with the
     * other fields null. Either way it then starts the features last-update check, once per
     * snapshot.
     */
    private ValueEventListener userValueListener = new ValueEventListener() {
        @Override
        public void onDataChange(DataSnapshot dataSnapshot) {
            DebugLog.w(MainActivity.this, "onDataChange user dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
            if (dataSnapshot.exists()) {
                AppUtils.updateProfile(MainActivity.this, userRealm, dataSnapshot);
            } else {
                FirebaseUser firebaseUser = authUtils.getCurrentUser();
                User.updateUserLocal(MainActivity.this, userRealm, firebaseUser.getDisplayName(), null, firebaseUser.getEmail(), null, null, null, firebaseUser.getUid(), null);
            }

            // Runs after the local user is written, because saveInfoFeatures reads the first
            // stored User to decide the question feature.
            luFeaturesDatabaseReference = LastUpdate.query(contentDatabaseReference, luFeaturesValueListener, "features");
        }

        @Override
        public void onCancelled(DatabaseError databaseError) {
            DebugLog.w(MainActivity.this, "onCancelled databaseError:" + (databaseError != null ? databaseError.getDetails() : "NULL") + "***");
        }
    };

    /**
     * Turns feature JSON into preferences, one block per key in a fixed order: for a present key
     * it stores billing, status and title from Feature.parseFeature under that feature's own
     * preference keys; for an absent key only the status is set false, leaving billing and title
     * as they were. A null wrapper sets every status false and returns false; any other wrapper
     * returns true. Example: {"expert": {...}} sets the three expert values from the parsed
     * feature and turns the other twelve statuses off.
     */
    private boolean saveInfoFeatures(JSONObjectWrapper jobjw) {
        DebugLog.w(this, "saveInfoFeatures jsonObjectWrapper:" + (jobjw != null ? jobjw.toString() : "NULL") + "***");
        boolean success = true;

        if (jobjw == null) {
            success = false;
        }

        if (success) {
            // Experts block; each block that follows repeats this pattern with its own key names.
            if (jobjw.has("expert")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("expert", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_experts", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_experts", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_experts_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_experts", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_experts", false);
        }

        if (success) {
            if (jobjw.has("partner")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("partner", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_partners", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_partners", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_partners_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_partners", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_partners", false);
        }

        if (success) {
            if (jobjw.has("exhibitor")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("exhibitor", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_exhibitors", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_exhibitors", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_exhibitors_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_exhibitors", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_exhibitors", false);
        }

        if (success) {
            if (jobjw.has("awardees")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("awardees", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_awardees", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_awardees", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_awardess_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_awardees", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_awardees", false);
        }

        if (success) {
            if (jobjw.has("aboutEvent")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("aboutEvent", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_about_event", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_about_event", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_about_event_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_about_event", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_event", false);
        }

        if (success) {
            if (jobjw.has("aboutGanapp")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("aboutGanapp", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_about_ganapp", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_about_ganapp", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_about_ganapp_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_about_ganapp", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_ganapp", false);
        }

        if (success) {
            if (jobjw.has("aboutMellavo")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("aboutMellavo", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_about_mellavo", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_about_mellavo", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_about_mellavo_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_about_mellavo", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_about_mellavo", false);
        }

        if (success) {
            if (jobjw.has("eventFeedback")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("eventFeedback", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_event_feedback", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_event_feedback", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_event_feedback_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_event_feedback", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_event_feedback", false);
        }

        if (success) {
            if (jobjw.has("privacyPolicy")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("privacyPolicy", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_privacy_policy", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_privacy_policy", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_privacy_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_privacy_policy", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_privacy_policy", false);
        }

        if (success) {
            if (jobjw.has("termsOfUse")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("termsOfUse", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_terms_of_use", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_terms_of_use", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_terms_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_terms_of_use", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_terms_of_use", false);
        }

        if (success) {
            if (jobjw.has("survey")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("survey", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_survey", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_survey", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_survey_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_survey", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_survey", false);
        }

        // The first User in the local Realm store decides the question block below.
        User user = userRealm.where(User.class).findFirst();
        if (success) {
            if (jobjw.has("question")) {
                // Only an organizer gets the question feature from the JSON; any other user has
                // its status set false even when the key is present, with billing and title left
                // untouched.
                if (user.isOrganizer()) {
                    Feature feature = Feature.parseFeature(this, jobjw.get("question", new JSONObjectWrapper()));
                    PreferencesWrapper.setInfoBilling(this, "info_billing_questions", feature.billing);
                    PreferencesWrapper.setInfoStatus(this, "enable_info_questions", feature.status);
                    PreferencesWrapper.setInfoLabel(this, "info_questions_title", feature.title);
                } else {
                    PreferencesWrapper.setInfoStatus(this, "enable_info_questions", false);
                }
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_questions", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_questions", false);
        }

        if (success) {
            if (jobjw.has("engagement")) {
                Feature feature = Feature.parseFeature(this, jobjw.get("engagement", new JSONObjectWrapper()));
                PreferencesWrapper.setInfoBilling(this, "info_billing_engagement", feature.billing);
                PreferencesWrapper.setInfoStatus(this, "enable_info_engagement", feature.status);
                PreferencesWrapper.setInfoLabel(this, "info_engagement_title", feature.title);
            } else {
                PreferencesWrapper.setInfoStatus(this, "enable_info_engagement", false);
            }
        } else {
            PreferencesWrapper.setInfoStatus(this, "enable_info_engagement", false);
        }

        // featuresValueListener caches the JSON only on true, and luFeaturesValueListener fetches
        // anew on false.
        return success;
    }

    /**
     * Returns true unconditionally for the listenToEvent method inherited from FirebaseActivity.
     */
    @Override
    public boolean listenToEvent() {
        return true;
    }

    /**
     * A null event is ignored. Otherwise the frame count is stored, a poll day showing in the
     * schedule tab is refreshed, and a topic subscription is requested.
     */
    @Override
    public void eventOutput(Event event) {
        DebugLog.w(this, "eventOutput event:" + (event != null ? event.getJSONObject() : "NULL") + "***");
        if (event != null) {
            PreferencesWrapper.setFramesCount(this, event.framesCount);
            // When the schedule tab is currently showing a poll day, onStart is rerun on that day
            // fragment so it picks up the new event data. The shown tab is looked up, as the first
            // schedule tab is never stored in selectedFragment.
            Fragment shownFragment = getSupportFragmentManager().findFragmentById(R.id.navigation_container);
            if (shownFragment != null &&
                    shownFragment instanceof ScheduleFragment &&
                    ((ScheduleFragment) shownFragment).dayFragment != null &&
                    ((ScheduleFragment) shownFragment).dayFragment instanceof PollFragment) {
                ((ScheduleFragment) shownFragment).dayFragment.onStart();
            }
            // A topic that fails FormatUtility.isValidTrim skips subscribing; otherwise a
            // subscription is requested on every event output, not just the first.
            if (FormatUtility.isValidTrim(event.notifTopic)) {
                Task<Void> vt = FirebaseMessaging.getInstance().subscribeToTopic(event.notifTopic);
                // The four task listeners only log the outcome; nothing here retries a failed
                // subscription.
                vt.addOnCompleteListener(new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        DebugLog.w(MainActivity.this, "subscribeToTopic onComplete");
                    }
                });
                vt.addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        DebugLog.w(MainActivity.this, "subscribeToTopic onSuccess");
                    }
                });
                vt.addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        DebugLog.w(MainActivity.this, "subscribeToTopic onFailure");
                    }
                });
                vt.addOnCanceledListener(new OnCanceledListener() {
                    @Override
                    public void onCanceled() {
                        DebugLog.w(MainActivity.this, "subscribeToTopic onCanceled");
                    }
                });
                DebugLog.w(this, "subscribeToTopic notifTopic:" + event.notifTopic + "***");
            }
        }
    }

    /**
     * Defers setContentView until theme colors are settled: with internet, buildUI runs from the
     * colors listener once data or a cancellation arrives; offline it runs at once without
     * querying colors.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean isInternetAvailable = HardwareUtility.isInternetAvailable(this);
        if (isInternetAvailable) {
            colorsDatabaseReference = Colors.query(contentDatabaseReference, new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    DebugLog.w(MainActivity.this, "onDataChange colors dataSnapshot:" + (dataSnapshot != null ? dataSnapshot.toString() : "NULL") + "***");
                    // A missing colors node skips theming but still builds the UI below.
                    if (dataSnapshot.exists()) {
                        Colors colors = dataSnapshot.getValue(Colors.class);
                        DebugLog.w(MainActivity.this, "onDataChange colorsInstance primaryColor:" + (colors != null && colors.primaryColor != null ? colors.primaryColor : "NULL") + "|secondaryColor:" + (colors != null && colors.secondaryColor != null ? colors.secondaryColor : "NULL") + "|onGoingColor:" + (colors != null && colors.onGoingColor != null ? colors.onGoingColor : "NULL") + "|headerTitleColor:" + (colors != null && colors.headerTitleColor != null ? colors.headerTitleColor : "NULL") + "|headerLabelColor:" + (colors != null && colors.headerLabelColor != null ? colors.headerLabelColor : "NULL") + "***");
                        // Bar colors change only when setColors reports true; they are read back
                        // from the R.color resources, not taken from the Colors object directly.
                        boolean colorsSet = PreferencesWrapper.setColors(MainActivity.this, colors);
                        if (colorsSet) {
                            // Status and navigation bar colors can only be set from Lollipop
                            // onward; the toolbar color is set on every version.
                            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                MainActivity.this.getWindow().setStatusBarColor(getResources().getColor(R.color.secondaryColor));
                                MainActivity.this.getWindow().setNavigationBarColor(getResources().getColor(R.color.secondaryColor));
                            }
                            setToolbarColor(getResources().getColor(R.color.primaryColor));
                        }
                    }
                    // Detached after the first delivery so a later colors change can't run buildUI
                    // a second time.
                    if (colorsDatabaseReference != null) {
                        colorsDatabaseReference.removeEventListener(this);
                    }
                    // If the colors query is cancelled, onCancelled builds the UI with the stored
                    // colors.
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

    /**
     * Inflates the main layout, wires the bottom bar and shows the schedule tab; it is reached
     * once per onCreate, from either the colors callback or the offline path.
     */
    private void buildUI() {
        // permitAll lifts every StrictMode thread check for this thread on API levels above 9.
        if (android.os.Build.VERSION.SDK_INT > 9)
        {
            final StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        // Views such as the bottom bar exist only after this call, which is why buildUI and not
        // onCreate looks them up.
        setContentView(R.layout.main);

        setupActionBar(true, getString(R.string.navigation_schedule));

        bottomNavigationView = (BottomNavigationViewEx) findViewById(R.id.navigation);

        bottomNavigationView.enableAnimation(true);
        bottomNavigationView.enableShiftingMode(false);
        bottomNavigationView.enableItemShiftingMode(false);

        bottomNavigationView.setOnNavigationItemSelectedListener(this);

        // ColorStateList takes the first state set that matches, so the empty set, which matches
        // anything, must come last. Example: a selected or checked item gets primaryColor, and an
        // item with neither state falls through to navigation_default.
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_checked},
                new int[]{}
        };

        int[] colors = new int[]{
                getResources().getColor(R.color.primaryColor),
                getResources().getColor(R.color.primaryColor),
                getResources().getColor(R.color.navigation_default)
        };

        ColorStateList csl = new ColorStateList(states,colors);

        bottomNavigationView.setItemTextColor(csl);
        bottomNavigationView.setItemIconTintList(csl);

        // Matches the schedule fragment added below, so picking the schedule tab first doesn't
        // replace it.
        currentMenuId = R.id.main_sched; //first time

        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // Added without a tag and not kept in selectedFragment; eventOutput finds it through the
        // container instead.
        transaction.replace(R.id.navigation_container, new ScheduleFragment());
        transaction.commit();

        bottomNavigationView.setCurrentItem(0); //sched
    }

    /**
     * Watches the camF0 camera filter key while started; onStop detaches it, and each start stores
     * a fresh reference.
     */
    @Override
    public void onStart() {
        super.onStart();
        camFilterDatabaseReference = CamFilter.queryByKey(contentDatabaseReference, "camF0", camFilterValueListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Both ids come from preferences written by onNavigationItemSelected, defaulting to the
        // schedule tab when none were stored.
        int currentId = PreferencesWrapper.getCurrentMenuId(this, R.id.main_sched);
        int prevId = PreferencesWrapper.getPrevMenuId(this, R.id.main_sched);

        // The camera opens its own activity, so restore the tab that was selected before it
        if (currentId == R.id.main_camera) {
            // bottomNavigationView is still null if the colors query hasn't yet built the UI; the
            // restore is then skipped.
            if (bottomNavigationView != null) {
                bottomNavigationView.getMenu().findItem(R.id.main_camera).setChecked(false);
                MenuItem prevMi = bottomNavigationView.getMenu().findItem(prevId);
                if (prevMi != null) {
                    prevMi.setChecked(true);
                    // setSelectedItemId passes the pick to onNavigationItemSelected, which swaps
                    // in a new fragment for that tab and stores it as the current id.
                    bottomNavigationView.setSelectedItemId(prevId);
                }
            }
        }

        FirebaseUser firebaseUser = authUtils.getCurrentUser();
        DebugLog.w(this, "onResume firebaseUserNotNull:" + (firebaseUser != null ? "Okay" : "NULL") + "***");
        if (firebaseUser == null) {
            AppUtils.doPostLogout(this);
        }

        // The user listener is attached unless the last bottom-bar pick was the schedule tab;
        // before any pick selectedFragment is null, so it is attached.
        if (!(selectedFragment instanceof ScheduleFragment)) {
            userDatabaseReference = User.addListener(firebaseUser, userValueListener);
        }
    }

    /**
     * Detaches the user listener added in onResume, so user snapshots and the feature check they
     * start only arrive while resumed.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (userDatabaseReference != null) {
            userDatabaseReference.removeEventListener(userValueListener);
        }
    }

    @Override
    public void onStop() {
        // Detached before super.onStop, pairing with the attach in onStart.
        if (camFilterDatabaseReference != null) {
            camFilterDatabaseReference.removeEventListener(camFilterValueListener);
        }
        super.onStop();
    }

    /**
     * Swaps in a new fragment for the picked tab, tagged with the tab's name; the camera tab
     * starts PBCameraActivity instead and keeps selectedFragment. The previous and new ids are
     * stored in preferences on every call, camera included, which onResume uses to restore the
     * earlier tab. Example: with maps showing, a camera tap stores (main_maps, main_camera); on
     * return onResume reselects main_maps. Returning true keeps the tapped item shown as selected.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        String tag = null;
        Fragment previousFragment = selectedFragment;
        switch (item.getItemId()) {
            case R.id.main_sched: {
                tag = "main_sched";
                selectedFragment = new ScheduleFragment();
                break;
            }
            case R.id.main_maps: {
                tag = "main_maps";
                selectedFragment = new VenueMapFragment();
                break;
            }
            case R.id.main_camera: {
                Intent intent = new Intent(this, PBCameraActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.main_info: {
                tag = "main_info";
                selectedFragment =  new InformationFragment();
                break;
            }
            case R.id.main_profile: {
                tag = "main_profile";
                selectedFragment =  new ProfileFragment();
                break;
            }
        }

        // With no fragment chosen yet, a first tap on the camera tab skips this block; the camera
        // id is excluded because selectedFragment still holds the earlier tab's fragment.
        if (selectedFragment != null && item.getItemId() != R.id.main_camera) {
            // Picking the tab already shown keeps the fragment that is showing. commitAllowingStateLoss
            // lets the swap go through even after the state has been saved.
            if (currentMenuId != item.getItemId()) {
                FragmentManager mgr = getSupportFragmentManager();
                FragmentTransaction transaction = mgr.beginTransaction();
                transaction.replace(R.id.navigation_container, selectedFragment, tag);
                transaction.commitAllowingStateLoss();
            } else {
                // selectedFragment goes back to the fragment still in the container, and the
                // freshly built instance is discarded without being attached.
                selectedFragment = previousFragment;
            }
        }

        // currentMenuId is updated for the camera tab too, so the next tap on any fragment tab
        // differs from it and replaces the container.
        int prevId = currentMenuId;
        currentMenuId = item.getItemId();
        PreferencesWrapper.setPrevCurrentMenuId(this, prevId, currentMenuId);
        return true;
    }
}
