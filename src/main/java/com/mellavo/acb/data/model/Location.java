/*
 * Holds an event location's address, coordinates and venue, converted to and from JSON with
 * matching keys.
 */
package com.mellavo.acb.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.IgnoreExtraProperties;

import java.io.Serializable;

import org.json.JSONException;

@IgnoreExtraProperties
public class Location implements Serializable {
    public String address;

    public String coordinates;

    public String venue;

    public Location() {}

    public Location(JSONObjectWrapper json) {
        // A null wrapper leaves all three fields null.
        if(json == null) return;

        // Absent keys give empty strings.
        address = json.get("address","");
        coordinates = json.get("coordinates","");
        venue = json.get("venue","");
    }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper json = new JSONObjectWrapper();
            json.put("address", address);
            json.put("coordinates", coordinates);
            json.put("venue", venue);

            return json;
        }catch (JSONException ex){
            // A JSONException makes the method return null rather than a partial object.
            return  null;
        }
    }
}
