/*
 * Opens the app's database file, creating the user event table on first use and rebuilding it when
 * ContentManager.DATABASE_VERSION changes. ContentManager constructs this helper and calls
 * getWritableDatabase, which runs onCreate or onUpgrade before it returns.
 */
package com.mellavo.acb.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteManager extends SQLiteOpenHelper {
    public SQLiteManager(Context context) {
        super(context, ContentManager.DATABASE_FILENAME, null, ContentManager.DATABASE_VERSION);
    } 

    @Override
    public void onCreate(SQLiteDatabase database) {
        // These column names must match the USER_EVENT_ constants in ContentManager. Code and name
        // are NOT NULL, and AUTOINCREMENT keeps _id values from being reused after deletes.
        database.execSQL("CREATE TABLE " +
            ContentManager.USER_EVENT_TABLE + " (" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, " +
            "user_event_code TEXT NOT NULL, " +
            "user_event_name TEXT NOT NULL, " +
            "user_event_start_time INTEGER, " +
            "user_event_end_time INTEGER" +
            ");"
        );
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The version numbers are ignored: any upgrade drops both tables and their rows, and
        // onCreate then recreates only the user event table.
        db.execSQL("DROP TABLE IF EXISTS " + ContentManager.EVENT_CODE_TABLE);
        db.execSQL("DROP TABLE IF EXISTS " + ContentManager.USER_EVENT_TABLE);
        onCreate(db);
    }

    @Override
    public void close() {
        super.close();
    }
}
