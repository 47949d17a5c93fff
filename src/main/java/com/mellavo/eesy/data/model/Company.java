/*
 * Maps a company record from the Firebase Realtime Database in one of two ways: through Firebase's
 * class mapping of the public fields, or through parse, which copies each child value from a
 * snapshot. The query helpers attach listeners and return the reference they listened on. Sorter
 * orders the results by billing.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

@IgnoreExtraProperties
public class Company implements Serializable {
    /**
     * These are slash-separated paths, so dbRef.child resolves each one as nested nodes: info,
     * then exhibitor or partner.
     */
    public static final String EXHIBITOR_KEY_NODE = "info/exhibitor";
    public static final String PARTNER_KEY_NODE = "info/partner";

    public String id, categoryLabel, description, feedbackUrl, logoUrl, name, webUrl;
    public long billing, category;

    public Company() { /* DO NOT DELETE */ }

    public static DatabaseReference query(DatabaseReference dbRef, String groupKey, ValueEventListener valueListener) {
        DatabaseReference outputDatabaseReference = dbRef.child(groupKey);
        // The listener fires now and after every change, with children ordered by category, but
        // the value returned is the unordered child reference.
        outputDatabaseReference.orderByChild("category").addValueEventListener(valueListener);
        return outputDatabaseReference;
    }

    public static DatabaseReference queryByKey(DatabaseReference dbref,
                                               String key,
                                               String primaryKey,
                                               ValueEventListener valueEventListener) {
        DatabaseReference output = dbref.child(key).child(primaryKey);
        // Reads key/primaryKey, for example info/exhibitor and then an id, and the listener fires
        // a single time.
        output.addListenerForSingleValueEvent(valueEventListener);
        return output;
    }

    public static Company parse(DataSnapshot data) {
        Company out = new Company();
        // id comes from the snapshot key, not from a child value.
        out.id = data.getKey();
        out.billing = EESYJsonParser.toLong(data, "billing");
        out.category = EESYJsonParser.toLong(data, "category");
        out.categoryLabel = EESYJsonParser.toString(data, "categoryLabel");
        out.description = EESYJsonParser.toString(data, "description");
        out.feedbackUrl = EESYJsonParser.toString(data, "feedbackUrl");
        out.logoUrl = EESYJsonParser.toString(data, "logoUrl");
        out.name = EESYJsonParser.toString(data, "name");
        out.webUrl = EESYJsonParser.toString(data, "webUrl");
        return out;
    }

    public static class Sorter implements Comparator<Company> {
        @Override public int compare(Company o1, Company o2) {
            // A null on either side compares equal. Otherwise the order is ascending by billing: 1
            // vs 3 gives -1, and 3 vs 3 gives 0.
            if (o1 == null || o2 == null) return 0;
            if (o1.billing < o2.billing) return -1;
            if (o1.billing == o2.billing) return 0;
            return 1;
        }
    }
}
