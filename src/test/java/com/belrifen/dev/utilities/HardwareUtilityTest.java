package com.belrifen.dev.utilities;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HardwareUtilityTest {

    /** Tethering first turns Wi-Fi off, as the hotspot can't run beside it. */
    @Test
    public void tetheringTurnsWifiOff() {
        Context context = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        HardwareUtility.enableWifiTethering(context);
        assertFalse(wifi.isWifiEnabled());
    }
}
