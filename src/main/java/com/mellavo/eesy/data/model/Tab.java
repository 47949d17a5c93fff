/*
 * A tab entry from the remote tabs node, with billing, a date, registration start and end times
 * and a title. query and queryByKey attach a lasting value listener to the whole list or to one
 * child and return that reference for removal. Two parse forms build a Tab from a snapshot or from
 * a JSONObjectWrapper, and both map the remote keys startDate and endDate to the registration
 * fields. print renders every field on one line.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Tab implements Serializable
{
    public long billing;
    public String date;
    public String registrationEndTime;
    public String registrationStartTime;
    public String title;

    public Tab()
    {
    }

    private static final String KEY_NODE = "tabs";
    public static DatabaseReference query(DatabaseReference dbref, ValueEventListener eventHandler)
    {
        DatabaseReference dbRef = dbref.child(KEY_NODE);
        dbRef.addValueEventListener(eventHandler);

        return dbRef;
    }

    /**
     * The uid is used as the child key under tabs, and the listener keeps firing on each change
     * until it is removed.
     */
    public static DatabaseReference queryByKey(DatabaseReference dbref, String uid, ValueEventListener eventHandler)
    {
        DatabaseReference dbRef;
        dbRef = dbref.child(KEY_NODE);
        dbRef = dbRef.child(uid);
        dbRef.addValueEventListener(eventHandler);

        return dbRef;
    }

    public static Tab parse(DataSnapshot item)
    {
        Tab tab = new Tab();

        tab.billing = EESYJsonParser.toLong(item, "billing");
        tab.date = EESYJsonParser.toString(item, "date");
        // The remote key endDate fills registrationEndTime, and startDate fills
        // registrationStartTime on the next line.
        tab.registrationEndTime = EESYJsonParser.toString(item, "endDate");
        tab.registrationStartTime = EESYJsonParser.toString(item, "startDate");
        tab.title = EESYJsonParser.toString(item, "title");

        return tab;
    }

    public static Tab parse(JSONObjectWrapper obj)
    {
        Tab tab = new Tab();

        // A null object gives a Tab with billing 0 and null strings, while a present object with
        // missing keys gives billing -1 and empty strings.
        if (obj != null)
        {
            tab.billing = obj.get("billing", -1);
            tab.date = obj.get("date", "");
            tab.registrationEndTime = obj.get("endDate", "");
            tab.registrationStartTime = obj.get("startDate", "");
            tab.title = obj.get("title", "");
        }

        return tab;
    }

    /**
     * Fields are joined with "|" and the text ends with "***", as in
     * billing:5|date:...|title:Main***.
     */
    public String print()
    {
        return "billing:" + billing +
                "|date:" + date +
                "|registrationEndTime:" + registrationEndTime +
                "|registrationStartTime:" + registrationStartTime +
                "|title:" + title + "***";
    }
}
