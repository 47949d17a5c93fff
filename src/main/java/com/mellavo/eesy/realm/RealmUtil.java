/*
 * Shared Realm helpers: computing the next integer primary key, testing whether a query result can
 * be read, schema migrations for the user and content databases, and the two modules that split
 * the model classes between those databases. Every member is static, and the private constructor
 * stops instantiation.
 */
package com.mellavo.eesy.realm;

import com.mellavo.eesy.data.model.DowloadingItem;
import com.mellavo.eesy.data.model.Leaflet;
import com.mellavo.eesy.data.model.MyAgenda;
import com.mellavo.eesy.data.model.Notification;
import com.mellavo.eesy.data.model.RatingAgenda;
import com.mellavo.eesy.data.model.RatingExpert;
import com.mellavo.eesy.data.model.User;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.annotations.RealmModule;

public class RealmUtil {

    private RealmUtil() {
    }

    /**
     * Returns one more than the largest value in the class's numeric id field, so a table whose
     * max id is 7 gives 8. The class passed in must have an id field.
     */
    public static int getNextKey(Realm realm, Class c) {
        int nextKey;
        Number maxId = realm.where(c).max("id");
        // an empty table has no max id
        if (maxId == null) {
            nextKey = 1;
        } else {
            nextKey = maxId.intValue() + 1;
        }
        return nextKey;
    }

    /**
     * True for a null reference, a result whose Realm was closed or whose rows became invalid, or
     * a result with no rows, so callers can test all three at once.
     */
    public static boolean isRealmResultEmpty(RealmResults<?> query) {
        return query == null || !query.isValid() || query.isEmpty();
    }

    public static class UserRealmMigration implements RealmMigration {

        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
            RealmSchema s = realm.getSchema();
            // Steps a version-1 user schema forward by adding a String fullName column to User.
            if (oldVersion == 1) {
                s.get("User").addField("fullName", String.class, (FieldAttribute) null);
                oldVersion++;
            }
        }
    }

    public static class ContentRealmMigration implements RealmMigration {
        @Override
        public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {

        }
    }

    /**
     * Restricts a Realm configuration that uses this module to the User class.
     */
    @RealmModule(classes = {User.class})
    public static class UserModule {
    }

    /**
     * Groups the event content models so they live in a Realm separate from the user data.
     */
    @RealmModule(classes = {Notification.class, MyAgenda.class, Leaflet.class, DowloadingItem.class, RatingAgenda.class, RatingExpert.class})
    public static class EventModule {
    }
}
