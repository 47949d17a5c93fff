/*
 * Opens or creates eesy.db at the version set in ContentManager and defines its single user event
 * table. onCreate runs when the file is first made. onUpgrade runs when the stored version is
 * lower, drops both named tables and rebuilds them, so stored events are lost.
 */
package com.mellavo.eesy.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteManager extends SQLiteOpenHelper {
    public SQLiteManager(Context context) {
        super(context, ContentManager.DATABASE_FILENAME, null, ContentManager.DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String eventsCodeTableQuery = "CREATE TABLE " + ContentManager.USER_EVENT_TABLE
                + " ("
                + ContentManager.USER_EVENT_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ContentManager.USER_EVENT_CODE + " TEXT NOT NULL, "
                + ContentManager.USER_EVENT_NAME + " TEXT NOT NULL, "
                + ContentManager.USER_EVENT_START_TIME + " INTEGER, "
                + ContentManager.USER_EVENT_END_TIME + " INTEGER"
                + ");";
        db.execSQL(eventsCodeTableQuery);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + ContentManager.EVENT_CODE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ContentManager.USER_EVENT_TABLE);
        onCreate(db);
    }

    @Override
    public void close() {
        super.close();
    }
}
