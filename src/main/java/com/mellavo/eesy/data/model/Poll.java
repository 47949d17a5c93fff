/*
 * A poll read from the remote pollList node, holding its question, its options and a responses
 * map. The two queryByKey forms attach either a one-time value listener or a lasting child
 * listener at pollList/<key> and return that reference. parse fills only id and question from a
 * snapshot, leaving options and responses null; PollOption.query reads the options child of a
 * given reference.
 */
package com.mellavo.eesy.data.model;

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
public class Poll implements Serializable
{
    public String id;
    public String question;
    public List<PollOption> options;
    public HashMap<String, Boolean> responses;

    public Poll()
    {
    }


    private static final String KEY_NODE = "pollList";
    /**
     * The single-value listener fires once and then detaches itself. The timestamp argument is
     * used only as the child key under pollList.
     */
    public static DatabaseReference queryByKey(DatabaseReference dbref, String timestamp, ValueEventListener eventHandler)
    {
        DatabaseReference dbRef;
        dbRef = dbref.child(KEY_NODE);
        dbRef = dbRef.child(timestamp);
        dbRef.addListenerForSingleValueEvent(eventHandler);

        return dbRef;
    }

    /**
     * This child listener stays attached until it is removed from the returned reference.
     */
    public static DatabaseReference queryByKey(DatabaseReference dbRef, String timestamp, ChildEventListener eventHandler)
    {
        DatabaseReference dbRef2;
        dbRef2 = dbRef.child(KEY_NODE);
        dbRef2 = dbRef2.child(timestamp);
        dbRef2.addChildEventListener(eventHandler);

        return dbRef2;
    }

    public static Poll parse(DataSnapshot item)
    {
        Poll poll = new Poll();

        // The id comes from the snapshot's key, not from a stored field.
        poll.id = item.getKey();
        poll.question = EESYJsonParser.toString(item, "question");

        return poll;
    }
}
