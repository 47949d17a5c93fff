/*
 * Models beacon settings under properties/beacons. Two query methods attach persistent value
 * listeners, one to the whole node and one to a single key. parse builds an object from a
 * snapshot, and print formats it as text.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class Beacons implements Serializable {

	private static final String KEY_NODE = "properties/beacons";

	public String identifier;
	public long minor;
	public long major;
	public String uuid;

	/**
	 * The listener stays attached, and the returned reference can be used to remove it.
	 */
	public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener valueEventListener) {
		DatabaseReference databaseReferenceBeacon = databaseReference.child(KEY_NODE);

		databaseReferenceBeacon.addValueEventListener(valueEventListener);


		return databaseReferenceBeacon;
	}

	public static DatabaseReference queryByKey(DatabaseReference databaseReference, String key, ValueEventListener valueEventListener) {

		DatabaseReference databaseReferenceBeacon = databaseReference.child(KEY_NODE).child(key);
		databaseReferenceBeacon.addValueEventListener(valueEventListener);

		return databaseReferenceBeacon;
	}

	/**
	 * Reads the identifier, major, minor and uuid children by name; the snapshot key is not
	 * stored.
	 */
	public static Beacons parse(DataSnapshot dataSnapshot) {

		Beacons beaconsDec = new Beacons();

		beaconsDec.identifier = EESYJsonParser.toString(dataSnapshot,"identifier");
		beaconsDec.major = EESYJsonParser.toLong(dataSnapshot,"major");
		beaconsDec.minor = EESYJsonParser.toLong(dataSnapshot,"minor");
		beaconsDec.uuid = EESYJsonParser.toString(dataSnapshot,"uuid");

		return beaconsDec;
	}

	/**
	 * Fields are separated by pipes and the text ends with three asterisks, for example
	 * identifier:a|major:1|minor:2|uuid:u***.
	 */
	public String print(){
		return "identifier:"+this.identifier +"|"+
				"major:"+this.major +"|"+
				"minor:"+this.minor +"|"+
				"uuid:"+this.uuid +"***";

	}
}
