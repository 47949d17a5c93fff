/*
 * One choice of a poll: reads the options child of a given reference through a lasting value or
 * child listener and turns each snapshot into a PollOption.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.HashMap;

@IgnoreExtraProperties
public class PollOption implements Serializable {
    public String id;
    public String imageUrl;
    public String value;
    public long responseCount;

    public HashMap<String, Boolean> responses;

    private static final String PARENT = "options";
    /**
     * Paths are relative: the options node is looked up under whatever reference is passed in. The
     * listener stays attached until it is removed from the returned reference.
     */
    public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener valueEventListener){
        DatabaseReference reference = databaseReference.child(PARENT);
        reference.addValueEventListener(valueEventListener);

        return reference;
    }

    public static DatabaseReference query(DatabaseReference databaseReference, ChildEventListener childEventListener){
        DatabaseReference reference = databaseReference.child(PARENT);
        reference.addChildEventListener(childEventListener);

        return reference;
    }

    /**
     * id comes from the snapshot key; imageUrl, value and responseCount are read by field name.
     * The responses map is not filled.
     */
    public static PollOption parse(DataSnapshot ds){
        PollOption dataItem = new PollOption();
        dataItem.id = ds.getKey();
        dataItem.imageUrl = EESYJsonParser.toString(ds, "imageUrl");
        dataItem.value = EESYJsonParser.toString(ds, "value");
        dataItem.responseCount = EESYJsonParser.toLong(ds, "responseCount");

        return dataItem;

    }
}
