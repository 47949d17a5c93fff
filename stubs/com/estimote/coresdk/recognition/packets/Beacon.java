// Stand-in for the Estimote core SDK's Beacon packet (beacons are a device; see stubs/com/estimote/coresdk/service/BeaconManager.java).
package com.estimote.coresdk.recognition.packets;

import java.util.UUID;

/** A beacon seen in a region: its UUID, major and minor. */
public class Beacon {
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public Beacon(UUID proximityUUID, Integer major, Integer minor) {
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    @Override
    public String toString() {
        return "Beacon{" + proximityUUID + ":" + major + ":" + minor + "}";
    }
}
