/*
 * A Realm-stored record of a name, a company, a local URI, an id and a timestamp, reached through
 * getters and setters over private fields.
 */
package com.mellavo.eesy.data.model;

import io.realm.RealmObject;

public class Leaflet extends RealmObject implements BaseModel {
    /**
     * These are field names for Realm queries. COL_LOCAL_URL holds localUri, which matches the
     * field name, not the constant's own name.
     */
    public static final String COL_COMPANY = "company";
    public static final String COL_LOCAL_URL = "localUri";
    public static final String COL_NAME = "name";

    private String company, localUri, name;
    private long timestamp, id;

    /**
     * Realm requires a public no-argument constructor to create instances.
     */
    public Leaflet() { /* DO NOT DELETE */ }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public long getTimestamp() { return timestamp; }

    public void setTimestamp(long timestamp) { this.timestamp = timestamp; }

    public long getId() { return id; }

    public void setId(long id) { this.id = id; }

    public String getLocalUri() { return localUri; }

    public void setLocalUri(String localUri) { this.localUri = localUri; }

    public String getCompany() { return company; }

    public void setCompany(String company) { this.company = company; }
}
