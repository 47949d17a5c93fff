/*
 * Reads a record of id, lastSync, updateTimestamp and userId from lastupdate/<localKeyNode> with a
 * continuous listener. parse copies each child value from a snapshot.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class LastUpdate implements Serializable {
    private static final String KEY_NODE = "lastupdate";
    /**
     * Passing KEY_NODE_AGENDA as localKeyNode makes query read lastupdate/agenda.
     */
    public static final String KEY_NODE_AGENDA = "agenda";
    public static final String KEY_NODE_FEATURES = "features";
    public static final String KEY_NODE_PROPERTIES = "properties";
    public static final String KEY_NODE_TABS = "tabs";

    public String id, lastSync, userId;
    public long updateTimestamp;

    public static DatabaseReference query(DatabaseReference dbRef, ValueEventListener valueListener, String localKeyNode) {
        DatabaseReference outputDatabaseReference = dbRef.child(KEY_NODE).child(localKeyNode);
        // The listener fires now and after every change, until it is removed from the returned
        // reference.
        outputDatabaseReference.addValueEventListener(valueListener);
        return outputDatabaseReference;
    }

    public static LastUpdate parse(DataSnapshot data) {
        LastUpdate out = new LastUpdate();
        // id comes from an id child, not from the snapshot key.
        out.id = EESYJsonParser.toString(data, "id");
        out.lastSync = EESYJsonParser.toString(data, "lastSync");
        // updateTimestamp is read as a long, while lastSync stays a string.
        out.updateTimestamp = EESYJsonParser.toLong(data, "updateTimestamp");
        out.userId = EESYJsonParser.toString(data, "userId");
        return out;
    }
}
