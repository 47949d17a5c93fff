// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

/** The store as a migration sees it. */
public class DynamicRealm {

    private final RealmSchema schema;

    DynamicRealm(RealmStore store, RealmConfiguration configuration) {
        schema = new RealmSchema(configuration.schema != null ? configuration.schema : store.classes());
    }

    public RealmSchema getSchema() {
        return schema;
    }
}
