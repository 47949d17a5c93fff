/*
 * Checks that the lobby beacon checks an attendee in only while Day 1's registration window is
 * open, and only once per day. setUp writes a window around the current time into the database and
 * turns Bluetooth on, then each test starts at home. Entering the beacon region raises a dialog,
 * and confirming it marks today registered and posts the registration form. A day already marked
 * registered arms no region once the schedule returns from the background.
 */
package com.mellavo.acb.agenda;

import android.app.Activity;
import android.app.Instrumentation;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.estimote.coresdk.service.BeaconManager;
import com.google.firebase.database.FirebaseDatabase;
import com.mellavo.acb.AppTestSupport;
import com.mellavo.acb.MainApp;
import com.mellavo.acb.util.PreferencesWrapper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Check-in at the lobby beacon while a day's registration window is open. */
public class BeaconCheckInTest extends AppTestSupport {

    /**
     * One hour in milliseconds, the half-width of the window set around now.
     */
    private static final long HOUR = 3600000L;
    /**
     * Today's date as yyyy-MM-dd, the key the registered flag is written and read under.
     */
    private String today;

    @Before
    public void setUp() throws Exception {
        // the organiser opens Day 1's registration from an hour ago to an hour from now
        SimpleDateFormat window = new SimpleDateFormat("M/d/yyyy HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        // With a fixed US-locale pattern and bounds one hour either side, now always lies inside
        // the window whatever the device locale.
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/tabs/0/startDate").setValue(window.format(new Date(now - HOUR)));
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/tabs/0/endDate").setValue(window.format(new Date(now + HOUR)));
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
        // Both the default adapter and the Bluetooth service's adapter are enabled, so Bluetooth
        // reads as on whichever route is asked.
        BluetoothAdapter.getDefaultAdapter().enable();
        ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
    }

    /** The schedule goes to the background and comes back, once the day tabs have loaded. */
    private static void leaveAndComeBack(Activity main) {
        Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        // Stop, restart, start is the order an activity goes through when it returns from the
        // background, so anything tied to those callbacks runs again.
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        idle();
    }

    @Test
    public void enteringTheLobbyChecksTheAttendeeIn() throws Exception {
        // armed on the schedule's first opening, once its tabs show the open window
        Activity main = startAtHome();
        // The result of 1 here, against 0 in the test below, is what separates an armed lobby
        // region from an unarmed one.
        assertEquals(1, BeaconManager.simulateEnter("lobby-entrance"));
        idle();
        confirmDialog();
        // Check-in finishes asynchronously, so this polls up to 100 times at 50 ms, about five
        // seconds, running the looper each round.
        for (int i = 0; i < 100 && !PreferencesWrapper.isRegistered(main, today); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(PreferencesWrapper.isRegistered(main, today));
        List<String> checkIns = postedBodies("/forms/registration");
        // Exactly one post: a second would mean the check-in ran twice.
        assertEquals(1, checkIns.size());
        assertTrue(checkIns.get(0), checkIns.get(0).startsWith("entry.2049471890=Ana+Lee&entry.1005469247=attendee"));
        assertFalse(((MainApp) main.getApplication()).isBeaconNotificationsEnabled());
    }

    @Test
    public void aDayAlreadyCheckedInMonitorsNoBeacon() throws Exception {
        Activity main = startAtHome();
        // Today is marked registered before the schedule comes back, so nothing is left to arm.
        PreferencesWrapper.setRegistered(main, today);
        leaveAndComeBack(main);
        assertEquals(0, BeaconManager.simulateEnter("lobby-entrance"));
    }
}
