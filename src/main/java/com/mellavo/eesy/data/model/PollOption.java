/*
 * One answer of a poll, read from the options child of a poll reference. Both query forms attach a
 * lasting value or child listener there and return the reference for removing it later. parse
 * takes the key as id and reads imageUrl, value and responseCount through EESYJsonParser.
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

@IgnoreExtraProperties
public class PollOption implements Serializable
{
    public String id;
    public String value;
    public String imageUrl;
    public HashMap<String, Boolean> responses;
    /**
     * parse fills only this count; the responses map stays null.
     */
    public long responseCount;

    public PollOption()
    {
    }

    private static final String PARENT = "options";
    /**
     * The value listener receives the whole options list on every change until it is removed from
     * the returned reference.
     */
    public static DatabaseReference query(DatabaseReference dbRef, ValueEventListener eventHandler)
    {
        DatabaseReference dbRef2 = dbRef.child(PARENT);
        dbRef2.addValueEventListener(eventHandler);

        return dbRef2;
    }

    public static DatabaseReference query(DatabaseReference dbRef, ChildEventListener eventHandler)
    {
        DatabaseReference dbRef2 = dbRef.child(PARENT);
        dbRef2.addChildEventListener(eventHandler);

        return dbRef2;
    }

    /**
     * Builds an option from one child snapshot, so it is fed each child of the options node, not
     * the node itself.
     */
    public static PollOption parse(DataSnapshot item)
    {
        PollOption option = new PollOption();

        option.id = item.getKey();
        option.imageUrl = EESYJsonParser.toString(item, "imageUrl");
        option.value = EESYJsonParser.toString(item, "value");
        option.responseCount = EESYJsonParser.toLong(item, "responseCount");

        return option;
    }
}
