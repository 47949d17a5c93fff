// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

/** Marks a class whose instances a Realm can hold. */
public interface RealmModel {
}
