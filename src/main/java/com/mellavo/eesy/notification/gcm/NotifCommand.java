/*
 * Turns a received push intent into a system notification, then always triggers a notification
 * sync. execute checks the push preference; only when it is enabled does it store the
 * NotificationManager in a field and wrap the intent extras in a NotificationModel for
 * sendNotification, which posts one notification per message under the model's id. The grouped
 * methods read the same field, so execute must have stored the manager first; they post a member
 * notification tagged with the collapse key and, on API 23 and up, a summary built from that
 * group's active notifications.
 */
package com.mellavo.eesy.notification.gcm;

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

import com.mellavo.eesy.R;
import com.mellavo.eesy.notification.NotificationActivity;
import com.mellavo.eesy.util.AppUtils;
import com.mellavo.eesy.util.PreferencesWrapper;
import com.mellavo.eesylib.util.DebugLog;

import java.util.ArrayList;

public class NotifCommand {
    private NotificationManager mNotificationManager;

    public void execute(Context context, Intent intent) {
        // only show the notification when the setting is enabled
       if (PreferencesWrapper.isPushNotifEnabled(context)) {

           // Kept in a field because the posting methods read it instead of taking it as a
           // parameter; when the setting is off it is left unset.
           mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
           sendNotification(context, new NotificationModel(intent.getExtras()));
       }
        // Sits outside the preference check, so the sync happens even when push notifications are
        // turned off.
        AppUtils.doNotificationSync(context);
    }

    private void sendNotification(Context context, NotificationModel notificationModel) {
        if (notificationModel != null) {
            DebugLog.w(context, "sendNotification notificationModel:" + notificationModel.getTitle() + " - " + notificationModel.getBody() + "***");
        } else {
            DebugLog.w(context, "sendNotification notificationModel:NULL***");
        }

        // Without a manager nothing is posted, though the log lines above still record the
        // attempt.
        if (mNotificationManager == null)
            return;

        Intent notifIntent = new Intent(context, NotificationActivity.class);
        notifIntent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification from here shares one
        // PendingIntent, whose extras are refreshed by the latest call rather than a new one being
        // created.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notifIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Bitmap bmIcon = BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);

            // The fixed 99 only names the channel, giving "notifChannel_99"; each notification is
            // posted under the model's own id, so successive messages show as separate entries
            // instead of replacing one another.
            int notificationId = 99;
            String channelId = "notifChannel_"+notificationId;
            DebugLog.w(context, "sendNotification notificationId:" + notificationId + "|channelId:" + channelId + "***");
            Notification.Builder builder;
            // API 16 and up use the support builder, which also takes the channel id; older
            // devices fall back to the platform builder with the same content, big-text style and
            // tap action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                NotificationCompat.Builder builderCompat = new NotificationCompat.Builder(context.getApplicationContext(), channelId)
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(notificationModel.getBody())
                        .setStyle(new NotificationCompat.BigTextStyle().bigText(notificationModel.getBody()))
                        .setLargeIcon(bmIcon)
                        .setSmallIcon(R.drawable.ic_system_notification)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);



                // From API 26 a notification is shown only on an existing channel, so the channel
                // is created before notify; repeating the call for an existing id does not change
                // its importance.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

                    NotificationChannel notificationChannel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                }


                mNotificationManager.notify(notificationModel.getId(), builderCompat.build());

            } else {
                builder = new Notification.Builder(context.getApplicationContext())
                        .setContentTitle(context.getString(R.string.app_name))
                        .setContentText(notificationModel.getBody())
                        .setStyle(new Notification.BigTextStyle().bigText(notificationModel.getBody()))
                        .setLargeIcon(bmIcon)
                        .setSmallIcon(R.drawable.ic_system_notification)
                        .setAutoCancel(true)
                        .setContentIntent(contentIntent);

                mNotificationManager.notify(notificationModel.getId(), builder.build());
            }
    }

    /**
     * Posts one member of a stack: the collapse key serves as both group and tag, the model id as
     * id, and then a summary is considered for that group.
     */
    private void sendNotificationGrouped(Context context, NotificationModel notif) {
       NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setContentTitle(context.getString(R.string.app_name))
        .setContentText(notif.getBody())
        .setGroup(notif.getGroup())
        .setSmallIcon(R.drawable.ic_system_notification)
        .setAutoCancel(true);

        Intent resultIntent = new Intent(context, NotificationActivity.class);
        resultIntent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);
        resultIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT lets this tap intent fire only once.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);
        mBuilder.setContentIntent(resultPendingIntent);
        Notification newNotification = mBuilder.build();
        mNotificationManager.notify(notif.getGroup(), notif.getId(), newNotification);
        // build summary
        sendStackNotificationIfNeeded(context, notif);

    }

    /**
     * Builds or refreshes the group summary when at least two member notifications of one group
     * are active; for example two showing messages with the same collapse key give a summary
     * counting 2, with one inbox line per message text.
     */
    private void sendStackNotificationIfNeeded(Context context, NotificationModel notif) {
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // getActiveNotifications needs API 23
            // loop thru existing notifications
            ArrayList<StatusBarNotification> originalNotifications = new ArrayList<>();
            StatusBarNotification[] activeNotifications = mNotificationManager.getActiveNotifications();
            for (StatusBarNotification statusBarNotification : activeNotifications) {
                // A null group matches nothing, so no summary is built; the summary itself is
                // skipped by its reserved id TYPE_STACK so it never counts as a member.
                if (notif.getGroup() != null && notif.getGroup().equals(statusBarNotification.getNotification().getGroup())) {
                    if (statusBarNotification.getId() != NotificationModel.TYPE_STACK) {
                        originalNotifications.add(statusBarNotification);
                    }
                }
            }
            if (originalNotifications.size() > 1) {

                String lineMsg = context.getResources().getQuantityString(R.plurals.notif_summary, originalNotifications.size());
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
                mBuilder.setContentTitle(context.getString(R.string.app_name))
                        .setContentText(String.format(lineMsg, originalNotifications.size()));

                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle();

                for (StatusBarNotification notifications : originalNotifications) {
                  String existingLine = (String) notifications.getNotification().extras.get(Notification.EXTRA_TEXT);
                  // Members without text add no line but still count toward the total.
                  if (existingLine!= null) {
                      inboxStyle.addLine(existingLine);

                  }
                }
                inboxStyle.setSummaryText(String.format(lineMsg, originalNotifications.size()));
                mBuilder.setStyle(inboxStyle)
                        .setGroup(notif.getGroup())
                        .setGroupSummary(true)
                        .setAutoCancel(true)
                        .setSmallIcon(R.drawable.ic_system_notification);

                Intent stackIntent = new Intent(context, NotificationActivity.class);
                stackIntent.putExtra("com.mellavo.eesy.EXTRA_FROM_NOTIF", true);
                stackIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                PendingIntent stackPendingIntent = PendingIntent.getActivity(context, 0,
                        stackIntent, PendingIntent.FLAG_ONE_SHOT);
                mBuilder.setContentIntent(stackPendingIntent);

                Notification stackBuilder = mBuilder.build();
                stackBuilder.defaults = Notification.DEFAULT_ALL;

                // Using the group as tag and the fixed TYPE_STACK id makes each new summary
                // replace the previous one for that group.
                mNotificationManager.notify(notif.getGroup(), NotificationModel.TYPE_STACK, stackBuilder);
            }
        }
    }
}
