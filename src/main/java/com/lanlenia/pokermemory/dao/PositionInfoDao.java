/*
 * Persists PositionInfo entries in PositionTable through a writable database opened at
 * construction, and keeps hookMap as a hook-keyed cache rebuilt by findAll. Only hook, hook name,
 * explanation, data, image and both status fields reach the table. Extend fields, price, type, pid
 * and the lock flags are not stored and come back as defaults. Single writes use replace in save,
 * or update by hook with a fallback to save, each in its own transaction, while insertBySql binds
 * a precompiled insert read from a string-array resource. Writes and deletes leave hookMap alone,
 * so it can differ from the table until findAll runs.
 */
package com.lanlenia.pokermemory.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanlenia.pokermemory.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PositionInfoDao extends BaseDao<PositionInfo> {

    private static final String TABLE = "PositionTable";

    private SQLiteDatabase sqLiteDatabase;
    /**
     * Keyed by Hook. Rows sharing a hook collapse to the last one read.
     */
    public Map<String, PositionInfo> hookMap; // hook, data

    public PositionInfoDao(Context context) {
        super(context);
        hookMap = new HashMap<String, PositionInfo>();

        sqLiteDatabase = dbHelper.getWritableDatabase();
    }

    @Override
    public PositionInfo extractData(SQLiteDatabase db, Cursor cursor) {

        PositionInfo task = new PositionInfo();
        task.setHook(cursor.getString(cursor.getColumnIndex("Hook")));
        task.setHookName(cursor.getString(cursor.getColumnIndex("HookName")));
        task.setExplain(cursor.getString(cursor.getColumnIndex("Explain")));
        // setData also rebuilds posArr from the stored comma-separated text.
        task.setData(cursor.getString(cursor.getColumnIndex("Data")));
        task.setImage(cursor.getString(cursor.getColumnIndex("Image")));
        task.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
        // Restores the bit set that isComplete and isCustom read.
        task.setStatus2(cursor.getInt(cursor.getColumnIndex("Status2")));

        return task;
    }

    public PositionInfo save(PositionInfo task) {
        if (isNull(task)) {
            return null;
        }

        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("Hook", task.getHook());
            values.put("HookName", task.getHookName());
            values.put("Explain", task.getExplain());
            values.put("Data", task.getData());
            values.put("Image", task.getImage());
            values.put("Status", task.getStatus());
            values.put("Status2", task.getStatus2());

            // replace inserts the row, or replaces one that conflicts on a unique constraint.
            // Exceptions are printed, not thrown, and the task is returned in all cases.
            sqLiteDatabase.replace(TABLE, null, values);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }

        return task;
    }

    public void save(List<PositionInfo> tasks) {
        if (tasks == null || tasks.size() <= 0) {
            return;
        }

        for (PositionInfo task : tasks) {
            // Each entry commits on its own, so a failure partway leaves the earlier entries
            // written.
            save(task);
        }
    }

    public int update(PositionInfo task) {
        if (isNull(task)) {
            return -1;
        }
        sqLiteDatabase.beginTransaction();
        // Remains 0 when update throws, so in that case the finally block also hands the task to
        // save.
        int ret = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("Hook", task.getHook());
            values.put("HookName", task.getHookName());
            values.put("Explain", task.getExplain());
            values.put("Data", task.getData());
            values.put("Image", task.getImage());
            values.put("Status", task.getStatus());
            values.put("Status2", task.getStatus2());
            // Rows are matched by Hook, and ret counts how many changed.
            ret = sqLiteDatabase.update(TABLE, values, "Hook = ?", new String[]{task.getHook()});

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The update transaction must be ended before save starts its own on the same handle.
            sqLiteDatabase.endTransaction();
            // no existing row was updated, so insert it instead
            if (ret == 0) {
                save(task);
            }
        }
        return ret;
    }

    public void delete(String hook) {
        // Deletes all rows with this hook. hookMap keeps its entry until findAll runs.
        sqLiteDatabase.delete(TABLE, "Hook=?", new String[]{hook});
    }

    public boolean insertBySql(List<PositionInfo> list) {
        if (list == null || list.size() <= 0) {
            return false;
        }
        try {
            // Index 2 of the resource array is the insert statement. Its seven placeholders take
            // Hook, HookName, Explain, Data, Image, Status and Status2 in this order, so the binds
            // here must follow the statement's column order. A null string, such as the hook of a
            // default-constructed entry, makes bindString throw, and the method returns false.
            String sql = context.getResources().getStringArray(R.array.db_query_position_info_sql)[2];
            SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
            sqLiteDatabase.beginTransaction();
            for (PositionInfo task : list) {
                int index = 1;
                stat.bindString(index++, task.getHook());
                stat.bindString(index++, task.getHookName());
                stat.bindString(index++, task.getExplain());
                stat.bindString(index++, task.getData());
                stat.bindString(index++, task.getImage());
                stat.bindLong(index++, task.getStatus());
                stat.bindLong(index++, task.getStatus2());
                // Leaving here skips setTransactionSuccessful, so endTransaction rolls back every
                // insert of this call, not only the failing one.
                if (stat.executeInsert() < 0) {
                    return false;
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // endTransaction has its own try, so a failure there is printed instead of
                // replacing the method's return value.
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Single-entry form of the list insert, with the same bind order.
     */
    public boolean insertBySql(PositionInfo task) {
        if (task == null) {
            return false;
        }
        try {
            String sql = context.getResources().getStringArray(R.array.db_query_position_info_sql)[2];
            SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
            sqLiteDatabase.beginTransaction();
            int index = 1;
            stat.bindString(index++, task.getHook());
            stat.bindString(index++, task.getHookName());
            stat.bindString(index++, task.getExplain());
            stat.bindString(index++, task.getData());
            stat.bindString(index++, task.getImage());
            stat.bindLong(index++, task.getStatus());
            stat.bindLong(index++, task.getStatus2());
            // A negative row id returns false before the commit flag is set, so the insert is
            // rolled back.
            if (stat.executeInsert() < 0) {
                return false;
            }
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public List<PositionInfo> findAll() {
        String[] sql = context.getResources().getStringArray(R.array.db_query_position_info_sql);
        // Index 0 is the select-all query. A null result leaves hookMap empty and is returned as
        // is.
        List<PositionInfo> ret = find(sql[0]);

        this.hookMap.clear();
        int s = ret != null ? ret.size() : 0;
        for (int i = 0; i < s; i++) {
            this.hookMap.put(ret.get(i).getHook(), ret.get(i));
        }

        return ret;
    }

    @Override
    public boolean isBaseHook() {
        return false;
    }
}
