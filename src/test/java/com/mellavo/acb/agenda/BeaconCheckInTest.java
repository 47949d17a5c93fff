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
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Check-in at the lobby beacon while a day's registration window is open. */
public class BeaconCheckInTest extends AppTestSupport {

    /** The event's registration form, on a port of its own so that its posts can be read here. */
    private static final long HOUR = 3600000L;
    private HttpServer form;
    private String today;
    private final List<String> checkIns = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        form = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        form.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                checkIns.add(new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A").next());
                exchange.sendResponseHeaders(200, 2);
                exchange.getResponseBody().write("OK".getBytes("UTF-8"));
                exchange.close();
            }
        });
        form.start();
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/properties/formRegistrationUrl")
                .setValue("http://127.0.0.1:" + form.getAddress().getPort() + "/forms/registration");
        // the organiser opens Day 1's registration from an hour ago to an hour from now
        SimpleDateFormat window = new SimpleDateFormat("M/d/yyyy HH:mm", Locale.US);
        long now = System.currentTimeMillis();
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/tabs/0/startDate").setValue(window.format(new Date(now - HOUR)));
        FirebaseDatabase.getInstance().getReference("GANAPP/DEMO27/tabs/0/endDate").setValue(window.format(new Date(now + HOUR)));
        today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(now));
        BluetoothAdapter.getDefaultAdapter().enable();
        ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter().enable();
    }

    @After
    public void tearDown() {
        form.stop(0);
    }

    /** The schedule goes to the background and comes back, once the day tabs have loaded. */
    private static void leaveAndComeBack(Activity main) {
        Instrumentation instrumentation = androidx.test.platform.app.InstrumentationRegistry.getInstrumentation();
        instrumentation.callActivityOnStop(main);
        instrumentation.callActivityOnRestart(main);
        instrumentation.callActivityOnStart(main);
        idle();
    }

    @Test
    public void enteringTheLobbyChecksTheAttendeeIn() throws Exception {
        Activity main = startAtHome();
        leaveAndComeBack(main);
        assertEquals(1, BeaconManager.simulateEnter("lobby-entrance"));
        idle();
        confirmDialog();
        for (int i = 0; i < 100 && !PreferencesWrapper.isRegistered(main, today); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(PreferencesWrapper.isRegistered(main, today));
        assertEquals(1, checkIns.size());
        assertTrue(checkIns.get(0), checkIns.get(0).startsWith("entry.2049471890=Ana+Lee&entry.1005469247=attendee"));
        assertFalse(((MainApp) main.getApplication()).isBeaconNotificationsEnabled());
    }

    @Test
    public void aDayAlreadyCheckedInMonitorsNoBeacon() throws Exception {
        Activity main = startAtHome();
        PreferencesWrapper.setRegistered(main, today);
        leaveAndComeBack(main);
        assertEquals(0, BeaconManager.simulateEnter("lobby-entrance"));
    }
}
