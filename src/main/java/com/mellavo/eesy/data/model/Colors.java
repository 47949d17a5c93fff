/*
 * Reads the app's color settings from the color node. query attaches a persistent value listener,
 * and parse copies five color strings from a snapshot.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

public class Colors implements Serializable {

	private static final String KEY_NODE = "color";

	/**
	 * Colors are kept as strings exactly as stored, and no format is checked here.
	 */
	public String primaryColor;
	public String secondaryColor;
	public String onGoingColor;
	public String headerTitleColor;
	public String headerLabelColor;

	

	public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener valueEventListener ) {
		DatabaseReference databaseReferenceColor = databaseReference.child(KEY_NODE);
		databaseReferenceColor.addValueEventListener(valueEventListener);

		return databaseReferenceColor;
	}

	/**
	 * Each key is read on its own by name, and the snapshot key is not stored.
	 */
	public static Colors parse(DataSnapshot dataSnapshot) {

		Colors colorsDec = new Colors();

		colorsDec.primaryColor = EESYJsonParser.toString(dataSnapshot, "primaryColor");
		colorsDec.secondaryColor = EESYJsonParser.toString(dataSnapshot, "secondaryColor");
		colorsDec.onGoingColor = EESYJsonParser.toString(dataSnapshot, "onGoingColor");
		colorsDec.headerTitleColor = EESYJsonParser.toString(dataSnapshot, "headerTitleColor");
		colorsDec.headerLabelColor = EESYJsonParser.toString(dataSnapshot, "headerLabelColor");


		return colorsDec;
	}

}
