/*
 * Checks three HardwareUtility calls against Robolectric's shadows: the Wi-Fi manager, a bare
 * view, and a context stripped of its Bluetooth service. Each outcome is read from the shadowed
 * state or from the returned flag.
 */
package com.belrifen.dev.utilities;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareUtilityTest {

    /** Tethering first turns Wi-Fi off, as the hotspot can't run beside it. */
    @Test
    public void tetheringTurnsWifiOff() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Wi-Fi is switched on first so that the assertion shows the call turned it off.
        wifi.setWifiEnabled(true);
        HardwareUtility.enableWifiTethering(context);
        assertFalse(wifi.isWifiEnabled());
    }

    /** A view that has no size yet has nothing to save. */
    @Test
    public void aScreenshotOfAViewNotLaidOutFails() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The screenshot's target file, removed when the JVM exits.
        File file = File.createTempFile("screenshot", ".png");
        file.deleteOnExit();
        // A new View is never measured or laid out, so its width and height are zero.
        assertFalse(HardwareUtility.screenshot(new View(context), file, null, 100));
    }

    @Test
    public void noBluetoothServiceMeansNoBluetooth() {
        Application app = RuntimeEnvironment.getApplication();
        // With the service removed from the base context, the Bluetooth lookup finds nothing, and
        // both checks must then return false without throwing.
        Shadow.<ShadowContextImpl>extract(app.getBaseContext()).removeSystemService(Context.BLUETOOTH_SERVICE);
        assertFalse(HardwareUtility.isBluetoothSupported(app));
        assertFalse(HardwareUtility.isBluetoothEnabled(app));
    }
}
