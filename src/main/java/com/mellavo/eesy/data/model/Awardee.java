/*
 * Models an awardee read from Firebase under info/awardees. Static methods attach listeners either
 * to the whole list, ordered by billing, or to one awardee. parse copies a snapshot's fields into
 * a new object and takes the id from the snapshot key.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Awardee implements Serializable {

	private static final String AWARDEE_KEY_NODE = "info/awardees";

	public String id;
	public String name;
	public String affiliation;
	public String description;
	public String imageLink;
	/**
	 * Sort key for the list queries, which order children by it in ascending order.
	 */
	public long billing;
	public String role;


	/**
	 * The listener stays attached and fires on each change; the method returns the awardee node
	 * reference, not the ordered query.
	 */
	public static DatabaseReference queryList(DatabaseReference databaseReference, ValueEventListener valueEventListener ) {
		DatabaseReference databaseReferenceAwardee = databaseReference.child(AWARDEE_KEY_NODE);

		Query query = databaseReferenceAwardee.orderByChild("billing");
		query.addValueEventListener(valueEventListener);

		return databaseReferenceAwardee;
	}

	/**
	 * Fires once with the ordered list and then detaches.
	 */
	public static DatabaseReference queryListOnce(DatabaseReference databaseReference, ValueEventListener valueEventListener ) {
		DatabaseReference databaseReferenceAwardee = databaseReference.child(AWARDEE_KEY_NODE);

		Query query = databaseReferenceAwardee.orderByChild("billing");
		query.addListenerForSingleValueEvent(valueEventListener);

		return databaseReferenceAwardee;
	}

	/**
	 * Reads a single awardee once, with no ordering.
	 */
	public static DatabaseReference queryListByKey(DatabaseReference databaseReference,String key, ValueEventListener valueEventListener ) {
		DatabaseReference databaseReferenceAwardee = databaseReference.child(AWARDEE_KEY_NODE).child(key);
		databaseReferenceAwardee.addListenerForSingleValueEvent(valueEventListener);

		return databaseReferenceAwardee;
	}

	/**
	 * Each field is read on its own by name, so a missing child affects only that field.
	 */
	public static Awardee parse(DataSnapshot dataSnapshot) {

		Awardee awardeeDec = new Awardee();
		awardeeDec.id = dataSnapshot.getKey();
		awardeeDec.name = EESYJsonParser.toString(dataSnapshot, "name");
		awardeeDec.affiliation = EESYJsonParser.toString(dataSnapshot, "affiliation");
		awardeeDec.description = EESYJsonParser.toString(dataSnapshot, "description");
		awardeeDec.imageLink = EESYJsonParser.toString(dataSnapshot, "imageLink");
		awardeeDec.billing = EESYJsonParser.toLong(dataSnapshot, "billing");
		awardeeDec.role = EESYJsonParser.toString(dataSnapshot, "role");

		return awardeeDec;
	}

}
