/*
 * Builds, posts and cancels status-bar notifications, all through the application context's
 * NotificationManager. The notify overloads go through getNotification, which wraps the target
 * activity in a PendingIntent and builds the notification with NotificationCompat on Jelly Bean
 * and later, or with the framework builder below that. notify then adds sound, vibration and
 * lights defaults, registers a channel on Android O and later, and posts the notification. Each
 * notification id gets its own channel, "notifChannel_" plus the id, so id 7 posts on channel
 * "notifChannel_7". ringVibrateLights repeats these steps inline for a notification with no
 * content, and cancel and cancelAll remove what was posted.
 */
package com.belrifen.dev.wrappers;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.belrifen.dev.utilities.FormatUtility;

public class NotificationMessage {

    /**
     * Key under which the opened activity finds the extra string; only the full notify overload,
     * through getNotification, ever sets it.
     */
    public static final String NOTIFICATION_INTENT_EXTRA = "notificationIntentExtra";

    /**
     * Returns the built notification without posting it; channelDefault serves both as the
     * NotificationCompat channel id and, through its hash, as the PendingIntent request code.
     */
    @SuppressLint("NewApi")
    private static Notification getNotification(Context context, Class<?> resultActivityClass, String channelDefault, int iconId, String title, String text, int number, String extra, NotificationCompat.Style notificationStyleNotNull) {

        DebugLog.w(context, "NotificationMessage getNotification buildVersion:" + Build.VERSION.SDK_INT + "|JELLY_BEAN:" + Build.VERSION_CODES.JELLY_BEAN + "***");

        Notification notification = null;
        Intent resultIntent = new Intent(context.getApplicationContext(),
                resultActivityClass);

        // The extra is attached only when FormatUtility.isValid accepts it; otherwise the intent
        // carries nothing under NOTIFICATION_INTENT_EXTRA.
        if (FormatUtility.isValid(extra))
            resultIntent.putExtra(NOTIFICATION_INTENT_EXTRA, extra);
        // NEW_TASK is required to start an activity from outside an activity context, and
        // CLEAR_TASK first clears any existing task for that activity, so a tap opens the activity
        // on top of an empty task.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code is derived from the channel id, which is unique per notification id,
        // so each notification keeps its own PendingIntent slot and its own extras.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(), channelDefault.hashCode(), resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        // Only this branch passes the channel id to the builder; the framework builder below is
        // given none.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.Builder nb = new NotificationCompat.Builder(context.getApplicationContext(),channelDefault).setContentTitle(title).setContentText(text).setTicker(text).setNumber(number).setSmallIcon(iconId).setContentIntent(resultPendingIntent);
            // With a null style the builder keeps its default layout.
            if (notificationStyleNotNull!=null)
                nb.setStyle(notificationStyleNotNull);
            notification = nb.build();
        }
        else {
            Notification.Builder builder = new Notification.Builder(
                    context.getApplicationContext()).setContentTitle(title)
                    .setContentText(text).setTicker(text).setNumber(number)
                    .setSmallIcon(iconId).setContentIntent(resultPendingIntent);
            notification = builder.build();
        }

        return notification;
    }

    public static void notify(Context context, int notificationId, Class<?> resultActivityClass, int iconId, String title, String text, int number, String extra, NotificationCompat.Style notificationStyleNotNull) {

        // For example, notificationId 7 gives "notifChannel_7", so different ids get different
        // channels and repeated posts with one id reuse the same channel.
        String channelDefault = "notifChannel_"+notificationId;

        DebugLog.w(context, "NotificationMessage notify notificationStyleNotNull:"+(notificationStyleNotNull!=null)+"|notificationId:" + notificationId + "|channelId:"+channelDefault+"|title:" + title + "|text:" + text + "|badgeCount:" + number + "|intentExtra:" + (extra != null ? extra : "NULL") + "***");

        Notification notification = getNotification(context, resultActivityClass, channelDefault, iconId, title, text, number, extra, notificationStyleNotNull);
        if (notification != null) {
            // The defaults are ORed in after building, which adds sound, vibration and lights to
            // whatever defaults the builder already set.
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            // If the system service is unavailable, the notification is built but never posted.
            if (notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // Creating a channel whose id already exists does not fail, so this runs on
                    // every post and updates the channel's name to the latest title, while the
                    // channel keeps the importance it was first given.
                    NotificationChannel nc = new NotificationChannel(channelDefault, title, NotificationManager.IMPORTANCE_HIGH);
                    notificationManager.createNotificationChannel(nc);
                }
                // Posting an id that is already showing replaces that notification instead of
                // adding a second one.
                notificationManager.notify(notificationId, notification);
            }
        }
    }

    /**
     * Logs its own line and then delegates with a null extra, so each call writes two log entries.
     */
    public static void notify(Context context, int notificationId, Class<?> resultActivityClass, int iconId, String title, String text, int number, NotificationCompat.Style notificationStyleNotNull) {
        DebugLog.w(context, "NotificationMessage notify notificationStyleNotNull:"+(notificationStyleNotNull!=null)+"|notificationId:" + notificationId + "|title:" + title + "|text:" + text + "***");

        notify(context, notificationId, resultActivityClass, iconId, title, text, number, null, notificationStyleNotNull);
    }

    /**
     * Posts a notification with no title or text, using the application icon, that only triggers
     * sound, vibration and lights, replacing any notification with the same id.
     */
    @SuppressLint("NewApi")
    public static void ringVibrateLights(Context context, int notificationId, Class<?> resultActivityClass) {

        DebugLog.w(context, "NotificationMessage ringVibrateLights notificationId:" + notificationId + "***");
        // Uses the same per-id channel naming as notify, so this method and notify called with the
        // same id share one channel and replace each other's notification.
        String channelDefault = "notifChannel_"+notificationId;


        Notification notification = null;
        Intent resultIntent = new Intent(context.getApplicationContext(),
                resultActivityClass);

        resultIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // The request code here is fixed at 0, so every call of this method shares one
        // PendingIntent and FLAG_UPDATE_CURRENT only refreshes it, whereas notify keys on the hash
        // of the channel id.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                context.getApplicationContext(), 0, resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            NotificationCompat.Style notificationStyle = new NotificationCompat.BigTextStyle();
            // This builder uses the per-id channel and the application icon as small icon.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(
                    context.getApplicationContext(), channelDefault)
                            .setSmallIcon(context.getApplicationInfo().icon)
                            .setContentIntent(resultPendingIntent);
            builder.setStyle(notificationStyle);
            notification = builder.build();
        }
        else {
            Notification.Builder builder = new Notification.Builder(
                    context.getApplicationContext())
                    .setSmallIcon(context.getApplicationInfo().icon)
                    .setContentIntent(resultPendingIntent);
            notification = builder.build();
        }
        if (notification != null) {
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
            notification.defaults |= Notification.DEFAULT_LIGHTS;
            NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // The channel is named after its id, because this notification has no title to
                // use.
                NotificationChannel nc = new NotificationChannel(channelDefault, channelDefault, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(nc);
            }
            notificationManager.notify(notificationId, notification);
        }
    }

    /**
     * Removes one posted notification by its id; the channel created for it stays registered.
     */
    public static void cancel(Context context, int notificationId) {

        DebugLog.w(context, "NotificationMessage cancel notificationId:" + notificationId + "***");

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(notificationId);
    }

    /**
     * Removes every notification this app has posted, whatever its id.
     */
    public static void cancelAll(Context context) {

        DebugLog.w(context, "NotificationMessage cancelAll");

        NotificationManager notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
