/*
 * Persists MemoryInfo rows (name, data, image, status) in MemoryTable through one writable
 * database opened at construction, and keeps memoryMap as a name-keyed cache of the last findAll
 * result. Writes use replace in save, update by name with a fallback to save, or a precompiled
 * insert read from a string-array resource, and each write runs in its own transaction. Reads go
 * through the base class find with the first query of the same resource array. Only findAll
 * rebuilds memoryMap, so saves, updates and deletes leave it out of step with the table until the
 * next findAll.
 */
package com.lanlenia.pokermemory.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryInfoDao extends BaseDao<MemoryInfo> {

    private static final String TABLE = "MemoryTable";

    private SQLiteDatabase sqLiteDatabase;
    /**
     * Keyed by Name. When two rows share a name, findAll keeps the one read last.
     */
    public Map<String, MemoryInfo> memoryMap; // name, data

    public MemoryInfoDao(Context context) {
        super(context);
        memoryMap = new HashMap<String, MemoryInfo>();

        // Opened once and held for the object's lifetime. Every method below uses this handle
        // rather than asking the helper again.
        sqLiteDatabase = dbHelper.getWritableDatabase();
    }

    @Override
    public MemoryInfo extractData(SQLiteDatabase db, Cursor cursor) {

        MemoryInfo task = new MemoryInfo();
        // getColumnIndex returns -1 when a column is absent, so the select used by find must
        // return all four columns.
        task.setName(cursor.getString(cursor.getColumnIndex("Name")));
        task.setData(cursor.getString(cursor.getColumnIndex("Data")));
        task.setImage(cursor.getString(cursor.getColumnIndex("Image")));
        task.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));

        return task;
    }

    public MemoryInfo save(MemoryInfo task) {
        if (isNull(task)) {
            return null;
        }

        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("Name", task.getName());
            values.put("Data", task.getData());
            values.put("Image", task.getImage());
            values.put("Status", task.getStatus());

            // replace inserts the row, or replaces one that conflicts on a unique constraint of
            // the table. An exception is only printed, and the same task object is returned either
            // way, so the return value does not show whether the write happened.
            sqLiteDatabase.replace(TABLE, null, values);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }

        return task;
    }

    public void save(List<MemoryInfo> tasks) {
        if (tasks == null || tasks.size() <= 0) {
            return;
        }

        for (MemoryInfo task : tasks) {
            // Each entry gets its own transaction, so a failure in one leaves the earlier ones
            // written.
            save(task);
        }
    }

    public void save() {
        // Serializes the shared pass list into the current memory's data and writes it through the
        // dao held in GlobalVars, which need not be this instance. currentMemoryInfo must be set
        // before this runs.
        String data = UnitInfo.getUnitInfoListStr(GlobalVars.passList);
        GlobalVars.currentMemoryInfo.setData(data);
        GlobalVars.memoryInfoDao.update(GlobalVars.currentMemoryInfo);
    }

    public int update(MemoryInfo task) {
        if (isNull(task)) {
            return -1;
        }
        sqLiteDatabase.beginTransaction();
        // Stays 0 if update throws, which also sends the task to save in the finally block. A
        // returned 0 therefore means the write went through save.
        int ret = 0;
        try {
            ContentValues values = new ContentValues();
            values.put("Name", task.getName());
            values.put("Data", task.getData());
            values.put("Image", task.getImage());
            values.put("Status", task.getStatus());
            // Rows are matched on Name, so ret is how many rows with that name were changed.
            ret = sqLiteDatabase.update(TABLE, values, "Name = ?", new String[]{task.getName()});

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The update transaction is closed here, before save opens its own on the same handle.
            sqLiteDatabase.endTransaction();
            // no existing row was updated, so insert it instead
            if (ret == 0) {
                save(task);
            }
        }
        return ret;
    }

    public void delete(String name) {
        // Removes every row with this name. memoryMap keeps its entry until findAll runs again.
        sqLiteDatabase.delete(TABLE, "Name=?", new String[]{name});
    }

    public boolean insertBySql(List<MemoryInfo> list) {
        if (list == null || list.size() <= 0) {
            return false;
        }
        try {
            // Index 2 of the resource array is used as the insert statement, with four
            // placeholders bound in the order Name, Data, Image, Status. bindString throws on a
            // null value, which lands in the catch and returns false.
            String sql = context.getResources().getStringArray(R.array.db_query_memory_info_sql)[2];
            SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
            sqLiteDatabase.beginTransaction();
            for (MemoryInfo task : list) {
                int index = 1;
                stat.bindString(index++, task.getName());
                stat.bindString(index++, task.getData());
                stat.bindString(index++, task.getImage());
                stat.bindLong(index++, task.getStatus());
                // Returning here skips setTransactionSuccessful, so endTransaction in finally
                // rolls back every row inserted so far in this call.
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
                if (sqLiteDatabase != null) {
                    sqLiteDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    public boolean insertBySql(MemoryInfo task) {
        if (task == null) {
            return false;
        }
        try {
            String sql = context.getResources().getStringArray(R.array.db_query_memory_info_sql)[2];
            SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
            sqLiteDatabase.beginTransaction();
            int index = 1;
            stat.bindString(index++, task.getName());
            stat.bindString(index++, task.getData());
            stat.bindString(index++, task.getImage());
            stat.bindLong(index++, task.getStatus());
            // A negative row id returns false before the commit flag is set, so endTransaction
            // rolls the insert back.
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

    public List<MemoryInfo> findAll() {
        String[] sql = context.getResources().getStringArray(R.array.db_query_memory_info_sql);
        // Index 0 of the array is the select-all query. If find returns null, the map is left
        // empty and null is returned.
        List<MemoryInfo> ret = find(sql[0]);

        this.memoryMap.clear();
        int s = ret != null ? ret.size() : 0;
        for (int i = 0; i < s; i++) {
            this.memoryMap.put(ret.get(i).getName(), ret.get(i));
        }

        return ret;
    }

    @Override
    public boolean isBaseHook() {
        return false;
    }
}
