// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

import java.util.Set;

/** The model classes of a store, found by simple class name. */
public class RealmSchema {

    private final Set<Class<?>> classes;

    RealmSchema(Set<Class<?>> classes) {
        this.classes = classes;
    }

    /** The schema of the class with this name, or null if the store has none. */
    public RealmObjectSchema get(String className) {
        for (Class<?> clazz : classes) {
            if (clazz.getSimpleName().equals(className)) {
                return new RealmObjectSchema(clazz);
            }
        }
        return null;
    }
}
