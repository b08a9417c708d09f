/*
 * Keeps one SQLite connection for the search history table and converts rows to and from
 * SearchInfo through the shared SearchInfoConverter. init must run with a context before any query
 * or write, because db stays null until then. storeSearchInfo inserts a new tracking id and falls
 * back to an update when a row with that id already exists.
 */
package com.norvarix.obc.tracking.data.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norvarix.obc.tracking.data.database.converter.SearchInfoConverter;
import com.norvarix.obc.tracking.data.database.model.DatabaseConstant;
import com.norvarix.obc.tracking.data.database.model.IDatabaseDAO;
import com.norvarix.obc.tracking.data.database.model.content.SearchInfo;

import java.util.ArrayList;

public class Database implements IDatabaseDAO {
    private static Database instance;
    private DatabaseHelper dbHelper;
    private SQLiteDatabase db;

    /**
     * Creation is synchronized, but init is not, so the caller decides when the connection is
     * opened.
     */
    public synchronized static Database getInstance() {
        if(instance == null) {
            instance = new Database();
        }
        return instance;
    }

    private Database() {

    }

    /**
     * Each call builds a new helper and replaces db, which also creates the table on first use.
     */
    public void init(Context applicationContext) {
        dbHelper = new DatabaseHelper(applicationContext);
        db = dbHelper.getWritableDatabase();
    }

    @Override
    public ArrayList<SearchInfo> loadHistory(String where, String[] whereArgs) {
        ArrayList<SearchInfo> result = new ArrayList<>();

        // A null where reads every row; otherwise the text is appended after " where " and its ?
        // placeholders are filled from whereArgs in order.
        Cursor cursor = db.rawQuery("select * from " + DatabaseConstant.TABLE_HISTORY
                + (where != null ? " where " + where : ""), whereArgs);

        // An empty cursor skips the loop and returns an empty list.
        if (cursor.moveToFirst()) {
            do {
                SearchInfo info = SearchInfoConverter.getInstance().fromCursor(cursor);
                result.add(info);
            } while (cursor.moveToNext());
        }
        cursor.close();
        return result;
    }

    @Override
    public long storeSearchInfo(SearchInfo searchInfo) {
        ContentValues values = SearchInfoConverter.getInstance().toContentValues(searchInfo);
        // CONFLICT_IGNORE makes a duplicate _id return -1 without changing the row, so the update
        // runs instead; the result is then the count of updated rows, such as 1, rather than a row
        // id.
        long id = db.insertWithOnConflict(DatabaseConstant.TABLE_HISTORY, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (id == -1) {
            id = updateSearchInfo(searchInfo);
        }
        return id;
    }

    @Override
    public long updateSearchInfo(SearchInfo searchInfo) {
        final ContentValues values = SearchInfoConverter.getInstance().toContentValues(searchInfo);

        final String[] whereArgs = {searchInfo.getTrackingId()};
        // Returns the number of rows whose _id equals the tracking id, 0 when none matches.
        return db.update(DatabaseConstant.TABLE_HISTORY, values, DatabaseConstant.ID + " = ? ",
                whereArgs);
    }

    @Override
    public long deleteSearchInfo(SearchInfo searchInfo) {
        return db.delete(DatabaseConstant.TABLE_HISTORY, DatabaseConstant.ID + " = ? ",
                new String[]{searchInfo.getTrackingId()});
    }
}
