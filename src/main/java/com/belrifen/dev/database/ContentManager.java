/*
 * Keeps one SQLiteDatabase handle for the stores table and offers insert, query, update and delete
 * calls on it. The handle comes either from openDatabaseManager, which opens an existing file at a
 * given path, or from openSQLiteManager, which goes through SQLiteManager and so creates the table
 * if needed; each closes any handle already open first. Every data method uses the handle
 * directly, so one of the open calls must have succeeded before it. Query results are ordered by
 * distance, then by _ID, both ascending.
 */
package com.belrifen.dev.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import com.belrifen.dev.wrappers.PrintException;

public class ContentManager {

	public static final String DATABASE_FILENAME = "aplitdev.db";

	public static final int DATABASE_VERSION = 1;

	public static final String STORES_TABLE = "stores_table";

	public static final String STORE_KEY_ID = BaseColumns._ID;

	public static final String STORE_KEY_STORE_ID = "store_locations_ID";

	public static final String STORE_KEY_LATITUDE = "store_locations_latitude";

	public static final String STORE_KEY_LONGITUDE = "store_locations_longitude";

	public static final String STORE_KEY_BRANCH = "store_locations_name";
	
	public static final String STORE_KEY_ADDRESS = "store_locations_address";
	
	public static final String STORE_KEY_DISTANCE = "distance";

	/**
	 * Shared by all data methods; null before the first open and after a failed
	 * openDatabaseManager call.
	 */
	private SQLiteDatabase database;

	private SQLiteManager sqliteManager;

	/**
	 * The file must already exist because CREATE_IF_NECESSARY is not passed, and the LOCALIZED
	 * collator is not set up; on SQLException the error is reported and null is returned.
	 */
	private SQLiteDatabase openDatabase(Context context, String path) {
		try {
			return SQLiteDatabase.openDatabase(path, null,
					SQLiteDatabase.OPEN_READWRITE
							| SQLiteDatabase.NO_LOCALIZED_COLLATORS);
		} catch (SQLException exception) {
			PrintException.print(context, exception);
			return null;
		}
	}

	public boolean openDatabaseManager(Context context, String path) {
		if (isDatabaseOpen()) {
			closeDatabase();
		}
		this.database = openDatabase(context, path);
		// Gives false when the open failed, because the field is then null.
		return isDatabaseOpen();
	}

	public void closeDatabaseManager() {
		closeDatabase();
	}

	public boolean isDatabaseOpen() {
		if (this.database == null) {
			return false;
		}
		return this.database.isOpen();
	}

	private void closeDatabase() {
		if (this.database != null && this.database.isOpen()) {
			this.database.close();
		}
	}

	public boolean openSQLiteManager(Context context) {
		if (isDatabaseOpen()) {
			closeDatabase();
		}
		this.sqliteManager = new SQLiteManager(context);
		try {
			// getWritableDatabase runs SQLiteManager.onCreate on first use, so the stores table
			// exists afterwards; any exception is reported and false returned.
			this.database = this.sqliteManager.getWritableDatabase();
			return isDatabaseOpen();
		} catch (SQLException exception) {
			PrintException.print(context, exception);
		} catch (Exception exception) {
			PrintException.print(context, exception);
		}
		return false;
	}

	public void closeSQLiteManager() {
		this.sqliteManager.close();
	}

	public long insertStore(long storeId, double latitude,
			double longitude, String branch, String address, int distance) {

		ContentValues contentValues = new ContentValues();
		contentValues.put(STORE_KEY_STORE_ID, storeId);
		contentValues.put(STORE_KEY_LATITUDE, latitude);
		contentValues.put(STORE_KEY_LONGITUDE, longitude);
		contentValues.put(STORE_KEY_BRANCH, branch);
		contentValues.put(STORE_KEY_ADDRESS, address);
		contentValues.put(STORE_KEY_DISTANCE, distance);
		
		// Returns the new row's _ID, or -1 if the insert failed, e.g. when a null branch or
		// address breaks the NOT NULL columns.
		return this.database.insert(STORES_TABLE, null, contentValues);		
	}

	/**
	 * Matches the local _ID primary key, so the cursor holds at most one row; selectStoreByStoreId
	 * matches the store ID column instead, which has no unique constraint.
	 */
	public Cursor selectStore(long id) {
		String[] selectColumns = { STORE_KEY_ID,
				STORE_KEY_STORE_ID, STORE_KEY_LATITUDE,
				STORE_KEY_LONGITUDE, STORE_KEY_BRANCH, STORE_KEY_ADDRESS, STORE_KEY_DISTANCE };

		String selection = STORE_KEY_ID + " = ?";

		String[] selectionArgs = { String.valueOf(id) };

		String sortOrder = STORE_KEY_DISTANCE + " ASC, " + STORE_KEY_ID + " ASC";
		
		return this.database.query(true, STORES_TABLE, selectColumns,
				selection, selectionArgs, null, null, sortOrder, null);
	}
	
	public Cursor selectStoreByStoreId(long storeId) {
		String[] selectColumns = { STORE_KEY_ID,
				STORE_KEY_STORE_ID, STORE_KEY_LATITUDE,
				STORE_KEY_LONGITUDE, STORE_KEY_BRANCH, STORE_KEY_ADDRESS, STORE_KEY_DISTANCE };

		String selection = STORE_KEY_STORE_ID + " = ?";

		String[] selectionArgs = { String.valueOf(storeId) };

		String sortOrder = STORE_KEY_DISTANCE + " ASC, " + STORE_KEY_ID + " ASC";
		
		return this.database.query(true, STORES_TABLE, selectColumns,
				selection, selectionArgs, null, null, sortOrder, null);
	}

	/**
	 * Keeps rows whose distance is strictly below maximumDistance, e.g. 500 keeps 499 but drops
	 * 500; rows with a null distance are left out, and _ID is not selected although the ordering
	 * still uses it.
	 */
	public Cursor selectStoreNearMe(int maximumDistance) {
		String SQLUnidCol = "";
		SQLUnidCol += "Select distinct ";
		SQLUnidCol += STORE_KEY_STORE_ID
				+ "," + STORE_KEY_LATITUDE
				+ "," + STORE_KEY_LONGITUDE + "," + STORE_KEY_BRANCH
				+ ","  + STORE_KEY_ADDRESS + ","  + STORE_KEY_DISTANCE;
		SQLUnidCol += " from " + STORES_TABLE;
		SQLUnidCol += " where " + STORE_KEY_DISTANCE + " < " + maximumDistance;
		
		return this.database.rawQuery(SQLUnidCol + " ORDER BY " + STORE_KEY_DISTANCE
			 		+ " ASC, "  + STORE_KEY_ID + " ASC;", null);
	}

	public Cursor searchStore(String branch) {
		
		String[] selectColumns = { STORE_KEY_ID,
				STORE_KEY_STORE_ID, STORE_KEY_LATITUDE,
				STORE_KEY_LONGITUDE, STORE_KEY_BRANCH, STORE_KEY_ADDRESS, STORE_KEY_DISTANCE };

		String selection = STORE_KEY_BRANCH + " like ?";

		// Wrapping in % makes a substring match, so "Main" finds "North Main Street"; a null
		// branch becomes the pattern %null%.
		String[] selectionArgs = { "%" + branch + "%" };

		String sortOrder = STORE_KEY_DISTANCE + " ASC, " + STORE_KEY_ID + " ASC";
		
		return this.database.query(true, STORES_TABLE, selectColumns,
				selection, selectionArgs, null, null, sortOrder, null);
	}
	
	public Cursor selectAllStores() {
		String[] selectColumns = { STORE_KEY_ID,
				STORE_KEY_STORE_ID, STORE_KEY_LATITUDE,
				STORE_KEY_LONGITUDE, STORE_KEY_BRANCH, STORE_KEY_ADDRESS, STORE_KEY_DISTANCE };

		String sortOrder = STORE_KEY_DISTANCE + " ASC, " + STORE_KEY_ID + " ASC";
		
		return this.database.query(true, STORES_TABLE, selectColumns, null,
				null, null, null, sortOrder, null);
		
	}
	
	/**
	 * Changes only the distance of the row with this _ID and returns the number of rows changed, 0
	 * if no row has it.
	 */
	public int updateStore(long id, int distance) {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(STORE_KEY_DISTANCE, distance);

		return this.database.update(STORES_TABLE, contentValues, STORE_KEY_ID + "=" + id,
				null);
	}
	
	/**
	 * Overwrites every column except _ID for the given row and returns the count of changed rows.
	 */
	public int updateStore(long id, long storeId, double latitude,
			double longitude, String branch, String address, int distance) {
		
		ContentValues contentValues = new ContentValues();
		contentValues.put(STORE_KEY_STORE_ID, storeId);
		contentValues.put(STORE_KEY_LATITUDE, latitude);
		contentValues.put(STORE_KEY_LONGITUDE, longitude);
		contentValues.put(STORE_KEY_BRANCH, branch);
		contentValues.put(STORE_KEY_ADDRESS, address);
		contentValues.put(STORE_KEY_DISTANCE, distance);

		return this.database.update(STORES_TABLE, contentValues, STORE_KEY_ID + "=" + id,
				null);
	}

	public int deleteStore(long id) {
		return this.database.delete(STORES_TABLE, STORE_KEY_ID + "=" + id, null);
	}
	
	public int deleteStores() {
		// A null where clause deletes every row; the return value is the number removed.
		return this.database.delete(STORES_TABLE, null, null);
	}
}
