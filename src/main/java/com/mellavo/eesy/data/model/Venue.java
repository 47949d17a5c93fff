/*
 * Describes a venue map entry with an id, a name and a url. It converts to and from a
 * JSONObjectWrapper, and query attaches a Firebase value listener either to the whole maps node or
 * to one venue under it.
 */
package com.mellavo.eesy.data.model;

import android.text.TextUtils;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Venue implements Serializable {

    private final static String KEY_NODE = "maps";

    public String id;
    public String name;
    public String url;

    /**
     * Leaves all three fields null.
     */
    public Venue() {

    }

    /**
     * A null wrapper also leaves the fields null; otherwise each key is read with "" as the
     * fallback value.
     */
    public Venue(final JSONObjectWrapper jsonObjectWrapper) {
        if (jsonObjectWrapper == null) {
            return;
        }
        this.id = jsonObjectWrapper.get("id", "");
        this.name = jsonObjectWrapper.get("name", "");
        this.url = jsonObjectWrapper.get("url", "");
    }

    /**
     * Writes the same three keys that the wrapper constructor reads, so the result can be passed
     * back to it. Returns null if any put throws JSONException.
     */
    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
            jsonObjectWrapper.put("id", this.id);
            jsonObjectWrapper.put("name", this.name);
            jsonObjectWrapper.put("url", this.url);
            return jsonObjectWrapper;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * A null or empty venueCode listens on all of maps, otherwise on maps/<venueCode>. The node is
     * returned so the caller can detach the listener.
     */
    public static DatabaseReference query(DatabaseReference firebaseDatabaseRef,
                                          String venueCode,
                                          ValueEventListener valueEventListener) {
        DatabaseReference venueNode;
        if (TextUtils.isEmpty(venueCode)) {
            venueNode = firebaseDatabaseRef.child(KEY_NODE);
        } else {
            venueNode = firebaseDatabaseRef.child(KEY_NODE).child(venueCode);
        }
        venueNode.addValueEventListener(valueEventListener);
        return venueNode;
    }

}
