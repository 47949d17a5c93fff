package com.mellavo.acb;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import java.util.concurrent.Callable;
import java.util.Scanner;
import java.net.URL;
import org.json.JSONObject;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.acb.data.model.User;
import com.mellavo.stubserver.LocalServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Field;
import java.net.BindException;
import java.time.Duration;
import java.util.Collection;
import java.util.HashMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import io.realm.Realm;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the app's jobs: the app runs as the manifest joins it (MainApp, the launcher)
 * on the stand-ins from stubs/, with the local HTTP stand-in on 127.0.0.1 and the app's fixed
 * hosts pointed at it. The stand-ins keep their data in statics, which outlive one test in
 * Robolectric's class loader, so each test ends by setting them back to their start.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppTestSupport.ShadowDeviceResources.class)
public abstract class AppTestSupport {

    /**
     * Resources made with the public constructor (FirebaseActivity's Res) load drawable classes
     * through the system class loader. On a device that loader holds the framework; under
     * Robolectric it holds an uninstrumented copy (a ProgressBar's drawable then fails to
     * inflate), so here they get the sandbox's loader, as the device's would.
     */
    @Implements(Resources.class)
    public static class ShadowDeviceResources extends ShadowResources {
        @RealObject private Resources real;

        @Implementation
        protected void __constructor__(ClassLoader loader) {
            Shadow.invokeConstructor(Resources.class, real, ClassParameter.from(ClassLoader.class,
                    loader != null ? loader : Resources.class.getClassLoader()));
        }
    }

    public static final String LOCAL_URL = "http://127.0.0.1:" + LocalServer.DEFAULT_PORT;
    protected static LocalServer server;

    static {
        System.setProperty("acb.functionsUrl", LOCAL_URL);
        System.setProperty("acb.sheetsUrl", LOCAL_URL);
        server = new LocalServer();
        try {
            server.start();
        } catch (BindException e) {
            server = null; // another class loader of this run serves the port already
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The activity that the manifest names as the launcher, started as the system starts it. */
    protected static Activity startLauncher() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();
        idle();
        return controller.get();
    }

    /** Runs the main looper until the condition holds (background work and the local server's answers run on other threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 400 && !condition.call(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue(condition.call());
    }

    /** What the analytics server counts for the signed-in attendee of the sample event. */
    protected static int participantCount(String metric) throws Exception {
        String uid = FirebaseAuth.getInstance().getCurrentUser().getUid();
        try (Scanner in = new Scanner(new URL(LOCAL_URL + "/count/getCount/participant/DEMO27/" + uid).openStream(), "UTF-8")) {
            return new JSONObject(in.useDelimiter("\\A").next()).getJSONObject("result").getInt(metric);
        }
    }

    /** The bodies posted to the local server at this path, oldest first. */
    protected static List<String> postedBodies(String path) {
        List<String> bodies = new ArrayList<>();
        for (LocalServer.Post post : server.getPosts()) {
            if (post.path.equals(path)) bodies.add(post.body);
        }
        return bodies;
    }

    /** Runs what the app has posted to the main looper (stand-in callbacks, tasks). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by a second (the input watchers' checks wait 500 ms). */
    protected static void idleLater() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Starts the activity that {@code from} started last, as the system would, and returns it. */
    protected static Activity followStarted(Activity from) {
        Intent next = shadowOf(from).getNextStartedActivity();
        if (next == null) throw new AssertionError("nothing started from " + from.getClass().getSimpleName());
        Activity started = Robolectric.buildActivity(activityClass(next), next).setup().get();
        idle();
        return started;
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Clicks the view with this id on the screen and runs what the click posted. */
    protected static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    /** Types text into the field with this id. */
    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    /** Taps the positive button of the dialog shown last. */
    protected static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        idle();
    }

    private static final AtomicInteger emails = new AtomicInteger();

    /** A new e-mail address for each call. */
    protected static String freshEmail() {
        return "attendee" + emails.incrementAndGet() + "@example.com";
    }

    /**
     * From the launcher: Register, fills the form (names "Ana" "Lee"), ticks the agree box,
     * submits, and returns the event-code screen (authentication.CodeListActivity) it opens.
     */
    protected static Activity registerFromLauncher(String email, String password) throws Exception {
        Activity welcome = startLauncher();
        click(welcome, R.id.action_register);
        Activity register = followStarted(welcome);
        type(register, R.id.input_fname, "Ana");
        type(register, R.id.input_lastname, "Lee");
        type(register, R.id.input_email, email);
        type(register, R.id.input_confirmemail, email);
        type(register, R.id.input_password, password);
        click(register, R.id.input_check_agree);
        idleLater();
        click(register, R.id.btn_submit);
        idleLater();
        return followStarted(register);
    }

    /**
     * On the event-code screen: types the sample event's code DEMO27 and, at the contact-details
     * step, skips (confirming the dialog). Returns the started home.MainActivity.
     */
    protected static Activity joinSampleEvent(Activity codeScreen) {
        typeEventCode(codeScreen, "DEMO27");
        if (codeScreen.findViewById(R.id.btn_skip) != null) {
            click(codeScreen, R.id.btn_skip);
            confirmDialog();
        }
        return followStarted(codeScreen);
    }

    /**
     * An account known to the Auth stand-in, with its users/attendee node as the app writes it
     * (Bo Ng, company Acme, the sample event among its events), signed out again. Returns its uid.
     */
    protected static String knownAccount(String email, String password) {
        FirebaseAuth auth = FirebaseAuth.getInstance();
        String uid = auth.createUserWithEmailAndPassword(email, password).getResult().getUser().getUid();
        auth.signOut();
        Map<String, Object> event = new HashMap<>();
        event.put("eventCode", "DEMO27");
        event.put("eventName", "Sample Tech Summit 2027");
        event.put("startDate", "2027-03-15T09:00+0000");
        event.put("endDate", "2027-03-16T17:00+0000");
        Map<String, Object> events = new HashMap<>();
        events.put("DEMO27", event);
        Map<String, Object> node = new HashMap<>();
        node.put("firstName", "Bo");
        node.put("lastName", "Ng");
        node.put("email", email);
        node.put("company", "Acme");
        node.put("userId", uid);
        node.put("events", events);
        FirebaseDatabase.getInstance().getReference(User.getUserDbNode()).child(uid).setValue(node);
        idle();
        return uid;
    }

    /** From the launcher: Log in, types the e-mail and password, submits; returns the login screen. */
    protected static Activity signInFromLauncher(String email, String password) throws Exception {
        Activity welcome = startLauncher();
        click(welcome, R.id.btn_login);
        Activity login = followStarted(welcome);
        type(login, R.id.input_email, email);
        type(login, R.id.input_password, password);
        idleLater();
        click(login, R.id.btn_login);
        idleLater();
        return login;
    }

    /** The value stored at this path of the database stand-in, in Firebase's Java forms. */
    protected static Object readValue(String path) {
        final Object[] value = {null};
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                value[0] = dataSnapshot.getValue();
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });
        idle();
        return value[0];
    }

    /** The User row of the user Realm (null when there is none). */
    protected static User storedUser() {
        return Realm.getInstance(MainApp.getUserRealmConfiguration()).where(User.class).findFirst();
    }

    /** Types a six-character event code into the code screen's boxes, one character a box. */
    protected static void typeEventCode(Activity codeScreen, String code) {
        int[] boxes = {R.id.codeInputChar1, R.id.codeInputChar2, R.id.codeInputChar3,
                R.id.codeInputChar4, R.id.codeInputChar5, R.id.codeInputChar6};
        for (int i = 0; i < boxes.length; i++) type(codeScreen, boxes[i], code.substring(i, i + 1));
        idleLater();
    }

    /** Registers a fresh account from the launcher and joins the sample event: the home screen. */
    protected static Activity startAtHome() throws Exception {
        return joinSampleEvent(registerFromLauncher(freshEmail(), "secret123"));
    }

    /** The texts that a person sees on the screen, one per line. */
    public static String screenText(Activity activity) {
        StringBuilder out = new StringBuilder();
        collectText(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collectText(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) collectText(group.getChildAt(i), out);
        }
    }

    @After
    public void resetStandIns() throws Exception {
        FirebaseApp.clearInstancesForTest();
        for (String name : new String[]{"com.google.firebase.database.FirebaseDatabase",
                "com.google.firebase.auth.FirebaseAuth",
                "com.google.firebase.remoteconfig.FirebaseRemoteConfig",
                "com.google.firebase.messaging.FirebaseMessaging"}) {
            setStatic(name, "instance", null);
        }
        setStatic("com.mellavo.acb.MainApp", "contentDatabaseReference", null);
        // FileProvider keeps the folders it resolved, which lie in one test's storage
        ((Map<?, ?>) getStatic("android.support.v4.content.FileProvider", "sCache")).clear();
        ((Map<?, ?>) getStatic("io.realm.RealmStore", "STORES")).clear();
        ((Collection<?>) getStatic("com.estimote.coresdk.service.BeaconManager", "connected")).clear();
        if (server != null) {
            Field posts = LocalServer.class.getDeclaredField("posts");
            posts.setAccessible(true);
            synchronized (server) {
                ((Collection<?>) posts.get(server)).clear();
            }
        }
    }

    private static Field field(String className, String name) throws Exception {
        Field field = Class.forName(className).getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    private static Object getStatic(String className, String name) throws Exception {
        return field(className, name).get(null);
    }

    private static void setStatic(String className, String name, Object value) throws Exception {
        field(className, name).set(null, value);
    }
}
