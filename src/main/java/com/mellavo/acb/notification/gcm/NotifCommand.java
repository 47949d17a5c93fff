/*
 * Turns a received push intent into a system notification, then triggers a notification sync.
 * execute checks the push preference, stores the NotificationManager in a field, wraps the intent
 * extras in a NotificationModel and calls sendNotification. The sync runs whether or not the
 * preference is on. sendNotification posts one notification that opens NotificationActivity, using
 * NotificationCompat with a high-importance channel on O and later, and the framework builder
 * below Jelly Bean. sendNotificationGrouped posts under the model's group tag, then
 * sendStackNotificationIfNeeded adds an inbox summary. The manager field is set only in execute,
 * so the private methods depend on it running first.
 */
package com.mellavo.acb.notification.gcm;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.support.v4.app.NotificationCompat;

import com.mellavo.acb.R;
import com.mellavo.acb.notification.NotificationActivity;
import com.mellavo.acb.util.AppUtils;
import com.mellavo.acb.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;

public class NotifCommand {

    /**
     * Set only by execute when push notifications are enabled; otherwise it stays null, which
     * sendNotification checks before posting.
     */
    private NotificationManager notificationManager;

    public void execute(Context context, Intent intent) {
        // When the preference is off, no notification is posted, but the sync on the next line
        // still runs.
        if (PreferencesWrapper.isPushNotifEnabled(context)) {
            notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            sendNotification(context, new NotificationModel(intent.getExtras()));
        }
        AppUtils.doNotificationSync(context);
    }

    private void sendNotification(Context context, NotificationModel notificationModel) {
        DebugLog.w(context, "sendNotification notificationModel:" + (notificationModel!=null?notificationModel.getTitle() + " - " + notificationModel.getBody():"NULL") + "***");

        // Returns without posting when execute has not set the manager.
        if (notificationManager == null) {
            return;
        }

        Intent resultIntent = new Intent(context, NotificationActivity.class);
        // The boolean extra marks that the activity was opened from a notification.
        resultIntent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification share one
        // PendingIntent, whose extras are overwritten by the latest call; the extras here are
        // identical, so every tap opens the same activity.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        Bitmap largeIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

        // This number only builds the channel name, giving "notifChannel_99" every time; the
        // posted notification uses the model's id instead.
        int notificationId = 99;
        String channelId = "notifChannel_" + notificationId;

        DebugLog.w(context, "sendNotification notificationId:" + notificationId + "|channelId:" + channelId + "***");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            final NotificationCompat.Builder notificationBuilder;
            // The title is always the app name, and the model's title is only logged; the body
            // serves as both the short text and the expanded big text.
            notificationBuilder = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationModel.getBody())
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationModel.getBody()))
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_system_notification)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // On O and later a notification needs a valid channel to be shown. Creating a
                // channel with an existing id updates that channel and adds no second one, so
                // repeating this on every push keeps one channel.
                NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_name),
                        android.app.NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(notificationChannel);
            }

            // Each NotificationModel takes an id from the current second, raised above the last
            // issued id, so successive pushes appear as separate notifications instead of
            // replacing one another.
            notificationManager.notify(notificationModel.getId(), notificationBuilder.build());
        } else {
            final Notification.Builder notificationBuilder;
            notificationBuilder = new Notification.Builder(context.getApplicationContext())
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(notificationModel.getBody())
                    .setStyle(new Notification.BigTextStyle().bigText(notificationModel.getBody()))
                    .setLargeIcon(largeIcon)
                    .setSmallIcon(R.drawable.ic_system_notification)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent);

            notificationManager.notify(notificationModel.getId(), notificationBuilder.build());
        }
    }

    /**
     * The pair of group tag (the collapse_key extra) and model id identifies the posted
     * notification; the summary check runs after posting so that this notification is counted
     * among the active ones.
     */
    private void sendNotificationGrouped(Context context, NotificationModel notif) {
        final NotificationCompat.Builder builder;

        builder = new NotificationCompat.Builder(context);
        builder.setContentTitle(context.getString(R.string.app_name))
                .setContentText(notif.getBody())
                .setGroup(notif.getGroup())
                .setSmallIcon(R.drawable.ic_system_notification)
                .setAutoCancel(true);

        Intent resultIntent = new Intent(context, NotificationActivity.class);
        resultIntent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);
        // CLEAR_TOP clears any activities above an existing NotificationActivity in the task
        // instead of stacking a new one.
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        builder.setContentIntent(resultPendingIntent);

        Notification builtNotification = builder.build();
        notificationManager.notify(notif.getGroup(), notif.getId(), builtNotification);

        sendStackNotificationIfNeeded(context, notif);
    }


    /**
     * Collects the active notifications in the same group, excluding the summary itself (id
     * TYPE_STACK). When two or more are showing, it posts a summary under the group tag with id
     * TYPE_STACK. Example: three notifications showing with collapse_key "x" give a summary whose
     * text is the plural string for 3 and whose inbox lists their three texts.
     */
    private void sendStackNotificationIfNeeded(Context context, NotificationModel notif) {
        // getActiveNotifications is only available from android M+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<StatusBarNotification> groupedNotifications = new ArrayList<>();
            for (StatusBarNotification sbn : notificationManager.getActiveNotifications()) {
                // A null group matches nothing, so no summary is posted for ungrouped messages.
                if (notif.getGroup() != null && notif.getGroup().equals(sbn.getNotification().getGroup())
                        && sbn.getId() != NotificationModel.TYPE_STACK) {
                    groupedNotifications.add(sbn);
                }
            }
            // Zero or one match needs no summary.
            if (groupedNotifications.size() > 1) {
                // The plural form is chosen by count and then formatted with the same count.
                String content = context.getResources().getQuantityString(R.plurals.notif_summary, groupedNotifications.size());
                final NotificationCompat.Builder builder;

                builder = new NotificationCompat.Builder(context);
                builder.setContentTitle(context.getString(R.string.app_name))
                        .setContentText(String.format(content, groupedNotifications.size()));
                final NotificationCompat.InboxStyle inbox = new NotificationCompat.InboxStyle();
                for (StatusBarNotification sbn : groupedNotifications) {
                    // Each line comes from an active notification's EXTRA_TEXT; notifications
                    // without text add no line.
                    String stackNotificationLine = (String) sbn.getNotification().extras.get(Notification.EXTRA_TEXT);
                    if (stackNotificationLine != null) {
                        inbox.addLine(stackNotificationLine);
                    }
                }

                inbox.setSummaryText(String.format(content, groupedNotifications.size()));
                builder.setStyle(inbox)
                        .setGroup(notif.getGroup())
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_system_notification);

                Intent resultIntent = new Intent(context, NotificationActivity.class);
                resultIntent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);
                resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
                builder.setContentIntent(resultPendingIntent);

                Notification stackNotification = builder.build();
                // DEFAULT_ALL turns on the default sound, vibration and lights for the summary.
                stackNotification.defaults = Notification.DEFAULT_ALL;
                // Because the id TYPE_STACK is fixed under the group tag, each later summary
                // replaces the earlier one for that group instead of adding another.
                notificationManager.notify(notif.getGroup(), NotificationModel.TYPE_STACK, stackNotification);
            }
        }
    }
}
