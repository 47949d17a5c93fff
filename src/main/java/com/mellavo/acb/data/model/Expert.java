/*
 * Holds one expert from the "info/expert" node of the Firebase database, built from a snapshot by
 * parse or from JSON by the wrapper constructor. queryList and queryListOnce listen to the whole
 * list ordered by billing, one persistently and one once, while queryListByKey reads a single
 * expert once. getJSONObject writes the same keys the JSON constructor reads, so an Expert can be
 * written to JSON and rebuilt. Sorter orders experts by billing.
 */
package com.mellavo.acb.data.model;

import com.belrifen.dev.wrappers.JSONObjectWrapper;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

import org.json.JSONException;

@IgnoreExtraProperties
public class Expert implements Serializable {
    public static final String KEY_AGENDA_EXPERT_NODE = "expert";
    /**
     * Path relative to the given reference; all three query methods start here.
     */
    private static final String EXPERT_KEY_NODE = "info/expert";

    public String id;

    public long billing;

    /**
     * Starts as true, so an expert counts as ratable unless data sets false; the no-argument
     * constructor keeps this value.
     */
    public boolean isRatable = true;

    public String name;

    public String affiliation;

    public String description;

    public String imageLink;

    public String role;

    public Expert() {}

    public Expert(JSONObjectWrapper json) {
        if(json == null) return;

        // Here id comes from an "id" value in the JSON, whereas parse takes it from the node key.
        id = json.get("id","");
        name = json.get("name","");
        affiliation = json.get("affiliation","");
        description = json.get("description","");
        imageLink = json.get("imageLink","");
        role = json.get("role","");
        // Absent keys give empty strings, isRatable true and billing 1.
        isRatable = json.get("isRatable", true);
        billing = json.get("billing",1);
    }

    public JSONObjectWrapper getJSONObject() {
        try {
            JSONObjectWrapper json = new JSONObjectWrapper();
            json.put("id", id);
            json.put("name", name);
            json.put("affiliation", affiliation);
            json.put("description", description);
            json.put("imageLink", imageLink);
            json.put("role", role);
            json.put("isRatable", isRatable);
            json.put("billing", billing);
            return json;
        }catch (JSONException ex){
            return  null;
        }
    }

    /*
	 * Methods to Query the DatabaseReference associated with Expert
	 */
    public static DatabaseReference queryList(DatabaseReference dbRef, ValueEventListener listener) {
        DatabaseReference ref = dbRef.child(EXPERT_KEY_NODE);
        Query query = ref.orderByChild("billing");
        // Persistent listener on the billing-ordered list; the returned value is the unordered
        // node reference.
        query.addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryListOnce(DatabaseReference dbRef, ValueEventListener listener) {
        DatabaseReference ref = dbRef.child(EXPERT_KEY_NODE);
        Query query = ref.orderByChild("billing");
        // Same ordered read, but the listener fires once and is not kept.
        query.addListenerForSingleValueEvent(listener);
        return ref;
    }

    public static DatabaseReference queryListByKey(DatabaseReference dbRef, String expertId, ValueEventListener listener){
        // Reads a single expert by its key, once.
        DatabaseReference ref = dbRef.child(EXPERT_KEY_NODE).child(expertId);
        ref.addListenerForSingleValueEvent(listener);
        return ref;
    }


    /*
	 * Methods to Parse the DataSnapshot associated with Expert
	 */

    public static Expert parse(DataSnapshot item){
        Expert expert = new Expert();

        // The snapshot key becomes the id.
        expert.id = item.getKey();
        expert.name = EESYJsonParser.toString(item, "name");
        expert.affiliation = EESYJsonParser.toString(item, "affiliation");
        expert.description = EESYJsonParser.toString(item, "description");
        expert.imageLink = EESYJsonParser.toString(item, "imageLink");
        expert.billing = EESYJsonParser.toLong(item, "billing");
        // A missing isRatable defaults to true, matching the field's initial value.
        expert.isRatable = EESYJsonParser.toBool(item, "isRatable", true);
        expert.role = EESYJsonParser.toString(item, "role");

        return expert;
    }

    public static class Sorter implements Comparator<Expert> {
        @Override
        public int compare(Expert lhs, Expert rhs) {
            // Ascending by billing via subtraction: billing 2 against 5 gives -3, so 2 sorts
            // first; a null on either side counts as equal.
            return (lhs != null && rhs != null) ? (int) (lhs.billing - rhs.billing) : 0;
        }
    }
}
