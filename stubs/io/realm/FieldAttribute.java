// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

public enum FieldAttribute {
    INDEXED,
    PRIMARY_KEY,
    REQUIRED
}
