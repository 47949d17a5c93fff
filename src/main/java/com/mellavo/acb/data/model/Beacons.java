/*
 * Describes beacon entries listed under "properties/beacons" in Firebase, each with an identifier,
 * a uuid and major and minor numbers. query and queryByKey attach live listeners to the list or to
 * one entry, parse reads a snapshot's children into an object, and print renders it as one line.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Beacons implements Serializable {
    private static final String KEY_NODE = "properties/beacons";

    public String identifier;
    public long major;
    public long minor;
    public String uuid;

    public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener listener) {
        DatabaseReference ref = databaseReference.child(KEY_NODE);
        ref.addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryByKey(DatabaseReference databaseReference, String key, ValueEventListener listener) {
        DatabaseReference ref = databaseReference.child(KEY_NODE).child(key);
        ref.addValueEventListener(listener);
        return ref;
    }

    /**
     * Unlike Awardee, no id comes from the snapshot key; identifier is read from a child like the
     * other fields.
     */
    public static Beacons parse(DataSnapshot item) {
        Beacons beacon = new Beacons();
        beacon.identifier = EESYJsonParser.toString(item, "identifier");
        beacon.major = EESYJsonParser.toLong(item, "major");
        beacon.minor = EESYJsonParser.toLong(item, "minor");
        beacon.uuid = EESYJsonParser.toString(item, "uuid");
        return beacon;
    }

    public String print() {
        // Example: identifier "a", major 1, minor 2 and uuid "u" give
        // "identifier:a|major:1|minor:2|uuid:u***".
        return "identifier:" + identifier + "|major:" + major + "|minor:" + minor + "|uuid:" + uuid + "***";
    }
}
