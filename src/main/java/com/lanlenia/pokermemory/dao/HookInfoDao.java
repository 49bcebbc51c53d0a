/*
 * Reads and writes HookInfo rows in HookTable through the writable database of BaseDao's dbHelper.
 * save uses replace, so a row conflicting on a unique key is swapped out. update matches by Hook
 * and falls back to save when no row changes. insertBySql batches inserts from a resource
 * statement inside one transaction. Queries come from the same resource array or from BaseDao
 * helpers, and extractData maps each row back. The extend fields and isHide are never stored, so
 * rows read back have them null and false.
 */
package com.lanlenia.pokermemory.dao;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanlenia.pokermemory.R;

import java.util.ArrayList;
import java.util.List;

public class HookInfoDao extends BaseDao<HookInfo> {

    private static final String TABLE = "HookTable";
    /**
     * Field initializers run after super(context), so dbHelper is read once BaseDao's constructor
     * has finished.
     */
    private SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

    public HookInfoDao(Context context) {
        super(context);
    }

    @Override
    public HookInfo extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
        HookInfo info = new HookInfo();
        // getColumnIndex gives -1 for a column the query didn't select, and reading it fails, so
        // every query here must return these eight columns.
        info.setPosition(cursor.getInt(cursor.getColumnIndex("Position")));
        info.setHook(cursor.getString(cursor.getColumnIndex("Hook")));
        info.setHookName(cursor.getString(cursor.getColumnIndex("HookName")));
        info.setExplain(cursor.getString(cursor.getColumnIndex("Explain")));
        info.setImage(cursor.getString(cursor.getColumnIndex("Image")));
        info.setActive(cursor.getString(cursor.getColumnIndex("Active")));
        info.setPassive(cursor.getString(cursor.getColumnIndex("Passive")));
        info.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
        return info;
    }

    @Override
    public boolean isBaseHook() {
        return false;
    }

    public HookInfo save(HookInfo hookInfo) {
        // Returns null without writing when isNull rejects the item.
        if (isNull(hookInfo))
            return null;
        // On an exception the transaction ends unmarked, so nothing is written, yet the input
        // object is still returned.
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("Position", hookInfo.getPosition());
            values.put("Hook", hookInfo.getHook());
            values.put("HookName", hookInfo.getHookName());
            values.put("Explain", hookInfo.getExplain());
            values.put("Image", hookInfo.getImage());
            values.put("Active", hookInfo.getActive());
            values.put("Passive", hookInfo.getPassive());
            values.put("Status", hookInfo.getStatus());
            sqLiteDatabase.replace(TABLE, null, values);
            sqLiteDatabase.setTransactionSuccessful();

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }
        return hookInfo;
    }

    public void save(List<HookInfo> hookInfos) {

        if (hookInfos == null || hookInfos.size() == 0)
            return;

        // Each item gets its own transaction, so one failure doesn't undo the others.
        for (HookInfo hookInfo : hookInfos) {
            save(hookInfo);
        }
    }

    public int update(HookInfo hookInfo) {
        if (isNull(hookInfo))
            return -1;
        int i = 0;
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("Position", hookInfo.getPosition());
            values.put("Hook", hookInfo.getHook());
            values.put("HookName", hookInfo.getHookName());
            values.put("Explain", hookInfo.getExplain());
            values.put("Image", hookInfo.getImage());
            values.put("Active", hookInfo.getActive());
            values.put("Passive", hookInfo.getPassive());
            values.put("Status", hookInfo.getStatus());
            // Every row with this Hook text is updated, and i counts them.
            i = sqLiteDatabase.update(TABLE, values, "Hook = ?", new String[]{hookInfo.getHook()});

            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
            // 没有更新到记录时插入新记录
            if (i == 0){
                save(hookInfo);
            }
        }

        return i;
    }

    public boolean insertBySql(List<HookInfo> hookList) {
        if (hookList != null && hookList.size() > 0) {
            try {
                Resources res = context.getResources();
                String[] dbHookQuery = res.getStringArray(R.array.db_query_hook_info_sql);
                // Index 2 is used as the insert with eight placeholders in the bind order below;
                // index 0 is the select-all that findAll runs.
                String sql = dbHookQuery[2];
                // Compiled once and rebound for each item, so each pass only swaps parameters.
                SQLiteStatement statement = sqLiteDatabase.compileStatement(sql);
                sqLiteDatabase.beginTransaction();
                for (HookInfo hookInfo : hookList) {
                    statement.bindLong(1, hookInfo.getPosition());
                    // bindString throws on null, which lands in the catch and returns false with
                    // nothing committed.
                    statement.bindString(2, hookInfo.getHook());
                    statement.bindString(3, hookInfo.getHookName());
                    statement.bindString(4, hookInfo.getExplain());
                    statement.bindString(5, hookInfo.getImage());
                    statement.bindString(6, hookInfo.getActive());
                    statement.bindString(7, hookInfo.getPassive());
                    statement.bindLong(8, hookInfo.getStatus());
                    // Returning here still runs finally. Since setTransactionSuccessful was not
                    // reached, every earlier insert in the batch is rolled back.
                    if (statement.executeInsert() < 0)
                        return false;
                }
                sqLiteDatabase.setTransactionSuccessful();
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (sqLiteDatabase != null) {
                        sqLiteDatabase.endTransaction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    public List<HookInfo> findAll() {
        Resources res = context.getResources();
        String[] dbHookQuery = res.getStringArray(R.array.db_query_hook_info_sql);
        return find(dbHookQuery[0]);
    }

    public List<HookInfo> getRandom(int randomNum, HookInfo hookInfo) {
        return getRandom(randomNum, hookInfo, TABLE);
    }

    public List<HookInfo> getRandom() {
        return getRandom(null, TABLE);
    }

    /*获得训练列表*/
    public  List<HookInfo> getTrainList(){
        // These ten hooks are looked up one at a time in this order. Whatever getInfoByHook
        // returns, even for a missing hook, is added, so the list always has ten entries.
        String[] hooks = {"红桃10", "红桃6", "方块10", "方块3", "黑桃3", "黑桃A",
            "黑桃7", "黑桃Q", "梅花K", "红桃9"};
        List<HookInfo> list = new ArrayList<>();
        for (String hook : hooks){
            HookInfo hookInfo = getInfoByHook(hook, TABLE);
            list.add(hookInfo);
        }
        return list;
    }

}
