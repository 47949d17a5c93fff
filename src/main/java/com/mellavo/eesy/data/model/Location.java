/*
 * Holds address, coordinates and venue strings, read from a JSON wrapper with empty-string
 * fallbacks and written back under the same three keys.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Location implements Serializable {
    public String address, coordinates, venue;

    public Location() { /* DO NOT DELETE */ }

    public Location(JSONObjectWrapper data) {
        // A null wrapper leaves all three fields null.
        if(data == null) return;
        address = data.get("address", "");
        coordinates = data.get("coordinates", "");
        venue = data.get("venue", "");
    }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper out = new JSONObjectWrapper();
            out.put("address", address);
            out.put("coordinates", coordinates);
            out.put("venue", venue);
            return out;
        } catch (JSONException e) { }
        return null;
    }
}
