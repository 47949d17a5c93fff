/*
 * Models a record made of an id, text fields, a rating flag and a billing rank. It is built from a
 * Firebase snapshot by parse, from a JSON wrapper, or by Firebase's class mapping. The query
 * helpers read the info/expert node ordered by billing, either continuously or once, or read a
 * single entry by key. getJSONObject writes back the keys the wrapper constructor reads.
 */
package com.mellavo.eesy.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;

@IgnoreExtraProperties
public class Expert implements Serializable {
    private static final String EXPERT_KEY_NODE = "info/expert";
    public static final String KEY_AGENDA_EXPERT_NODE = "expert";
    public String id, affiliation, description, imageLink, name, role;
    /**
     * This defaults to true in all three construction paths: the field initializer, the wrapper
     * fallback and the parse fallback.
     */
    public boolean isRatable = true;
    public long billing;

    public Expert() { /* DO NOT DELETE */ }

    public Expert(JSONObjectWrapper data) {
        // A null wrapper keeps the field defaults, so isRatable stays true while the strings stay
        // null and billing stays 0.
        if(data == null) return;
        id = data.get("id", "");
        name = data.get("name", "");
        affiliation = data.get("affiliation", "");
        description = data.get("description", "");
        imageLink = data.get("imageLink", "");
        role = data.get("role", "");
        isRatable = data.get("isRatable", true);
        billing = data.get("billing", 1);
    }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper out = new JSONObjectWrapper();
            out.put("id", id);
            out.put("name", name);
            out.put("affiliation",affiliation);
            out.put("description", description);
            out.put("imageLink", imageLink);
            out.put("role", role);
            out.put("isRatable", isRatable);
            out.put("billing", billing);
            return out;
        } catch (JSONException e) { }
        return null;
    }

    public static DatabaseReference queryList(DatabaseReference dbref, ValueEventListener valueEventListener) {
        DatabaseReference output = dbref.child(EXPERT_KEY_NODE);
        // Orders children by billing and fires on the current value and on every later change. The
        // value returned is the unordered reference.
        output.
                orderByChild("billing").
                addValueEventListener(valueEventListener);
        return output;
    }
    public static DatabaseReference queryListOnce(DatabaseReference dbref, ValueEventListener valueEventListener) {
        DatabaseReference output = dbref.child(EXPERT_KEY_NODE);
        output.
                orderByChild("billing").
                addListenerForSingleValueEvent(valueEventListener);
        return output;
    }
    public static DatabaseReference queryListByKey(DatabaseReference dbref, String primaryKey, ValueEventListener valueEventListener ) {
        // Reads info/expert/primaryKey a single time.
        DatabaseReference output = dbref.child(EXPERT_KEY_NODE).child(primaryKey);
        output.addListenerForSingleValueEvent(valueEventListener);
        return output;
    }

    public static Expert parse(DataSnapshot data) {
        Expert out = new Expert();
        // id is taken from the snapshot key, not from a child value.
        out.id = data.getKey();
        out.name = EESYJsonParser.toString(data, "name");
        out.affiliation = EESYJsonParser.toString(data, "affiliation");
        out.description = EESYJsonParser.toString(data, "description");
        out.imageLink = EESYJsonParser.toString(data, "imageLink");
        out.billing = EESYJsonParser.toLong(data, "billing");
        // Passes true as the fallback, which matches the field default.
        out.isRatable = EESYJsonParser.toBool(data, "isRatable", true);
        out.role = EESYJsonParser.toString(data, "role");
        return out;
    }

    public static class Sorter implements Comparator<Expert> {
        @Override public int compare(Expert o1, Expert o2) {
            if (o1 == null || o2 == null) return 0;
            // Ascending by billing, using the sign of the difference: 5 vs 2 gives 3, and 2 vs 5
            // gives -3. A null on either side compares equal.
            return (int)(o1.billing - o2.billing);
        }
    }
}
