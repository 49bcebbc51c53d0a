/*
 * Reads and writes per-day task records in TaskRecordTable, finding each day's row by its
 * formatted Date string. Lookups build a WHERE condition, put it into the query template at index
 * 1 of db_query_task_record_info_sql and pass it to find. Writes go through update, which falls
 * back to save when no row matches, or through the prepared-statement insertBySql. Each write runs
 * in its own transaction on the sqLiteDatabase field. getTodayTaskInfo ties these together: it
 * looks up today's row and creates and stores it on first use.
 */
package com.lanlenia.pokermemory.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.utils.DateUtil;
import com.lanlenia.pokermemory.utils.TimeUtil;

import java.util.Date;
import java.util.List;

/**
 * Data access for TaskRecordTable, which holds one record per day keyed by the formatted Date
 * string. The shared writable handle is opened once here and stays open.
 */
public class TaskRecordInfoDao extends BaseDao<TaskRecordInfo> {
	private static final String TABLE = "TaskRecordTable";
	private SQLiteDatabase sqLiteDatabase;

	public TaskRecordInfoDao(Context context) {
		super(context);
		sqLiteDatabase = dbHelper.getWritableDatabase();
	}

	@Override
	public boolean isBaseHook() {
		return false;
	}

	@Override
	public TaskRecordInfo extractData(SQLiteDatabase db, Cursor cursor) {
		TaskRecordInfo taskRecordInfo = new TaskRecordInfo();
		taskRecordInfo.setDate(cursor.getString(cursor
				.getColumnIndex("Date")));
		taskRecordInfo.setStatus(cursor.getInt(cursor
				.getColumnIndex("Status")));
		taskRecordInfo.setReadNum(cursor.getInt(cursor
				.getColumnIndex("ReadNum")));
		taskRecordInfo.setThinkNum(cursor.getInt(cursor
				.getColumnIndex("ThinkNum")));
		taskRecordInfo.setPosNum(cursor.getInt(cursor
				.getColumnIndex("PosNum")));
		taskRecordInfo.setFinishNum(cursor.getInt(cursor
				.getColumnIndex("FinishNum")));
		taskRecordInfo.setData(cursor.getString(cursor
				.getColumnIndex("Data")));
		return taskRecordInfo;
	}

	/**
	 * 保存一条
	 * 
	 * @param taskRecordInfo
	 */
	public TaskRecordInfo save(TaskRecordInfo taskRecordInfo) {
		if (isNull(taskRecordInfo))
			return null;
		// replace inserts the row, or replaces any existing row it conflicts with on a unique key.
		// If it throws, the error is logged and endTransaction runs without the transaction being
		// marked successful, so nothing is kept. The same object is still returned, so a non-null
		// result does not prove the row was written.
		sqLiteDatabase.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("Date", taskRecordInfo.getDate());
			values.put("Status", taskRecordInfo.getStatus());
			values.put("ReadNum", taskRecordInfo.getReadNum());
			values.put("ThinkNum", taskRecordInfo.getThinkNum());
			values.put("PosNum", taskRecordInfo.getPosNum());
			values.put("FinishNum", taskRecordInfo.getFinishNum());
			values.put("Data", taskRecordInfo.getData());
			sqLiteDatabase.replace(TABLE, null, values);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		return taskRecordInfo;
	}

	/**
	 * 批量保存
	 * 
	 * @param taskRecordInfos
	 */
	public void save(List<TaskRecordInfo> taskRecordInfos) {
		// Each item is saved in its own transaction, so a failing item leaves the items before it
		// written.
		if (taskRecordInfos == null || taskRecordInfos.size() == 0)
			return;
		for (TaskRecordInfo taskRecordInfo : taskRecordInfos) {
			save(taskRecordInfo);
		}
	}

	/**
	 * 更新一条，没有更新到记录时保存一条
	 * 
	 * @param taskRecordInfo
	 * @return
	 */
	public int update(TaskRecordInfo taskRecordInfo) {
		// When isNull rejects the record, -1 is returned and the database is not touched.
		if (isNull(taskRecordInfo)) {
			return -1;
		}
		int rows = 0;
		sqLiteDatabase.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("Date", taskRecordInfo.getDate());
			values.put("Status", taskRecordInfo.getStatus());
			values.put("ReadNum", taskRecordInfo.getReadNum());
			values.put("ThinkNum", taskRecordInfo.getThinkNum());
			values.put("PosNum", taskRecordInfo.getPosNum());
			values.put("FinishNum", taskRecordInfo.getFinishNum());
			values.put("Data", taskRecordInfo.getData());
			// update returns the number of rows changed. 0 means no row had this Date, or the
			// update threw.
			rows = sqLiteDatabase.update(TABLE, values, "Date = ?",
					new String[] { taskRecordInfo.getDate() });
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
			// The fallback save runs after endTransaction, in a separate transaction. The method
			// still returns rows, so a first-time Date reports 0: the update matches 0 rows, save
			// then inserts the record, and 0 is returned.
			if (rows == 0) {
				save(taskRecordInfo);
			}
		}
		return rows;
	}

	public TaskRecordInfo getTodayTaskInfo() {
		Date date = new Date();
		TaskRecordInfo info = getTaskInfoByDate(date);
		// When today has no row, a fresh record that carries only today's date is stored through
		// update. update finds no matching row and falls back to save. The same in-memory object
		// is then returned to the caller.
		if (info == null) {
			info = new TaskRecordInfo();
			String dateStr = TimeUtil.formatDefaultYear.format(date);
			info.setDate(dateStr);
			update(info);
		}
		return info;
	}

	public TaskRecordInfo getTaskInfoByDate(Date date) {
		// A null date means today.
		if (date == null)
			date = new Date();
		String dateStr = TimeUtil.formatDefaultYear.format(date);
		// The formatted date goes into single quotes as the condition for the template at index 1.
		// Only the first matching record is returned, or null when there is none.
		List<TaskRecordInfo> infos = find(String
				.format(context
						.getResources()
						.getStringArray(
								R.array.db_query_task_record_info_sql)[1],
						"Date" + "=" + "'" + dateStr + "'"));
		if (infos != null && infos.size() > 0)
			return infos.get(0);
		else
			return null;
	}

	/**
	 * 获取某年某月的任务记录
	 * 
	 * @param year
	 * @param month
	 * @return
	 */
	public List<TaskRecordInfo> getTaskInfoList(int year, int month) {
		// The string from DateUtil is placed inside an IN (...) list. Only days that already have
		// a stored row come back, and days without one are simply missing from the result.
		String datesStr = DateUtil.getDatesForMonth(year, month);
		return find(String
				.format(context
						.getResources()
						.getStringArray(
								R.array.db_query_task_record_info_sql)[1],
						"Date" + " in " + "(" + datesStr + ")"));
	}

	public boolean insertBySql(TaskRecordInfo info) {
		if (info == null)
			return false;
		try {
			// The insert SQL at index 2 must take seven placeholders in the order bound below:
			// Date, Status, ReadNum, ThinkNum, PosNum, FinishNum, Data.
			String sql = context.getResources().getStringArray(
					R.array.db_query_task_record_info_sql)[2];
			// 获取插入sql的句柄
			SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
			sqLiteDatabase.beginTransaction();
			stat.bindString(1, info.getDate());
			stat.bindLong(2, info.getStatus());
			stat.bindLong(3, info.getReadNum());
			stat.bindLong(4, info.getThinkNum());
			stat.bindLong(5, info.getPosNum());
			stat.bindLong(6, info.getFinishNum());
			stat.bindString(7, info.getData());
			long rowId = stat.executeInsert();
			// executeInsert gives -1 on failure. Returning here skips setTransactionSuccessful, so
			// the endTransaction call in finally rolls the insert back.
			if (rowId < 0) {
				return false;
			}
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// endTransaction is wrapped in its own try, so an error there is only logged and does
			// not replace the method's return value.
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

	public List<TaskRecordInfo> findAll() {
		// Uses the unconditioned query at index 0.
		return find(context.getResources().getStringArray(
				R.array.db_query_task_record_info_sql)[0]);
	}
}
