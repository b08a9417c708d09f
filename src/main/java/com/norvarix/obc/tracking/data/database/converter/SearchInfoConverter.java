/*
 * Maps SearchInfo to and from rows of the history table, with one shared instance used for every
 * conversion. Column positions are looked up from the first cursor it reads and reused for all
 * later cursors, so every cursor passed in must have the same column layout.
 */
package com.norvarix.obc.tracking.data.database.converter;

import android.content.ContentValues;
import android.database.Cursor;

import com.norvarix.obc.tracking.data.database.model.DatabaseConstant;
import com.norvarix.obc.tracking.data.database.model.content.SearchInfo;

public class SearchInfoConverter extends DatabaseConverter<SearchInfo> {

    private static SearchInfoConverter mInstance;

    /**
     * -1 marks the indexes as not yet looked up; only indexTrackingId is checked before reuse.
     */
    private int indexTrackingId = -1;
    private int indexLastStatusId = -1;
    private int indexTimestamp = -1;

    /**
     * Lazy creation without locking, unlike Database.getInstance.
     */
    public static SearchInfoConverter getInstance(){
        if(mInstance == null){
            mInstance = new SearchInfoConverter();
        }
        return mInstance;
    }

    private SearchInfoConverter() {
    }

    private void cacheIndexes(Cursor cursor) {
        indexTrackingId = cursor.getColumnIndex(DatabaseConstant.ID);
        indexLastStatusId = cursor.getColumnIndex(DatabaseConstant.LAST_STATUS);
        indexTimestamp = cursor.getColumnIndex(DatabaseConstant.TIMESTAMP);
    }

    @Override
    public ContentValues toContentValues(SearchInfo info) {
        ContentValues values = new ContentValues();
        values.put(DatabaseConstant.ID, info.getTrackingId());
        values.put(DatabaseConstant.LAST_STATUS, info.getLastStatus());
        // The timestamp goes into the LONG column and is read back with getLong.
        values.put(DatabaseConstant.TIMESTAMP, info.getTimeStamp());

        return values;
    }

    @Override
    public SearchInfo fromCursor(Cursor cursor) {
        // use cached indexes
        if (indexTrackingId == -1) {
            // After this first lookup the indexes are never refreshed, even when a later cursor
            // lists columns in a different order.
            cacheIndexes(cursor);
        }

        SearchInfo info = new SearchInfo(
                cursor.getString(indexTrackingId),
                cursor.getString(indexLastStatusId),
                cursor.getLong(indexTimestamp)
        );

        return info;
    }
}
