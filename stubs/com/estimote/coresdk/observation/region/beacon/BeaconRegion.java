// Stand-in for the Estimote core SDK's BeaconRegion (beacons are a device; see stubs/com/estimote/coresdk/service/BeaconManager.java).
package com.estimote.coresdk.observation.region.beacon;

import java.util.UUID;

/** A region to monitor: an identifier and the beacon's UUID, major and minor (null matches any). */
public class BeaconRegion {
    private final String identifier;
    private final UUID proximityUUID;
    private final Integer major;
    private final Integer minor;

    public BeaconRegion(String identifier, UUID proximityUUID, Integer major, Integer minor) {
        this.identifier = identifier;
        this.proximityUUID = proximityUUID;
        this.major = major;
        this.minor = minor;
    }

    public String getIdentifier() {
        return identifier;
    }

    public UUID getProximityUUID() {
        return proximityUUID;
    }

    public Integer getMajor() {
        return major;
    }

    public Integer getMinor() {
        return minor;
    }
}
