// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

/**
 * Base of the model classes. A managed object is the model instance itself, kept in its Realm's
 * store; its fields are read and written directly.
 */
public abstract class RealmObject implements RealmModel {

    /** The store holding this object; null while unmanaged. */
    transient RealmStore store;
    /** The Realm instance that last handed this object out; its listeners end when it closes. */
    transient Realm realm;
    transient boolean removed;

    /** False once deleted from its Realm; an unmanaged object is valid. */
    public final boolean isValid() {
        return !removed;
    }

    public final void deleteFromRealm() {
        if (store == null) {
            throw new IllegalStateException("Object malformed: missing object in Realm. Make sure to instantiate RealmObjects with Realm.createObject()");
        }
        if (removed) {
            throw new IllegalStateException("Object is no longer valid to operate on. Was it deleted?");
        }
        store.remove(this);
    }

    /** Called after each commit that changes or deletes this object. */
    public final <E extends RealmModel> void addChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (store == null) {
            throw new IllegalArgumentException("Cannot add a change listener to an unmanaged RealmObject.");
        }
        store.addObjectListener(this, listener);
    }

    public final <E extends RealmModel> void removeChangeListener(RealmChangeListener<E> listener) {
        if (listener == null) {
            throw new IllegalArgumentException("Listener should not be null");
        }
        if (store != null) {
            store.removeObjectListeners(this, listener);
        }
    }

    public final void removeAllChangeListeners() {
        if (store != null) {
            store.removeObjectListeners(this, null);
        }
    }
}
