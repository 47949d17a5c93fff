/*
 * Holds one exhibitor or partner company read from the Firebase Realtime Database. parse turns one
 * child snapshot into a Company, taking its id from the snapshot key. The query helpers attach a
 * listener under a child of the given reference, which may be EXHIBITOR_KEY_NODE or
 * PARTNER_KEY_NODE. Sorter orders companies by ascending billing.
 */
package com.mellavo.acb.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;
import java.util.Comparator;

@IgnoreExtraProperties
public class Company implements Serializable {
    /**
     * Child paths relative to the reference handed to query or queryByKey; the slash makes child()
     * descend two levels.
     */
    public static final String EXHIBITOR_KEY_NODE = "info/exhibitor";
    public static final String PARTNER_KEY_NODE   = "info/partner";

    public String id;

    /**
     * Sort key used by Sorter; parse reads it through EESYJsonParser.toLong.
     */
    public long billing;

    public long category;

    public String categoryLabel;

    public String description;

    public String feedbackUrl;

    public String logoUrl;

    public String name;

    public String webUrl;

    /*
	 * Methods to Parse the DataSnapshot associated with Company
	 */
    public static Company parse(DataSnapshot item){
        Company speaker = new Company();
        // The node's key serves as the company id, so the stored data needs no id value of its
        // own.
        speaker.id = item.getKey();
        speaker.billing = EESYJsonParser.toLong(item, "billing");
        speaker.category = EESYJsonParser.toLong(item, "category");
        speaker.categoryLabel = EESYJsonParser.toString(item, "categoryLabel");
        speaker.description = EESYJsonParser.toString(item, "description");
        speaker.feedbackUrl = EESYJsonParser.toString(item, "feedbackUrl");
        speaker.logoUrl = EESYJsonParser.toString(item, "logoUrl");
        speaker.name = EESYJsonParser.toString(item, "name");
        speaker.webUrl = EESYJsonParser.toString(item, "webUrl");
        return speaker;
    }

    /*
	 * Methods to Query the DatabaseReference associated with Company
	 */
    public static DatabaseReference query(DatabaseReference dbRef, String key, ValueEventListener listener) {
        DatabaseReference ref = dbRef.child(key);
        // The listener stays attached and fires on every change, ordered by the category child;
        // the method returns the plain child reference, not the ordered query.
        Query query = ref.orderByChild("category");
        query.addValueEventListener(listener);
        return ref;
    }

    public static DatabaseReference queryByKey(DatabaseReference dbRef,String key,String speakerId, ValueEventListener listener){
        DatabaseReference ref = dbRef.child(key).child(speakerId);
        // Reads one company by its key; the listener fires once and is not kept.
        ref.addListenerForSingleValueEvent(listener);
        return ref;
    }


    public static class Sorter implements Comparator<Company> {
        @Override
        public int compare(Company lhs, Company rhs) {
            // A null on either side counts as equal, so the comparator never dereferences null.
            if (lhs == null || rhs == null) return 0;

            int result = 0;
            // Compares explicitly rather than subtracting; billing 2 against 5 gives -1, so lower
            // billing sorts first.
            if(lhs.billing < rhs.billing){
                result = -1;
            }else if(lhs.billing == rhs.billing){
                result = 0;
            }else{
                result = 1;
            }

            return result;
        }
    }

}
