// In-memory stand-in for Realm 4.x, written for this project (see Realm.java).
package io.realm;

import java.lang.reflect.Field;

/**
 * The schema of one model class. The stand-in keeps objects as the model instances, so the model
 * class itself is the schema: a field that a migration adds must already be in it.
 */
public class RealmObjectSchema {

    private final Class<?> clazz;

    RealmObjectSchema(Class<?> clazz) {
        this.clazz = clazz;
    }

    public RealmObjectSchema addField(String fieldName, Class<?> fieldType, FieldAttribute... attributes) {
        Field field = RealmStore.field(clazz, fieldName);
        if (field.getType() != fieldType) {
            throw new IllegalArgumentException("Field '" + fieldName + "' of " + clazz.getSimpleName()
                    + " is a " + field.getType().getSimpleName() + ", not a " + fieldType.getSimpleName());
        }
        return this;
    }
}
