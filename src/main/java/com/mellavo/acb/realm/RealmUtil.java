/*
 * Holds static Realm helpers plus the schema pieces for two separate realms: one holding only
 * User, and one holding notifications, agenda, leaflets, downloading items and ratings. The
 * migration classes go to the matching realm configurations, and the two modules limit which model
 * classes each realm contains.
 */
package com.mellavo.acb.realm;

import com.mellavo.acb.data.model.DowloadingItem;
import com.mellavo.acb.data.model.Leaflet;
import com.mellavo.acb.data.model.MyAgenda;
import com.mellavo.acb.data.model.Notification;
import com.mellavo.acb.data.model.RatingAgenda;
import com.mellavo.acb.data.model.RatingExpert;
import com.mellavo.acb.data.model.User;

import io.realm.DynamicRealm;
import io.realm.FieldAttribute;
import io.realm.Realm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmResults;
import io.realm.RealmSchema;
import io.realm.annotations.RealmModule;

public class RealmUtil {

	private RealmUtil() {}

	/**
	 * Get next key.
	 *
	 * @param realm the realm
	 * @param clazz the model class
	 * @return int next key
	 */
	public static int getNextKey(Realm realm, Class clazz) {
		// Takes the largest "id" stored for the class and adds one, so with ids 3, 7 and 5 the
		// next key is 8.
		Number max = realm.where(clazz).max("id");
		return (max == null ? 0 : max.intValue()) + 1;
	}

	/**
	 * Determines if the realm result is empty.
	 * @param results the results
	 * @return boolean
	 */
	public static boolean isRealmResultEmpty(RealmResults<?> results) {
		// Null, invalidated and zero-row results all count as empty; the checks short-circuit left
		// to right, so no method is called on a null reference.
		return results == null || !results.isValid() || results.isEmpty();
	}

	// alter contents of User model
	public static class UserRealmMigration implements RealmMigration {

		@Override
		public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
			RealmSchema schema = realm.getSchema();

			// Migrate to version 2
			if (oldVersion == 1) {
				RealmObjectSchema userSchema = schema.get("User");
				userSchema.addField("fullName", String.class, (FieldAttribute) null);
				oldVersion++;
			}
		}
	}

	// migration for the content realm; no schema changes
	public static class ContentRealmMigration implements RealmMigration {

		@Override
		public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
		}
	}

	@RealmModule(classes = {User.class})
	public static class UserModule {}

	@RealmModule(classes = {Notification.class, MyAgenda.class, Leaflet.class, DowloadingItem.class, RatingAgenda.class, RatingExpert.class})
	public static class EventModule {}
}
