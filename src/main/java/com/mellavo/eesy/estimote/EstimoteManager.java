/*
 * Wraps an Estimote BeaconManager so callers can register beacon regions, then connect to the
 * beacon service and monitor every registered region once the service reports ready. Region enter
 * and exit events go to the listener given at construction. stopMonitoring disconnects the
 * service. showBeaconNotification posts a big-text notification whose ID grows with each call, so
 * earlier notifications are not replaced.
 */
package com.mellavo.eesy.estimote;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.NotificationCompat;

import com.belrifen.dev.wrappers.DebugLog;
import com.belrifen.dev.wrappers.NotificationMessage;
import com.estimote.coresdk.observation.region.beacon.BeaconRegion;
import com.estimote.coresdk.service.BeaconManager;

import java.util.ArrayList;
import java.util.List;

public class EstimoteManager {

	private BeaconManager beaconManager;
	private List<BeaconRegion> beaconRegions;
	/**
	 * Incremented after each use, so successive notifications get IDs 0, 1, 2 and so on and each
	 * stays as its own entry.
	 */
	private int notificationID = 0;

	public EstimoteManager(Context context, BeaconManager.BeaconMonitoringListener listener) {
		beaconManager = new BeaconManager(context);
		beaconManager.setMonitoringListener(listener);
	}

	/**
	 * The list is created on the first added region, so getBeaconRegions returns null until a
	 * region has been added.
	 */
	public void addBeaconRegion(BeaconRegion region) {
		if (beaconRegions == null) {
			beaconRegions = new ArrayList<BeaconRegion>();
		}
		beaconRegions.add(region);
	}

	public List<BeaconRegion> getBeaconRegions() {
		return beaconRegions;
	}

	public void startMonitoring() {
		// Monitoring can only begin once the service connects, so the region list is read inside
		// the ready callback; regions added before that callback fires are included.
		beaconManager.connect(new BeaconManager.ServiceReadyCallback() {
			@Override
			public void onServiceReady() {
				for (BeaconRegion beaconRegion : getBeaconRegions()) {
					beaconManager.startMonitoring(beaconRegion);
				}
			}
		});
	}

	public void stopMonitoring() {
		if (beaconManager != null) {
			beaconManager.disconnect();
		}
	}

	/**
	 * Shows notification
	 */
	public void showBeaconNotification(Activity activity, String title, String message) {
		// Null title or message are logged as the literal text NULL so the log line is still
		// built.
		DebugLog.w(activity, "showBeaconNotification"
				+ " title:" + (title != null ? title : "NULL")
				+ "|message:" + (message != null ? message : "NULL") + "***");
		NotificationCompat.Style notificationStyle = new NotificationCompat.BigTextStyle()
				.setBigContentTitle(title)
				.bigText(message);

		NotificationMessage.notify(activity, notificationID++, activity.getClass(),
				android.R.drawable.ic_dialog_info, title, message, 0, notificationStyle);
	}

}
