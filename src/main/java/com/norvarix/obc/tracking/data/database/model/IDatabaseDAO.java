/*
 * Operations on the search history, keyed by tracking id.
 */
package com.norvarix.obc.tracking.data.database.model;

import com.norvarix.obc.tracking.data.database.model.content.SearchInfo;

import java.util.ArrayList;

public interface IDatabaseDAO {
    /**
     * where is raw SQL without the where keyword; null selects all rows.
     */
    ArrayList<SearchInfo> loadHistory(String where, String[] whereArgs);
    long storeSearchInfo(SearchInfo searchInfo);
    long updateSearchInfo(SearchInfo searchInfo);
    long deleteSearchInfo(SearchInfo searchInfo);
}
