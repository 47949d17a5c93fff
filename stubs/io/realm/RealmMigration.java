// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

/** Brings a realm held at an older schema version up to the configuration's version. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}
