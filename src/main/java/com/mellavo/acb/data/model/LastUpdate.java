/*
 * Holds a record of when one part of the data last changed, stored under "lastupdate/<node>" in
 * the Firebase database. query keeps a listener on one such node, and parse reads the id, sync
 * string, timestamp and user id out of its snapshot.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class LastUpdate implements Serializable {
    /**
     * Node names that can be passed to query as lastUpdateNode.
     */
    public static final String KEY_NODE_PROPERTIES = "properties";
    public static final String KEY_NODE_FEATURES = "features";
    public static final String KEY_NODE_TABS = "tabs";
    public static final String KEY_NODE_AGENDA = "agenda";
    private static final String KEY_NODE = "lastupdate";

    public String id;

    public String lastSync;

    public long updateTimestamp;

    public String userId;

    /*
	 * Methods to Query the DatabaseReference associated with Last Update
	 */
    public static DatabaseReference query(DatabaseReference dbRef, ValueEventListener listener, String lastUpdateNode) {
        // The path is lastupdate/ followed by the given node, e.g. "lastupdate/agenda" for
        // KEY_NODE_AGENDA; the listener stays attached until removed through the returned
        // reference.
        DatabaseReference ref = dbRef.child(KEY_NODE).child(lastUpdateNode);
        ref.addValueEventListener(listener);
        return ref;
    }

    /*
	 * Methods to Parse the DataSnapshot associated with Last Update
	 */
    public static LastUpdate parse(DataSnapshot item) {
        LastUpdate update = new LastUpdate();
        // id is read from an "id" child value, not from the snapshot key.
        update.id = EESYJsonParser.toString(item, "id");
        update.lastSync = EESYJsonParser.toString(item, "lastSync");
        update.updateTimestamp = EESYJsonParser.toLong(item, "updateTimestamp");
        update.userId = EESYJsonParser.toString(item, "userId");
        return update;
    }
}
