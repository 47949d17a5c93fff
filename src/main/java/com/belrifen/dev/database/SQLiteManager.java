/*
 * Opens the database file named in ContentManager and creates the stores table on first use; when
 * DATABASE_VERSION is raised the table is dropped and rebuilt, so every stored row is lost.
 */
package com.belrifen.dev.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteManager extends SQLiteOpenHelper {

	public SQLiteManager(Context context) {
		super(context, ContentManager.DATABASE_FILENAME, null,
				ContentManager.DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Store ID and coordinates are declared TEXT, so SQLite keeps the longs and doubles given
		// by ContentManager as text; distance is INTEGER and may be null.
		String createDatabase = "CREATE TABLE " + ContentManager.STORES_TABLE + " (" 
								+ ContentManager.STORE_KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " 
								+ ContentManager.STORE_KEY_STORE_ID + " TEXT NOT NULL, " 
								+ ContentManager.STORE_KEY_LATITUDE + " TEXT NOT NULL, " 
								+ ContentManager.STORE_KEY_LONGITUDE + " TEXT NOT NULL, " 
								+ ContentManager.STORE_KEY_BRANCH + " TEXT NOT NULL, "
								+ ContentManager.STORE_KEY_ADDRESS + " TEXT NOT NULL, "
								+ ContentManager.STORE_KEY_DISTANCE + " INTEGER);";
		db.execSQL(createDatabase);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersions) {
		db.execSQL("DROP TABLE IF EXISTS " + ContentManager.STORES_TABLE);
		onCreate(db);
	}

	@Override
	public void close() {
		super.close();
	}
}
