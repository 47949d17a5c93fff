/*
 * Models a camera filter entry under the camfilter node. Query methods attach persistent value
 * listeners to the node or to one child, and parse copies id, port and thumb from a snapshot.
 */
package com.mellavo.eesy.data.model;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.IgnoreExtraProperties;
import com.google.firebase.database.ValueEventListener;
import com.mellavo.eesylib.util.EESYJsonParser;

import java.io.Serializable;

@IgnoreExtraProperties
public class CamFilter implements Serializable {

	private static final String KEY_NODE = "camfilter";

	/**
	 * Child keys camF0 to camF4, for use with queryByKey.
	 */
	public static final String CHILD_KEY_FO = "camF0";
	public static final String CHILD_KEY_F1 = "camF1";
	public static final String CHILD_KEY_F2 = "camF2";
	public static final String CHILD_KEY_F3 = "camF3";
	public static final String CHILD_KEY_F4 = "camF4";

	public String id;
	public String port;
	public String thumb;

	/**
	 * The listener fires on every change until it is removed through the returned reference.
	 */
	public static DatabaseReference query(DatabaseReference databaseReference, ValueEventListener valueEventListener) {

		DatabaseReference databaseReferenceCamFilter = databaseReference.child(KEY_NODE);
		databaseReferenceCamFilter.addValueEventListener(valueEventListener);

		return databaseReferenceCamFilter;
	}

	/**
	 * Same as query, but limited to one child key such as CHILD_KEY_F2.
	 */
	public static DatabaseReference queryByKey(DatabaseReference databaseReference, String key, ValueEventListener valueEventListener) {

		DatabaseReference databaseReferenceCamFilter = databaseReference.child(KEY_NODE).child(key);
		databaseReferenceCamFilter.addValueEventListener(valueEventListener);

		return databaseReferenceCamFilter;
	}


	/**
	 * The id comes from an id child rather than from the snapshot key.
	 */
	public static CamFilter parse(DataSnapshot dataSnapshot) {

		CamFilter camFilterDec = new CamFilter();

		camFilterDec.id = EESYJsonParser.toString( dataSnapshot,"id");
		camFilterDec.port = EESYJsonParser.toString( dataSnapshot,"port");
		camFilterDec.thumb = EESYJsonParser.toString( dataSnapshot,"thumb");

		return camFilterDec;
	}

}
