package com.mellavo.acb;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.mellavo.stubserver.LocalServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.BindException;
import java.util.Collection;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the app's jobs: the app runs as the manifest joins it (MainApp, the launcher)
 * on the stand-ins from stubs/, with the local HTTP stand-in on 127.0.0.1 and the app's fixed
 * hosts pointed at it. The stand-ins keep their data in statics, which outlive one test in
 * Robolectric's class loader, so each test ends by setting them back to their start.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestSupport {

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

    /** Runs what the app has posted to the main looper (stand-in callbacks, tasks). */
    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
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
