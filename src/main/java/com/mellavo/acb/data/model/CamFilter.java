/*
 * Holds CamFilter entries read from the "camfilter" node in Firebase, each with an id, a port and
 * a thumb string. query listens live to the whole node, queryByKey to one child, and parse copies
 * the three children of a snapshot into an object.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class CamFilter implements Serializable {

    private static final String KEY_NODE = "camfilter";

    /**
     * Five child key names, camF0 through camF4.
     */
    public static final String CHILD_KEY_FO = "camF0";
    public static final String CHILD_KEY_F1 = "camF1";
    public static final String CHILD_KEY_F2 = "camF2";
    public static final String CHILD_KEY_F3 = "camF3";
    public static final String CHILD_KEY_F4 = "camF4";



    public String id;
    public String port;
    public String thumb;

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

    public static CamFilter parse(DataSnapshot item) {
        CamFilter camFilter = new CamFilter();
        // The id comes from an "id" child, not from the snapshot key, so it may differ from the
        // key given to queryByKey.
        camFilter.id = EESYJsonParser.toString(item, "id");
        camFilter.port = EESYJsonParser.toString(item, "port");
        camFilter.thumb = EESYJsonParser.toString(item, "thumb");
        return camFilter;
    }
}
