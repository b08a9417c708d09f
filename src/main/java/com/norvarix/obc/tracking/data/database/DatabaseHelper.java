/*
 * Creates and versions the SQLite file that holds the search history table. Opening a writable
 * database runs onCreate once to build the table, and a version change drops and rebuilds it.
 */
package com.norvarix.obc.tracking.data.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.norvarix.obc.tracking.data.database.model.DatabaseConstant;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "database";
    private static final int DB_VERSION = 1;

    DatabaseHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * The tracking id is the primary key, so each id has at most one row; this is what makes a
     * repeated insert conflict in Database.storeSearchInfo.
     */
    private final String CREATE_TABLE_HISTORY = "CREATE TABLE " + DatabaseConstant.TABLE_HISTORY
            + "("
            + DatabaseConstant.ID + " TEXT PRIMARY KEY NOT NULL,"
            + DatabaseConstant.LAST_STATUS + " TEXT,"
            + DatabaseConstant.TIMESTAMP + " LONG" + ");";

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_HISTORY);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Every stored history row is lost on a version change, since the table is rebuilt empty.
        db.execSQL("DROP TABLE IF EXISTS " + DatabaseConstant.TABLE_HISTORY);
        onCreate(db);
    }
}
