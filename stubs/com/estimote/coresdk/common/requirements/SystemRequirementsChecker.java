// Stand-in for the Estimote core SDK's SystemRequirementsChecker (beacons are a device): it only checks that Bluetooth is on, and shows no dialogs.
package com.estimote.coresdk.common.requirements;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;

public class SystemRequirementsChecker {

    /** True when the Bluetooth adapter exists and is turned on. */
    public static boolean checkWithDefaultDialogs(Activity activity) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }
}
