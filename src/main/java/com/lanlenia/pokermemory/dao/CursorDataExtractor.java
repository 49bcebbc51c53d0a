/*
 * Callback that turns the cursor's current row into one T, with the database passed along.
 */
package com.lanlenia.pokermemory.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public interface CursorDataExtractor<T> {

	 public T extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) ; 
}
