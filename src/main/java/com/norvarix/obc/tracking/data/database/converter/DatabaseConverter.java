/*
 * Base for classes that map one model type to a database row and back, with a helper that converts
 * a whole list.
 */
package com.norvarix.obc.tracking.data.database.converter;

import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

public abstract class DatabaseConverter<T> {

    public abstract T fromCursor(Cursor cursor);

    public abstract ContentValues toContentValues(T instance);

    /**
     * Keeps the input order, one ContentValues per instance; an empty list gives an empty result.
     */
    public List<ContentValues> toContentValuesList(List<T> instances) {
        ArrayList<ContentValues> result = new ArrayList<>();
        for (T instance : instances) {
            result.add(toContentValues(instance));
        }

        return result;
    }
}
