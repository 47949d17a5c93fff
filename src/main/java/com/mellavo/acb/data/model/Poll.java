/*
 * Poll record read from the remote database under pollList/<key>. The value-listener overload of
 * queryByKey reads the node once. The child-listener overload stays attached and reports changes
 * to each child. Both return the reference so the caller can detach. parse builds a Poll from a
 * snapshot.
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
import java.util.List;

@IgnoreExtraProperties
public class Poll implements Serializable {
    public String id;
    public String question;

    public List<PollOption> options;
    public HashMap<String, Boolean> responses;

    private static final String KEY_NODE = "pollList";

    public static DatabaseReference queryByKey(DatabaseReference databaseReference, String key,
                                               ValueEventListener valueEventListener){
        DatabaseReference reference = databaseReference.child(KEY_NODE).child(key);
        reference.addListenerForSingleValueEvent(valueEventListener);
        return reference;
    }

    public static DatabaseReference queryByKey(DatabaseReference databaseReference, String key,
                                               ChildEventListener childEventListener){
        DatabaseReference reference = databaseReference.child(KEY_NODE).child(key);
        reference.addChildEventListener(childEventListener);
        return reference;
    }

    /**
     * Only id, taken from the snapshot key, and question are filled; options and responses stay
     * null here and have to be loaded separately.
     */
    public static Poll parse(DataSnapshot ds){
        Poll dataItem = new Poll();
        dataItem.id = ds.getKey();
        dataItem.question = EESYJsonParser.toString(ds, "question");

        return dataItem;

    }
}
