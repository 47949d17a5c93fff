/*
 * Describes a feature entry with a billing rank, an id, an on/off status and a title. The four
 * query helpers attach continuous listeners to the features node or to one of its three settings
 * children. The two parseFeature overloads turn a snapshot or a JSON wrapper into a Feature,
 * logging the parsed values through DebugLog with the given Context.
 */
package com.mellavo.eesy.data.model;

import android.content.Context;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Feature implements Serializable {
    /**
     * infoSettings, profSettings and userAddedInfo all sit under this same features node.
     */
    private final static String KEY_NODE = "features/";
    private final static String KEY_INFOSETTINGS_NODE = "features/infoSettings";
    private final static String KEY_PROFSETTINGS_NODE = "features/profSettings";
    private final static String KEY_USERADDEDINFO_NODE = "features/userAddedInfo";


    public long billing;
    public boolean status;
    public String id, title;

    public Feature() { /* DO NOT DELETE */ }

    public Feature(JSONObjectWrapper data) {
        // With a null wrapper, all fields keep their defaults: billing 0, status false, and null
        // strings.
        if(data == null) return;
        // The constructor falls back to billing 1, while the wrapper overload of parseFeature
        // falls back to -1.
        billing = data.get("billing", 1);
        id = data.get("id", "");
        status = data.get("status", false);
        title = data.get("title", "");
    }

    public static DatabaseReference query(DatabaseReference dbRef, ValueEventListener valueListener) {
        DatabaseReference outputDatabaseReference = dbRef.child(KEY_NODE);
        // Fires on the current value and after every change until the listener is removed from the
        // returned reference. The three settings helpers behave the same way on their child nodes.
        outputDatabaseReference.addValueEventListener(valueListener);
        return outputDatabaseReference;
    }

    public static DatabaseReference queryInfoSettings(DatabaseReference dbRef, ValueEventListener valueListener) {
        DatabaseReference outputDatabaseReference = dbRef.child(KEY_INFOSETTINGS_NODE);
        outputDatabaseReference.addValueEventListener(valueListener);
        return outputDatabaseReference;
    }

    public static DatabaseReference queryProfSettings(DatabaseReference dbRef, ValueEventListener valueListener) {
        DatabaseReference outputDatabaseReference = dbRef.child(KEY_PROFSETTINGS_NODE);
        outputDatabaseReference.addValueEventListener(valueListener);
        return outputDatabaseReference;
    }

    public static DatabaseReference queryUserAddedInfo(DatabaseReference dbRef, ValueEventListener valueListener) {
        DatabaseReference outputDatabaseReference = dbRef.child(KEY_USERADDEDINFO_NODE);
        outputDatabaseReference.addValueEventListener(valueListener);
        return outputDatabaseReference;
    }

    public static Feature parseFeature(Context context, DataSnapshot data) {
        Feature out = new Feature();
        out.billing = EESYJsonParser.toLong(data, "billing");
        // Unlike Company and Expert, id is read from an id child, not from the snapshot key.
        out.id = EESYJsonParser.toString(data, "id");
        out.status = EESYJsonParser.toBool(data, "status");
        out.title = EESYJsonParser.toString(data, "title");
        // Logs every parsed value on each call.
        DebugLog.w(context, "parseFeature billing:" + out.billing + "|id:" + out.id + "|status:" + out.status + "|title:" + out.title + "***");
        return out;
    }

    public static Feature parseFeature(Context context, JSONObjectWrapper data) {
        // There is no null check here, so the wrapper must be non-null, unlike in the constructor.
        Feature out = new Feature();
        out.billing = data.get("billing", -1);
        out.id = data.get("id", "");
        out.status = data.get("status", false);
        out.title = data.get("title", "");
        DebugLog.w(context, "parseFeature billing:" + out.billing + "|id:" + out.id + "|status:" + out.status + "|title:" + out.title + "***");
        return out;
    }
}
