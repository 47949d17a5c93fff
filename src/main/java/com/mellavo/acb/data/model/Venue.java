/*
 * Describes a venue map with an id, name and url. It can be read from a JSON wrapper, or by
 * Firebase through the empty constructor and public fields. getJSONObject turns it back into a
 * wrapper, and query attaches a listener under the "maps" node and hands back the reference it
 * used.
 */
package com.mellavo.acb.data.model;

import android.text.TextUtils;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Venue implements Serializable {

    public String id;
    public String name;
    public String url;

    private final static String KEY_NODE = "maps";

    public Venue() {
    }

    public Venue(JSONObjectWrapper jsonObjectWrapper) {
        // A null wrapper leaves all three fields null.
        if (jsonObjectWrapper == null) {
            return;
        }
        id = jsonObjectWrapper.get("id", "");
        name = jsonObjectWrapper.get("name", "");
        url = jsonObjectWrapper.get("url", "");
    }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper jsonObjectWrapper = new JSONObjectWrapper();
            jsonObjectWrapper.put("id", id);
            jsonObjectWrapper.put("name", name);
            jsonObjectWrapper.put("url", url);
            return jsonObjectWrapper;
        } catch (JSONException e) {
            // A JSONException from put yields null instead of a partial object, so callers must
            // check for it.
            return null;
        }
    }

    public static DatabaseReference query(DatabaseReference databaseReference, String venueId,
                                          ValueEventListener valueEventListener) {
        DatabaseReference outputDatabaseReference;
        // An empty or null venueId listens to the whole maps node; otherwise the listener covers
        // only maps/<venueId>.
        if (TextUtils.isEmpty(venueId)) {
            outputDatabaseReference = databaseReference.child(KEY_NODE);
        } else {
            outputDatabaseReference = databaseReference.child(KEY_NODE).child(venueId);
        }
        outputDatabaseReference.addValueEventListener(valueEventListener);
        return outputDatabaseReference;
    }
}
