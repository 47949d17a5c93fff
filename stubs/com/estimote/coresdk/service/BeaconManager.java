// Stand-in for the Estimote core SDK's BeaconManager. Beacons are a device, so nothing is scanned:
// connect() reports the service ready on the main looper, startMonitoring() records the region, and
// a monitored region is entered only when BeaconManager.simulateEnter(regionIdentifier) is called.
package com.estimote.coresdk.service;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.recognition.packets.Beacon;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BeaconManager {

    public interface ServiceReadyCallback {
        void onServiceReady();
    }

    public interface BeaconMonitoringListener {
        void onEnteredRegion(BeaconRegion region, List<Beacon> beacons);

        void onExitedRegion(BeaconRegion region);
    }

    /** Managers that are connected, so that simulateEnter reaches them. */
    private static final List<BeaconManager> connected = new ArrayList<>();

    private final Map<String, BeaconRegion> monitoredRegions = new LinkedHashMap<>();
    private BeaconMonitoringListener monitoringListener;

    public BeaconManager(Context context) {
    }

    public void setMonitoringListener(BeaconMonitoringListener listener) {
        this.monitoringListener = listener;
    }

    public void connect(final ServiceReadyCallback callback) {
        synchronized (connected) {
            if (!connected.contains(this)) {
                connected.add(this);
            }
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    callback.onServiceReady();
                }
            }
        });
    }

    public void disconnect() {
        synchronized (connected) {
            connected.remove(this);
            monitoredRegions.clear();
        }
    }

    public void startMonitoring(BeaconRegion region) {
        synchronized (connected) {
            monitoredRegions.put(region.getIdentifier(), region);
        }
    }

    private boolean isConnected() {
        synchronized (connected) {
            return connected.contains(this);
        }
    }

    /**
     * Reports an entry into the region with this identifier, with one beacon of the region's UUID,
     * major and minor, to every connected manager that monitors it. The listener runs on the main
     * thread (at once when called there). Returns how many managers were told.
     */
    public static int simulateEnter(String regionIdentifier) {
        final List<Runnable> calls = new ArrayList<>();
        synchronized (connected) {
            for (BeaconManager manager : connected) {
                final BeaconRegion region = manager.monitoredRegions.get(regionIdentifier);
                final BeaconMonitoringListener listener = manager.monitoringListener;
                if (region != null && listener != null) {
                    calls.add(new Runnable() {
                        @Override
                        public void run() {
                            List<Beacon> beacons = Collections.singletonList(
                                    new Beacon(region.getProximityUUID(), region.getMajor(), region.getMinor()));
                            listener.onEnteredRegion(region, beacons);
                        }
                    });
                }
            }
        }
        Handler main = new Handler(Looper.getMainLooper());
        for (Runnable call : calls) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                call.run();
            } else {
                main.post(call);
            }
        }
        return calls.size();
    }
}
