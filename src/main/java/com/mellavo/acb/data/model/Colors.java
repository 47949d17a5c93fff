/*
 * Reads the app's color settings from the "color" node in Firebase as five strings. query keeps a
 * live listener on the node and returns its reference for later detaching, and parse copies each
 * named child into a Colors object.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Colors implements Serializable {
    private static final String KEY_NODE = "color";

    public String primaryColor;
    public String secondaryColor;
    public String onGoingColor;
    public String headerTitleColor;
    public String headerLabelColor;

    public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener listener) {
        DatabaseReference ref = databaseReference.child(KEY_NODE);
        ref.addValueEventListener(listener);
        return ref;
    }

    /**
     * Each field is read by name from the snapshot's children; any other children under the node
     * are ignored.
     */
    public static Colors parse(DataSnapshot item) {
        Colors colors = new Colors();
        colors.primaryColor = EESYJsonParser.toString(item, "primaryColor");
        colors.secondaryColor = EESYJsonParser.toString(item, "secondaryColor");
        colors.onGoingColor = EESYJsonParser.toString(item, "onGoingColor");
        colors.headerTitleColor = EESYJsonParser.toString(item, "headerTitleColor");
        colors.headerLabelColor = EESYJsonParser.toString(item, "headerLabelColor");
        return colors;
    }
}
