/*
 * Stores chat messages (sender and receiver ids, content, sid, creation time, extra data) in
 * MessageTable through a writable database opened at construction, and reads them back with the
 * base class find. save writes through replace, with one transaction per message, while
 * insertBySql uses a precompiled statement. getMessages pages through the exchange between the
 * current user and one other id, twenty rows at a time.
 */
package com.lanlenia.pokermemory.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;

import java.util.Collections;
import java.util.List;

public class MessageInfoDao extends BaseDao<MessageInfo> {

    private static final String TABLE = "MessageTable";

    private SQLiteDatabase sqLiteDatabase;

    public MessageInfoDao(Context context) {
        super(context);

        sqLiteDatabase = dbHelper.getWritableDatabase();
    }

    @Override
    public MessageInfo extractData(SQLiteDatabase db, Cursor cursor) {

        MessageInfo info = new MessageInfo();
        info.setUidFrom(cursor.getInt(cursor.getColumnIndex("UidFrom")));
        info.setUidTo(cursor.getInt(cursor.getColumnIndex("UidTo")));
        info.setContent(cursor.getString(cursor.getColumnIndex("Content")));
        info.setSid(cursor.getInt(cursor.getColumnIndex("Sid")));
        // getMessages orders its pages by this column.
        info.setCreateTime(cursor.getLong(cursor.getColumnIndex("CreateTime")));
        info.setData(cursor.getString(cursor.getColumnIndex("Data")));

        return info;
    }

    public MessageInfo save(MessageInfo task) {
        if (isNull(task)) {
            return null;
        }

        sqLiteDatabase.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("UidFrom", task.getUidFrom());
            values.put("UidTo", task.getUidTo());
            values.put("Content", task.getContent());
            values.put("Sid", task.getSid());
            values.put("CreateTime", task.getCreateTime());
            values.put("Data", task.getData());

            // Failures are printed and swallowed, and the task is returned unchanged either way.
            sqLiteDatabase.replace(TABLE, null, values);
            sqLiteDatabase.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            sqLiteDatabase.endTransaction();
        }

        return task;
    }

    public void save(List<MessageInfo> tasks) {
        if (tasks != null && tasks.size() > 0) {
            for (MessageInfo messageInfo : tasks) {
                save(messageInfo);
            }
        }
    }

    public boolean insertBySql(MessageInfo task) {
        if (task == null) {
            return false;
        }
        try {
            // Reads index 2 of the task-record resource array, while findAll and getMessages read
            // the message array. Six placeholders are bound in the order below.
            String sql = context.getResources().getStringArray(R.array.db_query_task_record_info_sql)[2];
            SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);

            sqLiteDatabase.beginTransaction();
            int index = 1;
            stat.bindLong(index++, task.getUidFrom());
            stat.bindLong(index++, task.getUidTo());
            stat.bindString(index++, task.getContent());
            stat.bindLong(index++, task.getSid());
            stat.bindLong(index++, task.getCreateTime());
            stat.bindString(index++, task.getData());
            // Returning before setTransactionSuccessful makes endTransaction roll the insert back.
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

    public List<MessageInfo> findAll() {
        String[] sql = context.getResources().getStringArray(R.array.db_query_message_info_sql);
        return find(sql[0]);
    }

    public List<MessageInfo> getMessages(int pid, int offset) {
        int uid = GlobalVars.getCurrentUser().getUid();
        String[] sql = context.getResources().getStringArray(R.array.db_query_message_info_sql);
        // Index 1 of the array is a format string whose placeholder receives this clause. It
        // selects messages from pid to the current user or the reverse, newest first, 20 rows
        // starting at offset. Offset 0 returns the latest 20, and offset 20 returns the 20 before
        // those.
        String query = String.format(sql[1], "(UidFrom=" + pid + " and UidTo=" + uid + ") or " + "(UidFrom=" + uid + " and " + "UidTo=" + pid + ") ORDER BY CreateTime DESC LIMIT " + offset + ",20");
        List<MessageInfo> ret = find(query);
        if (ret != null) {
            // The page arrives newest first. Reversing it leaves the list ordered oldest to
            // newest, ending with the newest message of the page.
            Collections.reverse(ret);
        }
        return ret;
    }

    @Override
    public boolean isBaseHook() {
        return false;
    }
}
