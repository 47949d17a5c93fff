/*
 * Holds one feature entry (billing, id, status flag and title) from the "features" part of the
 * Firebase database. Each query helper keeps a listener on one node, either the features node
 * itself or its infoSettings, profSettings or userAddedInfo child, and returns that reference so
 * the listener can be removed later. A Feature comes from the JSON constructor, or from
 * parseFeature, which reads a DataSnapshot or a JSON wrapper and logs the parsed values through
 * DebugLog.
 */
package com.mellavo.acb.data.model;

import android.content.Context;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Feature implements Serializable{

    /**
     * Each path is relative to the reference handed to the query methods.
     */
    private static final String KEY_NODE = "features/";
    private static final String KEY_INFOSETTINGS_NODE = "features/infoSettings";
    private static final String KEY_PROFSETTINGS_NODE = "features/profSettings";
    private static final String KEY_USERADDEDINFO_NODE = "features/userAddedInfo";

    public long billing;

    public String id;

    public boolean status;

    public String title;

    public Feature() {}

    public Feature(JSONObjectWrapper json) {
        if(json == null) return;

        // Absent keys give billing 1, an empty id and title, and status false.
        billing = json.get("billing",1);
        id = json.get("id", "");
        status = json.get("status",false);
        title = json.get("title","");
    }


    /*
	 * Methods to Query the DatabaseReference associated with Feature
	 */
    public static DatabaseReference query(DatabaseReference _refDB, ValueEventListener _vel) {
        DatabaseReference ref = _refDB.child(KEY_NODE);
        // The listener stays attached and fires on each change until removed through the returned
        // reference.
        ref.addValueEventListener(_vel);
        return ref;
    }

    public static DatabaseReference queryInfoSettings(DatabaseReference _refDB, ValueEventListener _vel) {
        DatabaseReference ref = _refDB.child(KEY_INFOSETTINGS_NODE);
        ref.addValueEventListener(_vel);
        return ref;
    }

    public static DatabaseReference queryProfSettings(DatabaseReference _refDB, ValueEventListener _vel) {
        DatabaseReference ref = _refDB.child(KEY_PROFSETTINGS_NODE);
        ref.addValueEventListener(_vel);
        return ref;
    }

    public static DatabaseReference queryUserAddedInfo(DatabaseReference _refDB, ValueEventListener _vel){
        DatabaseReference ref = _refDB.child(KEY_USERADDEDINFO_NODE);
        ref.addValueEventListener(_vel);
        return ref;
    }

    /*
	 * Methods to Parse the DataSnapshot associated with Feature
	 */
    public static Feature parseFeature(Context _ctx, DataSnapshot _item){
        Feature feature = new Feature();

        feature.billing = EESYJsonParser.toLong(_item, "billing");
        // id is read from an "id" child, not from the snapshot key.
        feature.id = EESYJsonParser.toString(_item,"id");
        feature.status = EESYJsonParser.toBool(_item,"status");
        feature.title = EESYJsonParser.toString(_item,"title");

        // Logs each parsed feature at warning level through DebugLog with the given context.
        DebugLog.w(_ctx, "parseFeature billing:" + feature.billing + "|id:" + feature.id + "|status:" +
                feature.status + "|title:" + feature.title + "***");

        return feature;
    }

    public static Feature parseFeature(Context _ctx, JSONObjectWrapper json){
        Feature feature = new Feature();

        // Absent billing becomes -1 here, whereas the JSON constructor falls back to 1.
        feature.billing = json.get("billing",-1);
        feature.id = json.get("id","");
        feature.status = json.get("status",false);
        feature.title = json.get("title","");

        DebugLog.w(_ctx, "parseFeature billing:" + feature.billing + "|id:" + feature.id + "|status:" +
                feature.status + "|title:" + feature.title + "***");

        return feature;
    }
}
