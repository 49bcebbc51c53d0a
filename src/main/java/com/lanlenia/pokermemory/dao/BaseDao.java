package com.lanlenia.pokermemory.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of every DAO: context and the shared helper are set before a subclass's field
 * initialisers run. Queries here open the helper's database themselves.
 */
public abstract class BaseDao<T> implements CursorDataExtractor<T> {

    protected Context context;
    protected DBHelper dbHelper;

    public BaseDao(Context context) {
        this.context = context;
        this.dbHelper = DBHelper.getInstance(context);
    }

    /** Whether this DAO serves the base hook table. */
    public abstract boolean isBaseHook();

    protected boolean isNull(T t) {
        return t == null;
    }

    /** Runs sql and extracts every row; an empty list when nothing matches. */
    protected List<T> find(String sql) {
        return query(sql, null);
    }

    /** randomNum distinct rows of table in random order, leaving out the hook hookInfo names. */
    public List<T> getRandom(int randomNum, HookInfo hookInfo, String table) {
        return query("SELECT * FROM " + table + " WHERE Hook <> ? ORDER BY RANDOM() LIMIT ?",
                new String[]{hookInfo == null ? "" : hookInfo.getHook(), String.valueOf(randomNum)});
    }

    /** Every row of table in random order, leaving out the hook hookInfo names. */
    public List<T> getRandom(HookInfo hookInfo, String table) {
        return getRandom(-1, hookInfo, table);
    }

    /** The row of table whose Hook is hook, or null. */
    public T getInfoByHook(String hook, String table) {
        List<T> list = query("SELECT * FROM " + table + " WHERE Hook = ?", new String[]{hook});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<T> query(String sql, String[] args) {
        List<T> list = new ArrayList<>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery(sql, args);
        try {
            while (cursor.moveToNext()) {
                list.add(extractData(db, cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
