// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

/** Called after a commit that changed the results or object it was added to. */
public interface RealmChangeListener<T> {
    void onChange(T t);
}
