/*
 * Tab entry read from the remote database under the tabs node, either all at once or by key. The
 * listeners stay attached until they are removed from the returned reference. Both parse methods
 * map the stored keys startDate and endDate onto registrationStartTime and registrationEndTime;
 * one reads a database snapshot and the other a JSON wrapper. print renders the fields as a single
 * line.
 */
package com.mellavo.acb.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Tab implements Serializable {
    public long billing;
    public String date, registrationEndTime, registrationStartTime, title;

    private static final String KEY_NODE = "tabs";

    public static DatabaseReference query(DatabaseReference dbref, ValueEventListener valueEventListener){
        DatabaseReference ref = dbref.child(KEY_NODE);

        ref.addValueEventListener(valueEventListener);
        return ref;
    }

    public static DatabaseReference queryByKey(DatabaseReference dbref, String key, ValueEventListener valueEventListener){
        DatabaseReference ref = dbref.child(KEY_NODE)
                .child(key);
        ref.addValueEventListener(valueEventListener);
        return ref;
    }

    public static Tab parse(DataSnapshot ds){
        Tab dataItem = new Tab();
        dataItem.billing = EESYJsonParser.toLong(ds, "billing");
        dataItem.date = EESYJsonParser.toString(ds, "date");
        dataItem.registrationEndTime = EESYJsonParser.toString(ds, "endDate");
        dataItem.registrationStartTime = EESYJsonParser.toString(ds, "startDate");
        dataItem.title = EESYJsonParser.toString(ds, "title");

        return dataItem;

    }

    /**
     * A null root gives a Tab with default fields, billing 0 and null strings; otherwise -1 and
     * empty strings are passed as fallback values.
     */
    public static Tab parse(JSONObjectWrapper root) {
        Tab dataItem = new Tab();
        if(root!=null) {

            dataItem.billing = root.get("billing", -1);
            dataItem.date = root.get("date", "");

            dataItem.registrationEndTime = root.get("endDate", "");
            dataItem.registrationStartTime = root.get("startDate", "");

            dataItem.title = root.get("title", "");
        }

        return dataItem;

    }

    public String print() {
        // Fields are joined as name:value pairs separated by a pipe and closed with ***, for
        // example billing:5|date:...|title:...***.
        return "billing:"+billing+"|date:"+date+"|registrationEndTime:"+registrationEndTime+"|registrationStartTime:"+registrationStartTime+"|title:"+title+"***";
    }

}
