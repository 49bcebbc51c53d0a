/*
 * Stores RecordInfo objects in the RecordTable SQLite table through one writable database fetched
 * in the constructor. Queries come from the db_query_record_info_sql string array: entry 0 is run
 * as is, entry 1 is a format template that receives a condition string such as PassNum=3, and
 * entry 2 is an insert with nine parameters. update and delete identify rows by CreateTime. update
 * falls back to save when nothing matched, and RecordInfo.setAccuracy calls update, so reading a
 * row whose stored accuracy is negative rewrites that row.
 */
package com.lanlenia.pokermemory.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanlenia.pokermemory.R;

import java.util.Calendar;
import java.util.List;

public class RecordInfoDao extends BaseDao<RecordInfo> {

    private SQLiteDatabase sqLiteDatabase;
    private static final String TABLE = "RecordTable";

    public RecordInfoDao(Context context) {
        super(context);
        // The database is fetched once here and used by every method below.
        sqLiteDatabase = dbHelper.getWritableDatabase();
    }

    @Override
    public RecordInfo extractData(SQLiteDatabase sqLiteDatabase, Cursor cursor) {
        RecordInfo data = new RecordInfo();
        data.setType(cursor.getString(cursor.getColumnIndex("Type")));
        data.setPassNum(cursor.getInt(cursor.getColumnIndex("PassNum")));
        data.setAnswerJson(cursor.getString(cursor.getColumnIndex("AnswerJson")));
        data.setUserAnswerJson(cursor.getString(cursor.getColumnIndex("UserAnswerJson")));
        data.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
        data.setDuration(cursor.getInt(cursor.getColumnIndex("Duration")));
        data.setCreateTime(cursor.getLong(cursor.getColumnIndex("CreateTime")));
        data.setData(cursor.getString(cursor.getColumnIndex("Data")));
        data.setAccuracy(cursor.getInt(cursor.getColumnIndex("Accuracy")));
        return data;
    }

    @Override
    public boolean isBaseHook() {
        return false;
    }

    public RecordInfo save(RecordInfo record) {
        if(isNull(record))
            return null;
        // Each call has its own transaction; an exception is printed and swallowed, the
        // transaction ends without success so nothing is kept, and the record is still returned.
        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("Type",record.getType());
            values.put("PassNum",record.getPassNum());
            values.put("AnswerJson",record.getAnswerJson());
            values.put("UserAnswerJson",record.getUserAnswerJson());
            values.put("Status",record.getStatus());
            values.put("Duration",record.getDuration());
            values.put("CreateTime",record.getCreateTime());
            values.put("Data",record.getData());
            values.put("Accuracy",record.getAccuracy());
            // replace inserts the row or, when it conflicts with a unique constraint of the table,
            // replaces the existing row.
            sqLiteDatabase.replace(TABLE,null,values);
            sqLiteDatabase.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            sqLiteDatabase.endTransaction();
        }

        return record;
    }

    public void save(List<RecordInfo> records) {
        if(records == null || records.size() <= 0)
            return;
        // Records are saved one at a time, each in a separate transaction, so a failure in one
        // leaves the others saved.
        for (RecordInfo record:records) {
            save(record);
        }
    }

    public int update(RecordInfo record) {
        if(isNull(record))
            return -1;
        int result = 0;
            sqLiteDatabase.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("Type", record.getType());
                values.put("PassNum", record.getPassNum());
                values.put("AnswerJson", record.getAnswerJson());
                values.put("UserAnswerJson", record.getUserAnswerJson());
                values.put("Status", record.getStatus());
                values.put("Duration", record.getDuration());
                values.put("CreateTime", record.getCreateTime());
                values.put("Data", record.getData());
                values.put("Accuracy", record.getAccuracy());
                // The match key is CreateTime, placed in quotes into the condition text; every
                // other column, including Type, is overwritten from the record.
                result = sqLiteDatabase.update(TABLE, values, "CreateTime = \"" + record.getCreateTime() + "\"", null);
                sqLiteDatabase.setTransactionSuccessful();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                sqLiteDatabase.endTransaction();
            }
        // Zero also results when the update threw, so either no match or a failed update leads to
        // a save; the returned count stays 0 in both cases.
        if(result == 0)
            save(record);
        return result;
    }

    public void delete(long createTime) {
        // Removes every row with this CreateTime, outside any transaction, with the value passed
        // as a bound argument.
        sqLiteDatabase.delete(TABLE, "CreateTime=?", new String[]{String.valueOf(createTime)});
    }

    public boolean insertBySql(List<RecordInfo> recordList){
        if(recordList == null|| recordList.size() <= 0)
            return false;
        try {
            String[] sqlArray = context.getResources().getStringArray(R.array.db_query_record_info_sql);
            // The statement is compiled once and reused; each pass of the loop rebinds all nine
            // parameters, so no values carry over between records.
            String sql = sqlArray[2];

            SQLiteStatement statement = sqLiteDatabase.compileStatement(sql);

            // 开启事务
            sqLiteDatabase.beginTransaction();
            for(RecordInfo record:recordList) {

                //参数下标从1开始
                statement.bindString(1, record.getType());
                statement.bindLong(2, record.getPassNum());
                // bindString rejects null, so a record with a null Type, answer string or Data
                // throws, is caught below, and makes the method return false with the batch rolled
                // back.
                statement.bindString(3, record.getAnswerJson());
                statement.bindString(4, record.getUserAnswerJson());
                statement.bindLong(5, record.getStatus());
                statement.bindLong(6, record.getDuration());
                statement.bindLong(7, record.getCreateTime());
                statement.bindString(8, record.getData());
                statement.bindLong(9, record.getAccuracy());
                // executeInsert returns -1 on failure; returning here skips
                // setTransactionSuccessful, so the finally block ends the transaction and every
                // insert made earlier in this batch is rolled back.
                if(statement.executeInsert() < 0){
                    return false;
                }
            }
            sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // On every path this ends the transaction; sqLiteDatabase stays open.
            try {
                if (null != sqLiteDatabase) {
                    sqLiteDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same insert as the list version for one record: false for null, a failed insert or any
     * exception, and true only after the transaction is marked successful.
     */
    public boolean insertBySql(RecordInfo record){
        if(record == null)
            return false;
        try {
            String[] sqlArray = context.getResources().getStringArray(R.array.db_query_record_info_sql);
            String sql = sqlArray[2];

            SQLiteStatement statement = sqLiteDatabase.compileStatement(sql);

            // 开启事务
            sqLiteDatabase.beginTransaction();

                //参数下标从1开始
                statement.bindString(1, record.getType());
                statement.bindLong(2, record.getPassNum());
                statement.bindString(3, record.getAnswerJson());
                statement.bindString(4, record.getUserAnswerJson());
                statement.bindLong(5, record.getStatus());
                statement.bindLong(6, record.getDuration());
                statement.bindLong(7, record.getCreateTime());
                statement.bindString(8, record.getData());
                statement.bindLong(9, record.getAccuracy());
                if(statement.executeInsert() < 0){
                    return false;
                }

                sqLiteDatabase.setTransactionSuccessful();
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (null != sqLiteDatabase) {
                    sqLiteDatabase.endTransaction();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    public List<RecordInfo> findAll() {
        return find(context.getResources().getStringArray(R.array.db_query_record_info_sql)[0]);
    }

    public List<RecordInfo> getRecordListByPos(int pos){
        // The condition is concatenated, so pos 3 puts PassNum=3 into entry 1.
        return find(String.format(context.getResources().getStringArray(R.array.db_query_record_info_sql)[1],"PassNum="+pos));
    }

    /**
     * 找出特殊
     */
    public List<RecordInfo> getSpecialList(){
        // The cutoff is the current day with hour, minute and second zeroed in the default time
        // zone; only records created after it are returned.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY,0);
        calendar.set(Calendar.MINUTE,0);
        calendar.set(Calendar.SECOND,0);
        // SQLite's & binds tighter than >, so Status&4>0 reads as (Status & 4) > 0 and matches any
        // row with the special bit set.
        return find(String.format(context.getResources().getStringArray(R.array.db_query_record_info_sql)[1],"Status&"+RecordInfo.STATUS_SPECIAL+">0 and CreateTime>"+calendar.getTimeInMillis()));
    }

    public RecordInfo getBestData(){
        // The subquery takes the minimum over the whole table; ties return several rows and only
        // the first is kept, and null comes back when nothing is found.
        List<RecordInfo> records =  find(String.format(context.getResources().getStringArray(R.array.db_query_record_info_sql)[1],"Duration=(select min(Duration) from RecordTable)"));
        return records!= null&&records.size()>0 ? records.get(0):null;
    }

    public List<RecordInfo> findAllNotSend() {
        // Selects rows with the not-sent bit (2) set and PassNum equal to 0.
        return find(String.format(context.getResources().getStringArray(R.array.db_query_record_info_sql)[1],"Status&"+RecordInfo.STATUS_NOT_SEND+">0 and PassNum=0"));
    }
}
