/*
 * Static helpers for the app's screens: navigation between the event home, the event code list and
 * the login screen; logout cleanup; two-way syncing of the user's events between Firebase and the
 * local ContentManager; sharing and opening files; image loading; and drawable recolouring.
 * Several helpers share state owned elsewhere: the event and code in PreferencesWrapper, the
 * ContentManager and the bitmap and byte caches held by MainApp, and two Realm databases. Image
 * loading checks caches in a fixed order: MainApp memory caches, then files in the cache
 * directory, then a download whose bytes are stored in memory and written back to disk. Receivers
 * from registerSyncListener must be passed to unregisterSyncListener by the caller.
 */
package com.mellavo.acb.util;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.belrifen.dev.listeners.FileSaveTaskListener;
import com.belrifen.dev.listeners.ImageByteArrayDownloadTaskListener;
import com.belrifen.dev.tasks.FileSaveFromByteArrayTask;
import com.belrifen.dev.tasks.ImageByteArrayDownloadTask;
import com.belrifen.dev.utilities.FormatUtility;
import com.belrifen.dev.utilities.Utilities;
import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.R;
import com.mellavo.acb.authentication.CodeListActivity;
import com.mellavo.acb.authentication.WelcomeLoginActivity;
import com.mellavo.acb.data.SyncReceiver;
import com.mellavo.acb.data.SyncService;
import com.mellavo.acb.data.model.Event;
import com.mellavo.acb.data.model.DowloadingItem;
import com.mellavo.acb.data.model.Leaflet;
import com.mellavo.acb.data.model.MyAgenda;
import com.mellavo.acb.data.model.Notification;
import com.mellavo.acb.data.model.RatingAgenda;
import com.mellavo.acb.data.model.RatingExpert;
import com.mellavo.acb.data.model.User;
import com.mellavo.acb.data.model.UserEvent;
import com.mellavo.acb.database.ContentManager;
import com.mellavo.acb.home.MainActivity;
import com.mellavo.acb.ui.FirebaseActivity;
import com.mellavo.eesylib.util.AnalyticsUtils;
import com.mellavo.eesylib.util.AuthUtils;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.DeviceUtils;
import com.mellavo.eesylib.util.IOUtils;
import com.mellavo.eesylib.util.PrintException;
import com.mellavo.eesylib.util.TimeUtils;
import com.mellavo.eesylib.util.Utils;

import io.realm.Realm;
import io.realm.RealmResults;

import org.json.JSONException;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Holds only static members, so each helper works on the Context, Activity or Firebase objects
 * passed to it and on application-wide stores reached through them.
 */
public class AppUtils {

    /**
     * Maximum age of a notice in milliseconds, used by noticeHasntExpired: 7,889,238,000 ms is
     * 7,889,238 seconds, about 91.3 days.
     */
    public static final long NOTICE_VALIDITY = 7889238000L;

    /**
     * Share targets for shareImage; each selects a fixed app package, and any other value makes
     * shareImage show the system chooser instead.
     */
    public static final int VIA_FB = 1;
    public static final int VIA_TWITTER = 2;
    public static final int VIA_INSTAGRAM = 3;

    /**
     * Starts a Remote Config fetch and hands its completion to the caller's listener; activating
     * the fetched values is left to that listener.
     */
    public static void sync(
            final Context context,
            final FirebaseRemoteConfig firebaseRemoteConfig,
            final OnCompleteListener<Void> completionListener
    ) {
        // The default cache expiration passed to fetch; it is replaced with zero in developer
        // mode, so that every call reaches the service.
        long cacheExpiration = 43200000;
        if (firebaseRemoteConfig.getInfo().getConfigSettings()
            .isDeveloperModeEnabled()) {
            cacheExpiration = 0; // immediately
        }

        // the fetch goes to the Remote Config service only if the cached
        // parameter values are older than cacheExpiration
        firebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(completionListener);
    }

    /**
     * Starts the notifications sync from the sheet of the event cached in preferences, when online.
     */
    public static void doNotificationSync(final Context context) {
        // The cached event is stored as a JSON string; if it is missing or invalid, or the device
        // is offline, nothing is started.
        String jsonEvent = PreferencesWrapper.getContentProperties(context);
        if (DeviceUtils.isOnline(context) && JSONObjectWrapper.isValid(jsonEvent)) {
            try {
                Event event = new Event(new JSONObjectWrapper(jsonEvent));
                // Only events with a non-blank notifications sheet key trigger SyncService; a
                // JSONException from parsing is reported through PrintException and does not
                // propagate.
                if (FormatUtility.isValidTrim(event.notifSheetKey)) {
                    SyncService.syncNotifications(context, event.notifSheetKey);
                }
            } catch (JSONException e) {
                PrintException.print(context, e);
            }
        }
    }

    /**
     * Routes to the event home when an event code is saved in preferences, and otherwise falls
     * back to the code list so the user can pick an event.
     */
    public static void launchHome(final Activity activity) {
        if (activity==null)
            return;

        String eventCode = PreferencesWrapper.getEventCode(activity);
        if (FormatUtility.isValidTrim(eventCode)) {
            DebugLog.w(activity, "launchHome");
            // proceed to home page of selected event
            Intent intent = new Intent(activity, MainActivity.class);
            // CLEAR_TASK together with CLEAR_TOP makes MainActivity the root of a fresh task, so
            // Back cannot return to the screens that led here.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
            // finishAffinity also finishes the calling activity and the rest of its affinity,
            // completing the replacement of the back stack.
            ActivityCompat.finishAffinity(activity);
        } else {
            launchCodeList(activity);
        }
    }

    /**
     * Shows the event code list as a fresh task; a null activity is ignored.
     */
    public static void launchCodeList(final Activity activity) {
        if (activity==null)
            return;

        DebugLog.w(activity, "launchCodeList");
        // leave the current event's notification topic
        if (activity instanceof FirebaseActivity) {
            // Only a FirebaseActivity carries an event; without one, or without a non-empty topic,
            // no unsubscribe happens and the code list still opens.
            if (((FirebaseActivity)activity).event!=null) {
                if (((FirebaseActivity)activity).event.notifTopic!=null && !((FirebaseActivity)activity).event.notifTopic.contentEquals("")) {
                    String notifTopic = ((FirebaseActivity)activity).event.notifTopic;
                    // Unsubscribing here stops push messages for the event being left; a topic
                    // left subscribed would keep delivering that event's notifications after the
                    // user switches events.
                    FirebaseMessaging.getInstance().unsubscribeFromTopic(notifTopic);
                    DebugLog.w(activity, "launchCodeList notifTopic:"+notifTopic+"***");
                }
            }
        }
        // Uses the same flags and finishAffinity as launchHome, so the code list also starts with
        // an empty back stack.
        Intent intent = new Intent(activity, CodeListActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        ActivityCompat.finishAffinity(activity);
    }

    /**
     * Int overload; the number is turned into its decimal string first, e.g. 5 gives "=5&" or
     * "=5".
     */
    public static String appendUrlValue(int urlParam, boolean lastParam) throws UnsupportedEncodingException{
        return appendUrlValue(String.valueOf(urlParam), lastParam);
    }

    /**
     * Builds the "=value" part of a query pair, with a trailing "&" when more pairs follow; the
     * caller writes the key before it.
     */
    public static String appendUrlValue(String urlParam, boolean lastParam) throws UnsupportedEncodingException{
        // Null or empty input becomes "none", so the parameter is never sent blank; a string of
        // only spaces is not empty here and trims to "", giving "=".
        if(TextUtils.isEmpty(urlParam)) {
            urlParam = "none";
        }

        // The value is trimmed and then UTF-8 form-encoded, so spaces become "+": " a b " with
        // lastParam false gives "=a+b&".
        String strUrl = "="+URLEncoder.encode(urlParam.trim(), "UTF-8");
        if(!lastParam)
            strUrl += "&";
        return strUrl;
    }

    /**
     * The parameter holds the notice's posting time in epoch milliseconds, not the current time,
     * which is read inside.
     */
    private static boolean noticeHasntExpired(long now) {
        final long limit = NOTICE_VALIDITY;

        // Valid while the elapsed time is at most NOTICE_VALIDITY: a notice posted 10 days ago is
        // 864,000,000 ms old, well under the limit, and passes. A posting time later than the
        // clock gives a negative difference, which also passes.
        return (System.currentTimeMillis()-now) <= limit;
    }

    /**
     * A notice counts only if it is still within NOTICE_VALIDITY and has a non-empty title; both
     * must hold.
     */
    public static boolean isNoticeReceivedValid(long timePosted, String title){
        return noticeHasntExpired(timePosted) && !TextUtils.isEmpty(title);
    }

    /**
     * Registers a new SyncReceiver for the SyncService broadcast action and returns it; the caller
     * must keep the returned receiver to unregister it later with the same context.
     */
    public static SyncReceiver registerSyncListener(Context appContext, SyncReceiver.SyncCallback callback) {
        SyncReceiver receiver = new SyncReceiver(callback);
        IntentFilter filter = new IntentFilter();
        // The action string must equal the one SyncService broadcasts; a mismatch means the
        // callback never fires.
        filter.addAction("com.mellavo.eesy.data.SyncService.FILTER_ACTION");
        appContext.registerReceiver(receiver, filter);
        return receiver;
    }

    /**
     * A null receiver is skipped, and any exception from unregisterReceiver, such as the
     * IllegalArgumentException thrown for a receiver that is not registered, is swallowed, so
     * calling this twice is harmless.
     */
    public static void unregisterSyncListener(Context appContext, SyncReceiver receiver) {
        if(receiver != null) {
            try {
                appContext.unregisterReceiver(receiver);
            } catch (Exception e) {}
        }
    }

    /**
     * Copies a user profile snapshot from Firebase into local storage: each entry under "events"
     * goes to the ContentManager, and the profile fields go to the user Realm through
     * User.updateUserLocal.
     */
    public static void updateProfile(final FirebaseActivity firebaseActivity, Realm userRealm, final DataSnapshot dataSnapshot) {
        DebugLog.w(firebaseActivity, "updateProfile dataSnapshot:"+(dataSnapshot!=null?dataSnapshot.toString():"NULL")+"***");
        // Each field is read as a String and is null when the child is absent; dataSnapshot itself
        // must be non-null, since only the log line above allows for null.
        String firstName = (String) dataSnapshot.child("firstName").getValue();
        String lastName = (String) dataSnapshot.child("lastName").getValue();
        String emailAdd = (String) dataSnapshot.child("email").getValue();
        String company = (String) dataSnapshot.child("company").getValue();
        String jobTitle = (String) dataSnapshot.child("jobTitle").getValue();
        String contactNo = (String) dataSnapshot.child("contactNumber").getValue();
        String speakerId = (String) dataSnapshot.child("speakerId").getValue();
        String projectId = (String) dataSnapshot.child("projectId").getValue();
        String userId = (String) dataSnapshot.child("userId").getValue();
        DebugLog.w(firebaseActivity, "updateProfile firstName:"+(firstName!=null?firstName:"NULL")+"|lastName:"+(lastName!=null?lastName:"NULL")+"|emailAdd:"+(emailAdd!=null?emailAdd:"NULL")+"|company:"+(company!=null?company:"NULL")+"|jobTitle:"+(jobTitle!=null?jobTitle:"NULL")+"|contactNo:"+(contactNo!=null?contactNo:"NULL")+"|speakerId:"+(speakerId!=null?speakerId:"NULL")+"|projectId:"+(projectId!=null?projectId:"NULL")+"|userId:"+(userId!=null?userId:"NULL")+"***");
        // check if user has events
        if (dataSnapshot.hasChild("events")) {
            // Each child under "events" is one event of the user; it is parsed with
            // UserEvent.parse before its dates are converted.
            final DataSnapshot eventsDataSnapshot = dataSnapshot.child("events");

            // openContentManager may return null, in which case the events are skipped but the
            // profile is still saved below.
            ContentManager contentManager = ((MainApp)(firebaseActivity.getApplication())).openContentManager();
            if (eventsDataSnapshot.hasChildren() && contentManager!=null) {
                for (DataSnapshot child : eventsDataSnapshot.getChildren()) {
                    // Start and end arrive as timestamp strings and are converted to epoch
                    // milliseconds, because the ContentManager stores times as longs.
                    UserEvent userEvent = UserEvent.parse(child);
                    String userEventCode = userEvent.eventCode;
                    String userEventName = userEvent.eventName;
                    String startTime = userEvent.startDate;
                    String endTime = userEvent.endDate;
                    long userEventStart = TimeUtils.timestampToMillis(startTime);
                    long userEventEnd = TimeUtils.timestampToMillis(endTime);

                    DebugLog.w(firebaseActivity, "updateProfile userEvent:"+userEventCode+"|"+userEventName+"|"+startTime+"|"+userEventStart+"|"+userEventEnd+"***");
                    // store event from firebase locally
                    contentManager.insertUserEvent(firebaseActivity, userEventCode, userEventName, userEventStart, userEventEnd);
                }
            }
        }
        // set userId
        if (!FormatUtility.isValid(userId)) {
            // When the snapshot has no usable userId, the signed-in Firebase user's uid is used;
            // this assumes a user is signed in, as getCurrentUser() is dereferenced directly.
            userId = firebaseActivity.authUtils.getCurrentUser().getUid();
        }
        // save user with name, email, company, job_title, mobile_no, speaker_id
        User.updateUserLocal(firebaseActivity, userRealm,
                firstName, lastName, emailAdd, company, jobTitle, contactNo, speakerId, userId, null
        );
    }

    /**
     * The reverse of the event part of updateProfile: reads every locally stored user event and
     * writes each one to the signed-in user's record in Firebase through User.addUserEvent.
     */
    public static void updateUserEvents(final Activity activity, AuthUtils authUtils) {
        Cursor userEvents = null;
        // With no ContentManager the cursor stays null and the method does nothing.
        ContentManager contentManager = ((MainApp)(activity.getApplication())).openContentManager();
        if (contentManager!=null)
            userEvents = contentManager.selectAllUserEvents();
        if (userEvents!=null && userEvents.getCount()>0) {
            // Rows are visited by absolute position, so the loop does not depend on where the
            // cursor starts.
            for (int i=0; i<userEvents.getCount(); i++) {
                userEvents.moveToPosition(i);
                // event details
                String eventCode = userEvents.getString(userEvents.getColumnIndex("user_event_code"));
                String eventName = userEvents.getString(userEvents.getColumnIndex("user_event_name"));
                long startTimeMillis = userEvents.getLong(userEvents.getColumnIndex("user_event_start_time"));
                long endTimeMillis = userEvents.getLong(userEvents.getColumnIndex("user_event_end_time"));
                // Stored epoch milliseconds are turned back into timestamp strings with minute
                // precision and a numeric zone offset, the form UserEvent carries to Firebase.
                String startTimeStamp = TimeUtils.getFormattedDate(startTimeMillis, "yyyy-MM-dd'T'HH:mmZ");
                String endTimeStamp = TimeUtils.getFormattedDate(endTimeMillis, "yyyy-MM-dd'T'HH:mmZ");
                UserEvent userEvent = new UserEvent(eventCode, eventName, startTimeStamp, endTimeStamp);
                PreferencesWrapper.getStub(activity);
                // Without a signed-in user the row is only logged and not uploaded; the write's
                // completion is also only logged, with no retry on error.
                String firebaseUserId = (authUtils.getCurrentUser()!=null?authUtils.getCurrentUser().getUid():null);

                DebugLog.w(activity, "eventOutput firebaseUserId:"+(firebaseUserId!=null?firebaseUserId:"NULL")+"|userEvent:"+userEvent.printObject()+"***");
                if (firebaseUserId!=null) {
                    User.addUserEvent(firebaseUserId, userEvent, new DatabaseReference.CompletionListener() {
                        @Override
                        public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                            DebugLog.w(activity, "onComplete databaseReference:"+(databaseReference!=null?databaseReference.getKey():"NULL")+"|databaseError:"+(databaseError!=null?databaseError.getMessage():"NULL")+"***");
                        }
                    });
                }
            }
        }
        // The cursor is closed whether or not any rows were read; the empty-cursor case skips the
        // loop and still reaches this.
        if (userEvents!=null)
            userEvents.close();
    }

    /**
     * Removes all of the user's local state and restarts at the login screen: preferences,
     * ContentManager rows, the main Realm's content, the user Realm, and the cache directory, in
     * that order.
     */
    public static void doPostLogout(final Activity activity) {
        DebugLog.w(activity, "doPostLogout");
        // Preferences are cleared first and outside the try block, so they are wiped even if the
        // database cleanup below fails.
        PreferencesWrapper.clearAllOnLogout(activity);
        int rowsAffected = 0;
        // Any exception in the database cleanup is printed and swallowed, so the cache clearing
        // and the move to the login screen below still happen.
        try {
            ContentManager contentManager = ((MainApp)(activity.getApplication())).openContentManager();
            if (contentManager!=null)
                rowsAffected += contentManager.deleteAllLocalData();
            DebugLog.w(activity, "doPostLogout deleteAllLocalData rowsAffected:"+rowsAffected+"|contentManager:"+(contentManager!=null?"OKAY":"NULL")+"***");

            // The default Realm holds the per-event user content; it is closed in the finally
            // block even if analytics or the transaction throws.
            final Realm realm = Realm.getDefaultInstance();
            try {
            // send analytics
            RealmResults<MyAgenda> results = realm.where(MyAgenda.class).findAll();
            // An analytics removal event is sent for each saved agenda item before the delete,
            // because the ids can no longer be read once the objects are gone.
            for(MyAgenda result : results) {
                AnalyticsUtils.sendEvent("remove_from_mysched", "item_name", result.getId());
            }
            // clear local data
            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm r) {
                    // All six result sets are queried inside the transaction and deleted together,
                    // so a failure leaves none of them half removed.
                    RealmResults<RatingAgenda> ratings = r.where(RatingAgenda.class).findAll();
                    RealmResults<RatingExpert> ratingsExp = r.where(RatingExpert.class).findAll();
                    RealmResults<Leaflet> leaflets = r.where(Leaflet.class).findAll();
                    RealmResults<Notification> notifications = r.where(Notification.class).findAll();
                    RealmResults<DowloadingItem> dls = r.where(DowloadingItem.class).findAll();
                    RealmResults<MyAgenda> agendas = r.where(MyAgenda.class).findAll();
                    agendas.deleteAllFromRealm();
                    ratings.deleteAllFromRealm();
                    ratingsExp.deleteAllFromRealm();
                    notifications.deleteAllFromRealm();
                    leaflets.deleteAllFromRealm();
                    dls.deleteAllFromRealm();
                }
            });

            } finally {
                realm.close();
            }

            // The user Realm has its own configuration, so its User objects need a separate
            // instance and transaction from the content above.
            final Realm userRealm = Realm.getInstance(MainApp.getUserRealmConfiguration());
            try {
            userRealm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm backgroundRealm) {
                    RealmResults<User> users = backgroundRealm.where(User.class).findAll();
                    users.deleteAllFromRealm();
                }
            });
            } finally {
                userRealm.close();
            }

        } catch(Exception e) {
            e.printStackTrace();
        }

        // The cache directory is emptied outside the try block, which also removes image files
        // written by applyImageCache.
        IOUtils.deleteCache(activity);
        // mimic hard logout
        activity.finishAffinity();
        // finishAffinity has already cleared the current task's activities; the clear-task flags
        // make the login screen the only activity in the new task.
        Intent intent = new Intent(activity, WelcomeLoginActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
    }

    /**
     * Sends the image at imagePath with an optional caption, either straight to the app package
     * chosen by via or through the system chooser.
     */
    public static void shareImage(final Context context, String imagePath, String caption, int via) {
        final Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);

        File file = new File(imagePath);
        Uri uri = null;
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
            uri = FileProvider.getUriForFile(context, "com.mellavo.acb.provider", file);
        else
            uri = Uri.fromFile(file);
        // The stream and MIME type are set before the switch, so every share route receives the
        // same image and caption.
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setType("image/*");
        // The caption goes in EXTRA_TEXT only when it is non-empty; the receiving app decides
        // whether to use it.
        if (!TextUtils.isEmpty(caption)) {
            intent.putExtra(Intent.EXTRA_TEXT, caption);
        }
        // Each VIA_ constant pins the intent to one package; whether that app is installed is left
        // to Utils.launchIntent.
        switch(via) {
            case VIA_FB:
                intent.setPackage("com.facebook.katana");
                Utils.launchIntent(context, intent);
                break;
            case VIA_TWITTER:
                intent.setPackage("com.twitter.android");
                Utils.launchIntent(context, intent);
                break;
            case VIA_INSTAGRAM:
                intent.setPackage("com.instagram.android");
                Utils.launchIntent(context, intent);
                break;
            // Any unlisted via value, such as 0, shows the chooser so the user can pick the target
            // app.
            default:
                // prompt intent
                Utils.launchIntentChooser(context, intent);
                break;
        }
    }

    /**
     * Shares a local image through the Facebook SDK share dialog, using the caption as the post's
     * hashtag rather than as free text.
     */
    public static void shareNativeFb(final Activity activity, String sourcePath, String caption) {
        // BitmapFactory.decodeFile returns null when the path is missing or cannot be decoded, and
        // that null is passed to the builder as is.
        Bitmap image = BitmapFactory.decodeFile(sourcePath);
        SharePhoto photo = new SharePhoto.Builder()
                .setBitmap(image)
                .build();
        ShareHashtag hashTag = new ShareHashtag.Builder()
                .setHashtag(caption)
                .build();
        SharePhotoContent content = new SharePhotoContent.Builder()
                .setShareHashtag(hashTag)
                .addPhoto(photo)
                .build();
        ShareDialog shareDialog = new ShareDialog(activity);
        // AUTOMATIC mode lets the SDK choose how the dialog is shown.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
    }

    /**
     * Shares any existing file through the chooser; a missing file only shows an error toast.
     */
    public static void shareFile(final Context context, File file) {
        // Checking existence first keeps FileProvider from being asked for a URI of a file that is
        // not there.
        if (file.exists()) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            Uri uri = null;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                uri = FileProvider.getUriForFile(context, "com.mellavo.acb.provider", file);
            else
                uri = Uri.fromFile(file);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            // The MIME type is worked out from the URI by IOUtils so receiving apps can filter by
            // type.
            String mime = IOUtils.getMimeType(uri, context);
            intent.setType(mime);
            // prompt intent
            Utils.launchIntentChooser(context, intent);
        } else {
            Toast.makeText(context, context.getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Opens an existing file in a viewer app with ACTION_VIEW, using the same URI choice as
     * shareFile.
     */
    public static void openFile(File file, Context context) {
        if (file.exists()) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.N)
                uri = FileProvider.getUriForFile(context, "com.mellavo.acb.provider", file);
            else
                uri = Uri.fromFile(file);
            // setDataAndType sets both at once; setting them separately with setData and setType
            // would clear the other value.
            String mime = IOUtils.getMimeType(uri, context);
            intent.setDataAndType(uri, mime);
            // Grants the viewer temporary read access to the content URI, which it needs to open
            // files served by FileProvider.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Utils.launchIntent(context, intent);
        } else {
            Toast.makeText(context, context.getString(R.string.error_file_not_exist), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Shows a two-button rating prompt; nothing is recorded about the user's choice, so the caller
     * decides when to show it again.
     */
    public static void doShowRateApp(final Activity activity) {
        if (activity==null)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("Rate EESY App");
        builder.setMessage("If you enjoy using EESY App, would you mind taking a moment to rate it? It won't take more than a minute. Thanks for your support!");
        builder.setPositiveButton("Rate", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The store listing is found by this app's own package name; if it is blank, the
                // Rate button does nothing.
                String appPackage = activity.getApplication().getPackageName();
                if (appPackage!=null && !appPackage.trim().contentEquals("")) {
                    try {
                        // Tries the market: scheme first, which opens a store app if one is
                        // installed.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackage));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // If no activity handles market: (startActivity throws
                        // ActivityNotFoundException), the same listing opens as a web page
                        // instead.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackage));
                        activity.startActivity(intent);
                    }
                }
            }
        });
        builder.setNegativeButton("No, thanks", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Callbacks from applyImageCache: onImageCacheApplied when an image has been set or found,
     * onImageCacheFileSaved once the downloaded bytes have been written to the cache file, or at
     * once on a cache hit.
     */
    public interface ApplyImageListener {
        public void onImageCacheApplied(Context context, String url, boolean success);
        public void onImageCacheFileSaved(Context context, String url, boolean success);
    }

    /**
     * Full-size variant of imageCached.
     */
    public static boolean imageCached(final Context context, String url, final ImageView imageView) {
        return imageCached(context, url, imageView, false);
    }

    /**
     * Looks for the image of url in memory and on disk without downloading; on a hit it sets
     * imageView when that is non-null and returns true, and it returns false for a blank url or
     * when nothing is found.
     */
    public static boolean imageCached(final Context context, String url, final ImageView imageView, final boolean downsized) {

        DebugLog.w(context, "imageCached imageUrl:"+(FormatUtility.isValidTrim(url)?url:"NULL")+"|imageView:"+(imageView!=null ? "OKAY":"NULL")+"|downsized:"+downsized+"***");

        // The same url always maps to the same two candidate filenames, a .jpg one and a .png one,
        // so the caches and cache files are shared by every view showing that url.
        if (FormatUtility.isValidTrim(url)) {
            final String filename = FormatUtility.getFilenameFromUrl(url, ".jpg");
            final String filenamePNG = FormatUtility.getFilenameFromUrl(url, ".png");
            // The bitmap caches are always read with false, while the byte caches use the
            // downsized flag.
            Bitmap preBitmap = ((MainApp) context.getApplicationContext()).getCachedBitmap(false, filename);
            Bitmap preBitmapPNG = ((MainApp) context.getApplicationContext()).getCachedBitmap(false, filenamePNG);
            byte[] imageData = ((MainApp) context.getApplicationContext()).getCachedByte(downsized, filename);
            byte[] imageDataPNG = ((MainApp) context.getApplicationContext()).getCachedByte(downsized, filenamePNG);
            // When downsized, the bitmap is decoded from the cached bytes with the argument 64
            // rather than taken from the bitmap cache; with downsized false and a JPG bitmap
            // cached, the first branch below sets it and returns true.
            Bitmap bitmap = (downsized ? Utilities.bitmapDecodeSampled(imageData, 64):preBitmap);
            Bitmap bitmapPNG = (downsized ? Utilities.bitmapDecodeSampled(imageDataPNG, 64):preBitmapPNG);
            // Cache files live in the app cache directory under the same names as the memory cache
            // keys.
            final File file = new File(context.getCacheDir(), filename);
            final File filePNG = new File(context.getCacheDir(), filenamePNG);
            DebugLog.w(context, "imageCached filename:"+(FormatUtility.isValidTrim(filename)?filename:"NULL")+"|filenamePNG:"+(FormatUtility.isValidTrim(filenamePNG)?filenamePNG:"NULL")+"|bitmap:"+(bitmap!=null?"OKAY":"NULL")+"|bitmapPNG:"+(bitmapPNG!=null?"OKAY":"NULL")+"|imageData:"+(imageData!=null ? imageData.length:"NULL")+"|imageDataPNG:"+(imageDataPNG!=null ? imageDataPNG.length:"NULL")+"|file:"+(file.exists() ? file.getPath()+"==="+file.length():"DNE")+"|filePNG:"+(filePNG.exists() ? filePNG.getPath()+"==="+filePNG.length():"DNE")+"***");
            // The order of checks is JPG bitmap, PNG bitmap, JPG bytes, PNG bytes, JPG file, PNG
            // file; the first hit wins, and later sources are not read.
            if (bitmap!=null) {
                // replace imageview src for this item of adapter
                if (imageView!=null) {
                    imageView.setImageBitmap(bitmap);
                }
                return true;
            } else if (bitmapPNG!=null) {
                // replace imageview src for this item of adapter
                if (imageView!=null) {
                    imageView.setImageBitmap(bitmapPNG);
                }
                return true;
            } else if (imageData!=null && imageData.length > 0) {
                // replace imageview src for this item of adapter
                Bitmap imageBitmap = (downsized ? Utilities.bitmapDecodeSampled(imageData, 64) : Utilities.getBitmapFromByteArray(imageData));
                if (imageView != null) {
                    imageView.setImageBitmap(imageBitmap);
                }
                return true;
            } else if (imageDataPNG!=null && imageDataPNG.length > 0) {
                // replace imageview src for this item of adapter
                Bitmap imageBitmap = (downsized ? Utilities.bitmapDecodeSampled(imageDataPNG, 64) : Utilities.getBitmapFromByteArray(imageDataPNG));
                if (imageView != null) {
                    imageView.setImageBitmap(imageBitmap);
                }
                return true;
            } else if (file.exists()) {
                // A disk hit is decoded once and then added to the byte and bitmap caches, so the
                // next call for this url is served from memory.
                Bitmap bitmapFromFile = (downsized ? Utilities.bitmapDecodeSampled(file, 64) : Utilities.getBitmapFromFile(file));
                // True is returned once the file exists, even if decoding it yields a null bitmap;
                // in that case the view is left unchanged.
                byte[] data = Utilities.getByteArrayFromBitmap(bitmapFromFile);
                if (bitmapFromFile!=null && imageView!=null) {
                    // replace imageview src for this item of adapter
                    imageView.setImageBitmap(bitmapFromFile);
                }
                DebugLog.w(context, "imageCached filename:"+(FormatUtility.isValidTrim(filename)?filename:"NULL")+"|bitmapFromFile:"+(bitmapFromFile!=null?"OKAY":"NULL")+"|file:"+(file.exists()?file.getPath()+"==="+file.length():"DNE")+"***");

                ((MainApp)context.getApplicationContext()).addCachedByte(downsized, filename, data);
                ((MainApp)context.getApplicationContext()).addCachedBitmap(downsized, filename, bitmapFromFile);
                return true;
            } else if (filePNG.exists()) {
                // The PNG file is decoded the same way, but its data is cached under the .jpg
                // filename, which the next lookup checks first.
                Bitmap bitmapFromFile = (downsized ? Utilities.bitmapDecodeSampled(filePNG, 64) : Utilities.getBitmapFromFile(filePNG));
                byte[] data = Utilities.getByteArrayFromBitmap(bitmapFromFile);
                if (bitmapFromFile!=null && imageView!=null) {
                    // replace imageview src for this item of adapter
                    imageView.setImageBitmap(bitmapFromFile);
                }
                DebugLog.w(context, "imageCached filenamePNG:"+(FormatUtility.isValidTrim(filenamePNG)?filenamePNG:"NULL")+"|bitmapFromFile:"+(bitmapFromFile!=null?"OKAY":"NULL")+"|filePNG:"+(filePNG.exists()?filePNG.getPath()+"==="+filePNG.length():"DNE")+"***");

                ((MainApp)context.getApplicationContext()).addCachedByte(downsized, filename, data);
                ((MainApp)context.getApplicationContext()).addCachedBitmap(downsized, filename, bitmapFromFile);
                return true;
            }
        }
        return false;
    }

    /**
     * Full-size variant that shows imageResId as a placeholder while downloading.
     */
    public static boolean applyImageCache(final Context context, final String imageUrl, final ImageView imageView, final int imageResId) {
        return applyImageCache(context, imageUrl, imageView, imageResId, false, null);
    }

    /**
     * Variant without a placeholder: -1 fails the imageResId > 0 check.
     */
    public static boolean applyImageCache(final Context context, String url, final ImageView imageView, final boolean downsized) {
        return applyImageCache(context, url, imageView, -1, downsized, null);
    }

    /**
     * Full-size variant without a placeholder that reports progress to listener.
     */
    public static boolean applyImageCache(final Context context, final String imageUrl, final ImageView imageView, ApplyImageListener listener) {
        return applyImageCache(context, imageUrl, imageView, -1, false, listener);
    }

    /**
     * Shows the image for imageUrl from the caches if present; otherwise shows the placeholder,
     * downloads the bytes, sets the image, caches it in memory and writes it to the cache
     * directory. The returned value reflects only the cache lookup, so a download in progress
     * returns false.
     */
    public static boolean applyImageCache(final Context context, final String imageUrl, final ImageView imageView, int imageResId, final boolean downsized, final ApplyImageListener listener) {

        DebugLog.w(context, "applyImageCache imageUrl:"+(FormatUtility.isValidTrim(imageUrl)?imageUrl:"NULL")+"|imageView:"+(imageView!=null ? "OKAY":"NULL")+"***");

        // A blank imageUrl makes imageCached return false, and the download below is also skipped,
        // leaving only the placeholder.
        boolean success = imageCached(context, imageUrl, imageView, downsized);
        // On a miss the placeholder is shown first, so a recycled view does not keep showing a
        // previous item's image while the download runs.
        if (!success) {
            // replace imageview src for this item of adapter
            if (imageView!=null && imageResId > 0) {
                imageView.setImageResource(imageResId);
            }

            // The download task receives the ImageView so that the completion callback can update
            // it.
            if (FormatUtility.isValidTrim(imageUrl)) {
                // download image
                final ImageByteArrayDownloadTask task = new ImageByteArrayDownloadTask(context, imageView, null, null, new ImageByteArrayDownloadTaskListener() {
                    @Override
                    public void onImageByteArrayDownloadCompleted(Context context, ImageView imageView, ProgressBar progressBar, View[] buttonViews, long controlId, int controlPosition, boolean controlBoolean, final String imageUrl, byte[] imageData) {
                        // The bytes are decoded full size or sampled with the argument 64, to
                        // match the downsized flag that imageCached later reads with.
                        final Bitmap imageBitmap = (downsized ? Utilities.bitmapDecodeSampled(imageData, 64) : Utilities.getBitmapFromByteArray(imageData));
                        // The bytes and bitmap are stored under both the .jpg and .png names, so
                        // either lookup in imageCached can hit regardless of the actual format.
                        final String filename = FormatUtility.getFilenameFromUrl(imageUrl, ".jpg");
                        final String filenamePNG = FormatUtility.getFilenameFromUrl(imageUrl, ".png");

                        DebugLog.w(context, "onImageByteArrayDownloadCompleted imageUrl:"+(imageUrl!=null?imageUrl:"NULL")+"|imageBitmap:"+(imageBitmap!=null?"OKAY":"NULL")+"|filename:"+(FormatUtility.isValidTrim(filename)?filename:"NULL")+"|filenamePNG:"+(FormatUtility.isValidTrim(filenamePNG)?filenamePNG:"NULL")+"***");

                        ((MainApp)context.getApplicationContext()).addCachedByte(downsized, filename, imageData);
                        ((MainApp)context.getApplicationContext()).addCachedBitmap(downsized, filename, imageBitmap);
                        ((MainApp)context.getApplicationContext()).addCachedByte(downsized, filenamePNG, imageData);
                        ((MainApp)context.getApplicationContext()).addCachedBitmap(downsized, filenamePNG, imageBitmap);

                        // Only the .jpg file is written below; filePNG is used here only as a
                        // decoding fallback.
                        final File file = new File(context.getCacheDir(), filename);
                        final File filePNG = new File(context.getCacheDir(), filenamePNG);

                        // replace imageview src for this item of adapter
                        if (imageView!=null && imageBitmap!=null) {
                            imageView.setImageBitmap(imageBitmap);
                        } else if (imageView!=null && Utilities.bitmapDecodeSampled(imageData, 1080)!=null) {
                            Bitmap newBitmap = Utilities.bitmapDecodeSampled(imageData,1080);
                            if (newBitmap!=null) {
                                imageView.setImageBitmap(newBitmap);
                            } else if (file.exists() && Utilities.bitmapDecodeSampled(file, 1080)!=null) {
                                newBitmap = Utilities.bitmapDecodeSampled(file, 1080);
                                imageView.setImageBitmap(newBitmap);
                            } else if (filePNG.exists() && Utilities.bitmapDecodeSampled(filePNG, 1080)!=null) {
                                newBitmap = Utilities.bitmapDecodeSampled(filePNG, 1080);
                                imageView.setImageBitmap(newBitmap);
                            }
                        }

                        // onImageCacheApplied always reports true here, even when no bitmap could
                        // be decoded and the view was not updated.
                        if (listener!=null) listener.onImageCacheApplied(context, imageUrl, true);

                        // The raw downloaded bytes are written to the .jpg cache file on a
                        // background task, so later calls, including those after the memory caches
                        // are cleared, find it on disk.
                        FileSaveFromByteArrayTask fileTask = new FileSaveFromByteArrayTask(context, new FileSaveTaskListener() {
                            @Override
                            public void onFileSaveCompleted(Context context, long controlId, int controlPosition, File savedFile, boolean success) {
                                DebugLog.w(context, "onFileSaveCompleted file:"+(savedFile!=null && savedFile.exists() ? savedFile.getPath()+"==="+savedFile.length():"NULL")+"***");
                                if (listener!=null) listener.onImageCacheFileSaved(context, imageUrl, success);
                            }
                        }, null, -1, -1, false, "", imageData);
                        // THREAD_POOL_EXECUTOR runs the save in parallel instead of queuing it on
                        // AsyncTask's default serial executor behind other tasks.
                        fileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, file);
                    }
                }, null, -1, -1, false, false, "");
                // The download also uses the thread pool, so many list items can load their images
                // at once.
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageUrl);
            }
        } else {
            // On a cache hit both callbacks fire at once with true, since no download or file
            // write is pending.
            if (listener!=null) {
                listener.onImageCacheApplied(context, imageUrl, success);
                listener.onImageCacheFileSaved(context, imageUrl, success);
            }
        }

        // True means the image came from a cache; false means a download was started or the url
        // was blank.
        return success;
    }

    /**
     * Recolours drawable with the app's primary and secondary colours from resources.
     */
    public static void applyDrawableBackground(Activity activity, Drawable drawable) {
        int colorState1 = activity.getResources().getColor(R.color.primaryColor);
        int colorState2 = activity.getResources().getColor(R.color.secondaryColor);
        applyDrawableBackground(activity, drawable, colorState1, colorState2);
    }

    /**
     * Recolours drawable according to its runtime class; a drawable matching none of the checked
     * classes is left unchanged.
     */
    public static void applyDrawableBackground(Activity activity, Drawable drawable, int colorState1, int colorState2) {
        // The current state and the framework state ids are only logged, for comparing drawable
        // states with the attributes below.
        int[] drawableState = drawable.getState();
        DebugLog.w(activity, "drawableStateLength:" + drawableState.length+"***");
        for (int d=0; d<drawableState.length; d++) {
            DebugLog.w(activity, "drawableState:" + drawableState[d] + "|state_enabled:" + android.R.attr.state_enabled + "|state_multiline:" + android.R.attr.state_multiline+"***");
        }
        // RippleDrawable exists only from Lollipop on, so the cast and the call to setColor are
        // guarded by the SDK check.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
            if (drawable instanceof android.graphics.drawable.RippleDrawable) {
                DebugLog.w(activity, "RippleDrawable drawable");
                RippleDrawable rippledDrawaable = ((android.graphics.drawable.RippleDrawable) drawable);
                // mutate gives this drawable its own state, so recolouring does not change other
                // drawables loaded from the same resource.
                rippledDrawaable.mutate();

                // Create a ColorStateList for this drawable.  Assign the state list array to an
                // array of states, and assign ordered colors for these states to an array of colors.

                int[][] states = {
                        { android.R.attr.state_checked },
                        { android.R.attr.state_enabled },
                        { -android.R.attr.state_enabled },
                        { android.R.attr.state_pressed },
                        { -android.R.attr.state_pressed },
                        { android.R.attr.state_selected },
                        { -android.R.attr.state_selected },
                };
                // colors[i] applies to states[i]; ColorStateList picks the first entry whose spec
                // matches the drawable's current state, so a disabled drawable gets colorState2
                // and a checked one gets colorState1.
                int[] colors = {
                        colorState1,
                        colorState1,
                        colorState2,
                        colorState2,
                        colorState1,
                        colorState2,
                        colorState1
                };
                // The same list sets the ripple colour and the tint, so both follow the drawable's
                // state.
                ColorStateList colorStateList = new ColorStateList(states, colors);
                rippledDrawaable.setColor(colorStateList);
                rippledDrawaable.setTintList(colorStateList);
            }
        }

        // ShapeDrawable has no setColor, so its paint is recoloured instead, with colorState1
        // only.
        if (drawable instanceof android.graphics.drawable.ShapeDrawable) {
            DebugLog.w(activity, "ShapeDrawable drawable");
            ShapeDrawable shapeDrawable = ((android.graphics.drawable.ShapeDrawable) drawable);
            shapeDrawable.getPaint().setColor(colorState1);
        }

        // The checks are separate ifs rather than else-ifs; each one tests its own drawable class
        // independently.
        if (drawable instanceof android.graphics.drawable.GradientDrawable) {
            DebugLog.w(activity, "GradientDrawable drawable");
            GradientDrawable gradientDrawable = ((android.graphics.drawable.GradientDrawable) drawable);
            gradientDrawable.setColor(colorState1);
        }

        // ColorDrawable gets colorState1 as a flat colour, with no state handling.
        if (drawable instanceof android.graphics.drawable.ColorDrawable) {
            DebugLog.w(activity, "ColorDrawable drawable");
            ColorDrawable colorDrawable = ((android.graphics.drawable.ColorDrawable) drawable);
            colorDrawable.setColor(colorState1);
        }
    }
}
