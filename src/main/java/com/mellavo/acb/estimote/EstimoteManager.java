/*
 * Wraps one Estimote BeaconManager: the constructor creates it and attaches the caller's
 * monitoring listener, and regions are collected in a list. startMonitoring connects to the
 * service, and when the ready callback fires it sets serviceReady and starts monitoring every
 * region stored so far. addBeaconRegion reads that flag to decide whether to start a new region at
 * once, and stopMonitoring clears it before disconnecting, so regions added later are only stored
 * until the next connect. The class also posts notifications, each with its own incrementing ID.
 */
package com.mellavo.acb.estimote;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps one BeaconManager and the regions to watch; a region added after the service is ready is
 * monitored at once.
 */
public class EstimoteManager {

    /**
     * Post-incremented per notification, so the first one gets ID 0 and the next gets 1; a later
     * notification never reuses an earlier ID and so never replaces it.
     */
    private int notificationID = 0;

    private BeaconManager beaconManager;
    /**
     * Created on the first add, so it stays null until then and getBeaconRegions can return null.
     */
    private List<BeaconRegion> beaconRegions;
    /**
     * Set only in the connect callback and cleared in stopMonitoring.
     */
    private boolean serviceReady = false;

    public EstimoteManager(Context context, BeaconManager.BeaconMonitoringListener listener) {
        this.beaconManager = new BeaconManager(context);
        beaconManager.setMonitoringListener(listener);
    }

    public void addBeaconRegion(BeaconRegion beaconRegion) {
        if (beaconRegions == null)
            beaconRegions = new ArrayList<>();

        // Duplicates are not checked: adding the same region twice stores it twice and, once
        // ready, starts it twice.
        beaconRegions.add(beaconRegion);
        if (serviceReady)
            beaconManager.startMonitoring(beaconRegion);
    }

    public List<BeaconRegion> getBeaconRegions() {
        // Returns the field itself, not a copy, or null if nothing was added.
        return beaconRegions;
    }

    public void startMonitoring() {
        // Nothing is monitored on this call; regions start only when onServiceReady runs.
        beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
            @Override
            public void onServiceReady() {
                serviceReady = true;
                // Regions added later are started by addBeaconRegion.
                if (getBeaconRegions() != null)
                for (BeaconRegion region : getBeaconRegions()) {
                    beaconManager.startMonitoring(region);
                }
            }
        });


    }
    public void stopMonitoring() {
        // Cleared before disconnect so regions added from now on are only stored.
        serviceReady = false;
        if (beaconManager != null)
            beaconManager.disconnect();
    }

    public void showBeaconNotification(Activity activity, String title, String message) {
        DebugLog.w(activity, "showBeaconNotification title:"+(title != null ? title : "NULL")+"|message:"+(message != null ? message : "NULL")+"***");
        NotificationCompat.Style style = new NotificationCompat.BigTextStyle().setBigContentTitle(title).bigText(message);
        // The activity's own class is passed as the notification target.
        NotificationMessage.notify(activity, notificationID++, activity.getClass(), android.R.drawable.ic_dialog_info, title, message, 0, style);


    }

}
