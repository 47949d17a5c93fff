/*
 * Realm-persisted record of a leaflet with its name, local URI, company and timestamp; Lombok
 * generates the accessors.
 */
package com.mellavo.acb.data.model;

import io.realm.RealmObject;

import lombok.Getter;
import lombok.Setter;

public class Leaflet extends RealmObject implements BaseModel {

	@Getter
	@Setter
	private long id;

	@Getter
	@Setter
	private String name;

	@Getter
	@Setter
	private String localUri;

	@Getter
	@Setter
	private String company;

	@Getter
	@Setter
	private long timestamp;
	
	/**
	 * Realm field names for queries; they must match the fields above.
	 */
	public static final String COL_LOCAL_URL ="localUri";
    public static final String COL_NAME ="name";
    public static final String COL_COMPANY ="company";
}
