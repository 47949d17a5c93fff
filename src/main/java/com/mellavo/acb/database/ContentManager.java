/*
 * Stores user events in a local SQLite table and hands out cursors over them. A caller first opens
 * the shared database field, either from a file path with openDatabaseManager or through
 * SQLiteManager with openSQliteManager. Each opener closes any database already open, and every
 * query, insert, update and delete below reads that field, so it must be open before they run.
 * insertUserEvent treats the event code as a key: it finds the row through getUserEventId and
 * selectUserEvent, updates that row, and inserts only when no row was updated.
 */
package com.mellavo.acb.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import com.mellavo.eesylib.util.DebugLog;
import com.mellavo.eesylib.util.PrintException;

public class ContentManager {
    /**
     * Name of the database file that SQLiteManager opens; SQLiteOpenHelper resolves it inside the
     * app's private database directory.
     */
    public static final String DATABASE_FILENAME = "eesy.db";
    /**
     * Passed to SQLiteManager as the schema version; raising it makes SQLiteOpenHelper run
     * onUpgrade, which drops and recreates the tables, so stored user events are lost.
     */
    public static final int DATABASE_VERSION = 2;

    /**
     * SQLiteManager.onCreate does not create this table; its only use here is the drop in
     * onUpgrade.
     */
    public static final String EVENT_CODE_TABLE = "event_code_table";
    public static final String USER_EVENT_TABLE = "user_event_table";

    private SQLiteManager sqliteManager;
    private SQLiteDatabase database;

    /**
     * Opens the file at the given path read-write and without localized collators. The file must
     * already exist, because CREATE_IF_NECESSARY is not passed. On SQLException it reports the
     * error and returns null, which isDatabaseOpen then reads as closed.
     */
    private SQLiteDatabase openDatabase(Context context, String filename) {
        try {
            return SQLiteDatabase.openDatabase(filename, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            PrintException.print(context, e);
            return null;
        }
    }

    /**
     * Returns true only if the path opened. A database that was already open is closed first, so
     * on failure the field holds null rather than the earlier database.
     */
    public boolean openDatabaseManager(Context context, String filename) {
        if (isDatabaseOpen()) {
            closeDatabase();
        }
        database = openDatabase(context, filename);
        return isDatabaseOpen();
    }

    public void closeDatabaseManager() {
        closeDatabase();
    }

    /**
     * Null-safe check used after each open; it returns false both before any open and after a
     * close.
     */
    public boolean isDatabaseOpen() {
        if (database == null) {
            return false;
        } else {
            return database.isOpen();
        }
    }

    private void closeDatabase() {
        if (database != null && database.isOpen()) {
            database.close();
        }
    }

    /**
     * Creates a new SQLiteManager on each call and takes its writable database, which creates or
     * upgrades the schema on first access. A null context returns false after any open database
     * has been closed, and any exception is reported and yields false.
     */
    public boolean openSQliteManager(Context context) {
        if (isDatabaseOpen()) {
            closeDatabase();
        }
        if(context == null) {
            return false;
        }
        try {
            sqliteManager = new SQLiteManager(context);
            database = sqliteManager.getWritableDatabase();
            return isDatabaseOpen();
        } catch (SQLException e) {
            PrintException.print(context, e);
        } catch (Exception e) {
            PrintException.print(context, e);
        }
        return false;
    }

    /**
     * sqliteManager is assigned only in openSQliteManager, so that method must have run before
     * this one.
     */
    public void closeSQLiteManager() {
        sqliteManager.close();
    }

    /**
     * Runs a single-value query such as a COUNT and returns the first column of the first row,
     * cast to int; a query with no rows throws SQLiteDoneException, which becomes 0.
     */
    private int returnCountByCompileStatement(String query) {
        try {
            SQLiteStatement countStatement = database.compileStatement(query);
            if (countStatement != null) {
                return (int) countStatement.simpleQueryForLong();
            }
        } catch (SQLiteDoneException e) {
        }
        return 0;
    }

    /**
     * Sums the rows removed from each local table; only the user event table is cleared here.
     */
    public int deleteAllLocalData() {
        int rowsAffected = 0;
        rowsAffected += deleteAllUserEvents();
        return rowsAffected;
    }
    
    public static final String USER_EVENT_ID = "_id";
    public static final String USER_EVENT_CODE = "user_event_code";
    public static final String USER_EVENT_NAME = "user_event_name";
    public static final String USER_EVENT_START_TIME = "user_event_start_time";
    public static final String USER_EVENT_END_TIME = "user_event_end_time";

    /**
     * Upsert by event code. If code "A" already has _id 5, row 5 is overwritten and 5 is returned.
     * If "A" is unknown, or the update changes no row, a new row is inserted and its new _id is
     * returned. SQLiteDatabase.insert returns -1 when the insert fails, for example when a null
     * code or name breaks the NOT NULL columns.
     */
    public long insertUserEvent(Context context, String eventCode, String eventName, long startTimeInMillis, long endTimeInMillis) {
        long rowId = getUserEventId(context, eventCode);
        if (rowId != -1) {
            int rowsAffected = updateUserEvent(context, rowId, eventCode, eventName, startTimeInMillis, endTimeInMillis);
            if (rowsAffected > 0) {
                return rowId;
            }
        }
        ContentValues values = new ContentValues();
        values.put(USER_EVENT_CODE, eventCode);
        values.put(USER_EVENT_NAME, eventName);
        values.put(USER_EVENT_START_TIME, startTimeInMillis);
        values.put(USER_EVENT_END_TIME, endTimeInMillis);
        rowId = database.insert(USER_EVENT_TABLE, null, values);
        DebugLog.w(context,
            "insertUserEvent " +
                    "rowId:" + rowId +
                    "|eventCode:" + ((eventCode != null) ? eventCode : "NULL") +
                    "|eventName:" + ((eventName != null) ? eventName : "NULL") +
                    "|startTimeInMillis:" + startTimeInMillis +
                    "|endTimeInMillis:" + endTimeInMillis +
                    "***"
        );
        return rowId;
    }

    /**
     * Returns the _id of the first row matching eventCode, or -1 when none match or the cursor is
     * null. The cursor is closed before returning.
     */
    public long getUserEventId(Context context, String eventCode) {
        long rowId = -1;
        Cursor cursor = selectUserEvent(eventCode);
        if (cursor != null) {
            if (cursor.getCount() > 0) {
                // The cursor starts before the first row, so it must be moved before reading. _id
                // can be read because the code-based select includes that column.
                cursor.moveToFirst();
                rowId = cursor.getLong(cursor.getColumnIndex(USER_EVENT_ID));
            }
            cursor.close();
        }
        DebugLog.w(context,
            "getUserEventId " +
                    "rowId:" + rowId +
                    "|eventCode:" + ((eventCode != null) ? eventCode : "NULL") +
                    "***"
        );
        return rowId;
    }
    
    /**
     * Reads one row by _id; the projection leaves out _id itself, so it cannot be read back from
     * this cursor.
     */
    public Cursor selectUserEvent(long rowId) {
        String[] columns = {USER_EVENT_CODE, USER_EVENT_NAME, USER_EVENT_START_TIME, USER_EVENT_END_TIME};
        String where = USER_EVENT_ID + " = ?";
        String[] whereArgs = {String.valueOf(rowId)};
        String orderBy = null;
        String limit = null;
        return database.query(true, USER_EVENT_TABLE, columns, where, whereArgs, null, null, orderBy, limit);
    }

    /**
     * Matches the event code exactly, using a bound argument. If several rows share the code,
     * getUserEventId reads only the first.
     */
    public Cursor selectUserEvent(String eventCode) {
        String[] columns = {USER_EVENT_ID, USER_EVENT_CODE, USER_EVENT_NAME, USER_EVENT_START_TIME, USER_EVENT_END_TIME};
        String where = USER_EVENT_CODE + " = ?";
        String[] whereArgs = {eventCode};
        String orderBy = null;
        String limit = null;
        return database.query(true, USER_EVENT_TABLE, columns, where, whereArgs, null, null, orderBy, limit);
    }

    /**
     * Returns every event with all five columns, latest start time first.
     */
    public Cursor selectAllUserEvents() {
        String[] columns = {USER_EVENT_ID, USER_EVENT_CODE, USER_EVENT_NAME, USER_EVENT_START_TIME, USER_EVENT_END_TIME};
        String where = null;
        String[] whereArgs = null;
        String orderBy = USER_EVENT_START_TIME + " DESC";
        String limit = null;
        return database.query(true, USER_EVENT_TABLE, columns, where, whereArgs, null, null, orderBy, limit);
    }

    /**
     * Overwrites all four data columns of the row with the given _id and returns the number of
     * rows changed, which is 0 when no such row exists.
     */
    public int updateUserEvent(Context context, long rowId, String eventCode, String eventName, long startTimeInMillis, long endTimeInMillis) {
        ContentValues values = new ContentValues();
        values.put(USER_EVENT_CODE, eventCode);
        values.put(USER_EVENT_NAME, eventName);
        values.put(USER_EVENT_START_TIME, startTimeInMillis);
        values.put(USER_EVENT_END_TIME, endTimeInMillis);
        int rowsAffected = database.update(USER_EVENT_TABLE, values, USER_EVENT_ID + "=" + rowId, null);
        DebugLog.w(context,
            "updateUserEvent " +
                    "rowsAffected:" + rowsAffected +
                    "|eventCode:" + ((eventCode != null) ? eventCode : "NULL") +
                    "|eventName:" + ((eventName != null) ? eventName : "NULL") +
                    "|startTimeInMillis:" + startTimeInMillis +
                    "|endTimeInMillis:" + endTimeInMillis +
                    "***"
        );
        return rowsAffected;
    }

    /**
     * Returns the number of rows removed, 0 or 1 because _id is the primary key.
     */
    public int deleteUserEvent(long rowId) {
        return database.delete(USER_EVENT_TABLE, USER_EVENT_ID + "=" + rowId, null);
    }

    /**
     * A null where clause deletes every row; the return value is the count deleted.
     */
    public int deleteAllUserEvents() {
        return database.delete(USER_EVENT_TABLE, null, null);
    }
}
