/*
 * Stores user events (a code, a name and start and end times in milliseconds) in SQLite through
 * one shared database handle. openSQliteManager opens or creates the app database through
 * SQLiteManager, and openDatabaseManager opens an existing file at a given path. Both first close
 * any handle that is already open and then store the new one in the database field. Every query,
 * insert, update and delete runs on that field, so one of the open methods must succeed before any
 * of them is called. insertUserEvent updates the row that already holds a code rather than adding
 * a second one, and adds a row only when no update took place.
 */
package com.mellavo.eesy.database;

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
    public static final String DATABASE_FILENAME        = "eesy.db";
    public static final int DATABASE_VERSION            = 2;
    /**
     * Named only in SQLiteManager.onUpgrade, which drops it if present; onCreate never creates
     * this table.
     */
    public static final String EVENT_CODE_TABLE         = "event_code_table";
    public static final String USER_EVENT_TABLE         = "user_event_table";

    /**
     * The integer primary key: the row id that insert returns and that update, delete and
     * selectUserEvent(long) take.
     */
    public static final String USER_EVENT_ID            = "_id";
    public static final String USER_EVENT_CODE          = "user_event_code";
    public static final String USER_EVENT_NAME          = "user_event_name";
    /**
     * Start and end columns hold millisecond values as INTEGER; selectAllUserEvents sorts on the
     * start column.
     */
    public static final String USER_EVENT_START_TIME    = "user_event_start_time";
    public static final String USER_EVENT_END_TIME      = "user_event_end_time";

    /**
     * Set only by openSQliteManager, and closeSQLiteManager dereferences it, so that method must
     * have run first.
     */
    private SQLiteManager sqliteManager;
    /**
     * Closing this handle leaves the reference in place, so isDatabaseOpen checks isOpen and not
     * only null.
     */
    private SQLiteDatabase database;

    /**
     * Opens an existing file read-write, without localized collators, and does not create it. An
     * SQLException is reported and null is returned, which openDatabaseManager then reports as
     * false.
     */
    private SQLiteDatabase openDatabase(Context context, String db_filepath) {
        SQLiteDatabase tempDb = null;
        try {
            tempDb = SQLiteDatabase.openDatabase(db_filepath, null, SQLiteDatabase.NO_LOCALIZED_COLLATORS);
        } catch (SQLException e) {
            PrintException.print(context, e);
        }
        return tempDb;
    }

    public boolean openDatabaseManager(Context context, String db_filepath) {
        // Closing first releases a handle from either open method before the field is replaced.
        if (isDatabaseOpen()) {
            closeDatabase();
        }

        database = openDatabase(context, db_filepath);

        // True only when a handle came back and reports itself open.
        return isDatabaseOpen();
    }

    public void closeDatabaseManager() {
        closeDatabase();
    }

    public boolean isDatabaseOpen() {
        if(database == null)
            return false;
        else
            return database.isOpen();
    }

    private void closeDatabase() {
        if (database != null) {
            if (database.isOpen())
                database.close();
        }
    }

    public boolean openSQliteManager(Context context) {
        if (isDatabaseOpen()) {
            closeDatabase();
        }

        // A null context returns false after any earlier handle was closed, so no database is left
        // open.
        if(context == null)
            return false;

        try {
            sqliteManager = new SQLiteManager(context);
            // getWritableDatabase creates the file and runs SQLiteManager.onCreate or onUpgrade
            // when needed, so a schema failure surfaces here, is reported, and leads to false.
            database = sqliteManager.getWritableDatabase();
            return isDatabaseOpen();
        }
        catch (SQLException e) {
            PrintException.print(context, e); }
        catch (Exception e) {
            PrintException.print(context, e);
        }

        return false;
    }

    public void closeSQLiteManager() {
        // Closes the helper's database, which is the same handle that openSQliteManager stored in
        // database.
        sqliteManager.close();
    }

    private int returnCountByCompileStatement(String compileStatement) {
        SQLiteStatement mStmt = null;
        try {
            mStmt = database.compileStatement(compileStatement);
            if (mStmt != null)
                return (int)mStmt.simpleQueryForLong();
        }
        catch (SQLiteDoneException e) {}

        return 0;
    }

    /**
     * Sums the rows removed from each local table, which here is only the user event table.
     */
    public int deleteAllLocalData() {
        int rowsAffected = 0;

        rowsAffected += deleteAllUserEvents();

        return rowsAffected;
    }

    ////////////////////////////////////////////////////////////////////////////////////////////////
    // USER_EVENTS_TABLE functions start
    ////////////////////////////////////////////////////////////////////////////////////////////////
    public long insertUserEvent(Context context, String eventCode, String eventName, long startTimeInMillis, long endTimeInMillis) {

        // Update the existing event with this code, if any
        long rowId = getUserEventId(context, eventCode);
        // getUserEventId gives -1 when no row has this code, which goes straight to the insert.
        if(rowId != -1) {
            int rowsAffected = updateUserEvent(context, rowId, eventCode, eventName, startTimeInMillis, endTimeInMillis);
            // When the update changes no rows, control falls through to an insert. Example: code A
            // at row 7 with an update count of 1 returns 7 and inserts nothing.
            if(rowsAffected > 0)
                return rowId;
        }

        // Insert new event
        ContentValues values = new ContentValues();
        values.put(USER_EVENT_CODE, eventCode);
        values.put(USER_EVENT_NAME, eventName);
        values.put(USER_EVENT_START_TIME, startTimeInMillis);
        values.put(USER_EVENT_END_TIME, endTimeInMillis);

        // insert returns the new row id, or -1 when SQLite rejects the row, for example a null
        // code or name against the NOT NULL columns.
        rowId = database.insert(USER_EVENT_TABLE, null, values);

        DebugLog.w(context, "insertUserEvent rowId:" + rowId
                            + "|eventCode:" + ((eventCode != null)? eventCode : "NULL")
                            + "|eventName:" + ((eventName != null)? eventName : "NULL")
                            + "|startTimeInMillis:" + startTimeInMillis
                            + "|endTimeInMillis:" + endTimeInMillis
                            + "***");

        return rowId;
    }

    public long getUserEventId(Context context, String eventCode) {
        long rowId = -1;

        Cursor c = selectUserEvent(eventCode);
        // Only the first matching row is read; a null cursor or an empty result leaves -1.
        if(c != null && c.getCount() > 0) {
            c.moveToFirst();
            rowId = c.getLong(c.getColumnIndex(USER_EVENT_ID));
        }
        // The cursor is closed on every path because this method owns it.
        if(c != null)
            c.close();

        DebugLog.w(context, "getUserEventId rowId:" + rowId
                            + "|eventCode:" + ((eventCode != null)? eventCode : "NULL")
                            + "***");

        return rowId;
    }

    /**
     * Looks up by primary key, and the column list leaves out _id, so callers read only code, name
     * and times. The caller must close the cursor.
     */
    public Cursor selectUserEvent(long rowId) {
        String[] columns = new String[]{ USER_EVENT_CODE, USER_EVENT_NAME, USER_EVENT_START_TIME, USER_EVENT_END_TIME};
        String selection = USER_EVENT_ID + " = ?";
        String[] selectionArgs = {String.valueOf(rowId)};
        return database.query(true, USER_EVENT_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    /**
     * Returns code, name and times together with _id, which getUserEventId reads; the caller
     * closes the cursor.
     */
    public Cursor selectUserEvent(String eventCode) {
        String[] columns = new String[]{ USER_EVENT_ID, USER_EVENT_CODE, USER_EVENT_NAME, USER_EVENT_START_TIME, USER_EVENT_END_TIME};
        String selection = USER_EVENT_CODE + ((eventCode != null)? " = ?" : " IS NULL");
        // A null eventCode is matched with IS NULL instead of being bound, so it matches nothing
        // and getUserEventId returns -1.
        String[] selectionArgs = (eventCode != null)? new String[]{eventCode} : null;
        return database.query(true, USER_EVENT_TABLE, columns, selection, selectionArgs, null, null, null, null);
    }

    public Cursor selectAllUserEvents() {
        String[] columns = new String[]{ USER_EVENT_ID, USER_EVENT_CODE, USER_EVENT_NAME, USER_EVENT_START_TIME, USER_EVENT_END_TIME};
        // Newest start first; for example, starts of 2000 and 1000 come back in that order.
        String orderBy = USER_EVENT_START_TIME + " DESC";
        // The distinct flag does not merge rows here, because _id is in the column list and is
        // unique.
        return database.query(true, USER_EVENT_TABLE, columns, null, null, null, null, orderBy, null);
    }

    public int updateUserEvent(Context context, long rowId, String eventCode, String eventName, long startTimeInMillis, long endTimeInMillis) {
        ContentValues values = new ContentValues();
        values.put(USER_EVENT_CODE, eventCode);
        values.put(USER_EVENT_NAME, eventName);
        values.put(USER_EVENT_START_TIME, startTimeInMillis);
        values.put(USER_EVENT_END_TIME, endTimeInMillis);

        // The where clause is built from the long row id, so it matches at most one row and
        // returns 0 for an unknown id. insertUserEvent uses that 0 to fall back to an insert.
        int rowsAffected = database.update(USER_EVENT_TABLE, values, USER_EVENT_ID + "=" + rowId, null);

        DebugLog.w(context, "updateUserEvent rowsAffected:" + rowsAffected
                            + "|eventCode:" + ((eventCode != null)? eventCode : "NULL")
                            + "|eventName:" + ((eventName != null)? eventName : "NULL")
                            + "|startTimeInMillis:" + startTimeInMillis
                            + "|endTimeInMillis:" + endTimeInMillis
                            + "***");
        return rowsAffected;
    }

    public int deleteUserEvent(long rowId) {
        // Returns 1 when the id exists and 0 otherwise.
        return database.delete(USER_EVENT_TABLE, USER_EVENT_ID + "=" + rowId, null);
    }

    public int deleteAllUserEvents() {
        // A null where clause removes every row in the table.
        return database.delete(USER_EVENT_TABLE, null, null);
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////
    // USER_EVENTS_TABLE functions end
    ////////////////////////////////////////////////////////////////////////////////////////////////
}
