/*
 * Maps award recipients stored under "info/awardees" in Firebase and offers three readers: a live
 * list and a one-time list, both ordered by "billing", and a one-time read of one awardee by key.
 * parse copies each child field into a plain object, taking the id from the snapshot key.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Awardee implements Serializable {

    private static final String AWARDEE_KEY_NODE = "info/awardees";

    public String id;
    public long billing;
    public String name;
    public String description;
    public String imageLink;
    public String affiliation;
    public String role;

    /**
     * The listener stays attached and fires on each change; callers can detach it through the
     * returned reference.
     */
    public static DatabaseReference queryList(DatabaseReference databaseReference, ValueEventListener listener) {
        DatabaseReference ref = databaseReference.child(AWARDEE_KEY_NODE);
        ref.orderByChild("billing").addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryListOnce(DatabaseReference databaseReference, ValueEventListener listener) {
        DatabaseReference ref = databaseReference.child(AWARDEE_KEY_NODE);
        ref.orderByChild("billing").addListenerForSingleValueEvent(listener);
        return ref;
    }

    /**
     * Reads the single awardee at the given key once; the listener fires one time and is then
     * removed.
     */
    public static DatabaseReference queryListByKey(DatabaseReference databaseReference, String key, ValueEventListener listener) {
        DatabaseReference ref = databaseReference.child(AWARDEE_KEY_NODE).child(key);
        ref.addListenerForSingleValueEvent(listener);
        return ref;
    }

    /**
     * Field values come from the snapshot's children; only id comes from the key itself.
     */
    public static Awardee parse(DataSnapshot item) {
        Awardee awardee = new Awardee();
        awardee.id = item.getKey();
        awardee.name = EESYJsonParser.toString(item, "name");
        awardee.affiliation = EESYJsonParser.toString(item, "affiliation");
        awardee.description = EESYJsonParser.toString(item, "description");
        awardee.imageLink = EESYJsonParser.toString(item, "imageLink");
        awardee.billing = EESYJsonParser.toLong(item, "billing");
        awardee.role = EESYJsonParser.toString(item, "role");
        return awardee;
    }
}
