/*
 * Robolectric tests of the notification inbox and push handling. `runStartedSync` runs the
 * `SyncService` that the app started and waits until its rows and result have reached the main
 * looper. The notices it writes are the three that the tests count and order. `badge` reads the
 * bell's count, and `shownNotifications` counts what the system notification manager displays.
 * Opening the inbox marks every notice read. A push shows a system notification unless the app is
 * in the background with push turned off, and a push still leads to a sync either way.
 */
package com.mellavo.acb.notification;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.R;
import com.mellavo.acb.data.SyncService;
import com.mellavo.acb.data.model.Notification;
import com.mellavo.acb.util.PreferencesWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The inbox behind the schedule's bell, fed from the event's notices sheet, and push messages. */
public class NotificationsTest extends AppTestSupport {

    /**
     * This is the standard action that push messages from Google's messaging service arrive with.
     * Sending it as an ordered broadcast reaches the app's push receiver.
     */
    private static final String PUSH = "com.google.android.c2dm.intent.RECEIVE";

    /** Runs the sync that the app asked the system to start, until its result is broadcast. */
    private static void runStartedSync() throws InterruptedException {
        // The loop skips any other recorded service starts, including ones without a component,
        // until it reaches the start for `SyncService`.
        Intent sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        while (sync.getComponent() == null || !SyncService.class.getName().equals(sync.getComponent().getClassName())) {
            sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        }
        SyncService service = Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1).get();
        Realm realm = Realm.getDefaultInstance();
        // The loop polls up to 100 times at 50 ms (about 5 s) until the sync has written at least
        // one `Notification` row.
        for (int i = 0; i < 100 && realm.where(Notification.class).count() == 0; i++) {
            Thread.sleep(50);
            idle();
        }
        Thread.sleep(200); // the task's result reaches the main looper after the rows
        idle();
        realm.close();
        // The sync stops itself once its work is done.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** The count on the bell, "" while it is hidden. */
    private static String badge(Activity main) {
        // A hidden badge container reads as "", so a test can assert the bell shows nothing.
        return main.findViewById(R.id.badge_container_text).getVisibility() == View.VISIBLE
                ? ((TextView) main.findViewById(R.id.badge_text)).getText().toString() : "";
    }

    private static int shownNotifications(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().size();
    }

    @Test
    public void bellOpensTheInboxSyncedFromTheSheetAndMarksItRead() throws Exception {
        Activity main = startAtHome();
        ((View) main.findViewById(R.id.menu_badge_icon).getParent()).performClick();
        idle();
        Activity inbox = followStarted(main);
        runStartedSync();

        String screen = screenText(inbox);
        int lunch = screen.indexOf("Lunch is served on the second floor.");
        int keynote = screen.indexOf("The keynote starts in Hall A in 30 minutes.");
        int welcome = screen.indexOf("Welcome! Registration is open at the lobby from 8:00.");
        // `0 <= lunch` together with the strict order also proves the other two were found. For
        // example, lunch 0 forces keynote to be at least 1 and welcome at least 2, so neither can
        // be -1. The newest notice is listed first.
        assertTrue(screen, 0 <= lunch && lunch < keynote && keynote < welcome);
        Realm realm = Realm.getDefaultInstance();
        assertEquals(3, realm.where(Notification.class).count());
        // After the inbox opens, no notice is still unread, so the bell's badge is hidden.
        assertEquals(0, realm.where(Notification.class).equalTo("isUnRead", true).count());
        realm.close();
        assertEquals("", badge(main));
    }

    @Test
    public void pushOnTheScheduleShowsANotificationAndTheSyncedCountOnTheBell() throws Exception {
        Activity main = startAtHome();
        main.sendOrderedBroadcast(new Intent(PUSH).putExtra("gcm.notification.body", "Doors open"), null);
        idle();
        assertEquals(1, shownNotifications(main));
        android.app.Notification shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications().get(0);
        assertEquals("Doors open", shown.extras.getString(android.app.Notification.EXTRA_TEXT));

        runStartedSync();
        // The push triggered a sync, and the bell then shows the 3 unread notices it brought.
        assertEquals("3", badge(main));
    }

    @Test
    public void pushInTheBackgroundWithPushOffShowsNothingButStillSyncs() throws Exception {
        Activity main = startAtHome();
        // Stopping the activity puts the app in the background. Together with push turned off,
        // this must suppress the system notification but not the sync, which still leaves 3 unread
        // rows.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnStop(main);
        PreferenceManager.getDefaultSharedPreferences(main).edit()
                .putBoolean(PreferencesWrapper.SETTINGS_PUSH_NOTIF, false).commit();
        main.sendOrderedBroadcast(new Intent(PUSH).putExtra("gcm.notification.body", "Doors open"), null);
        idle();
        assertEquals(0, shownNotifications(main));
        runStartedSync();
        Realm realm = Realm.getDefaultInstance();
        assertEquals(3, realm.where(Notification.class).equalTo("isUnRead", true).count());
        realm.close();
    }
}
