/*
 * Stores timed training entries in TrainTimeTable, where each row is matched by its CreateTime
 * value. Writes go through save, through update (which falls back to save when nothing matches),
 * through delete, or through the two prepared-statement insertBySql overloads, all on the writable
 * handle opened in the constructor. Reads pass queries from db_query_train_time_info_sql to find.
 * Status is treated as a bit field, and findAllNotSend selects rows by one of its bits.
 */
package com.lanlenia.pokermemory.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanlenia.pokermemory.R;

import java.util.List;

public class TrainTimeInfoDao extends BaseDao<TrainTimeInfo> {
	private static final String TABLE = "TrainTimeTable";
	private SQLiteDatabase sqLiteDatabase;

	public TrainTimeInfoDao(Context context) {
		super(context);
		sqLiteDatabase = dbHelper.getWritableDatabase();
	}

	@Override
	public boolean isBaseHook() {
		return false;
	}

	@Override
	public TrainTimeInfo extractData(SQLiteDatabase db, Cursor cursor) {
		TrainTimeInfo trainTimeInfo = new TrainTimeInfo();
		trainTimeInfo.setType(cursor.getString(cursor
				.getColumnIndex("Type")));
		trainTimeInfo.setStatus(cursor.getInt(cursor
				.getColumnIndex("Status")));
		trainTimeInfo.setDuration(cursor.getInt(cursor
				.getColumnIndex("Duration")));
		trainTimeInfo.setCreateTime(cursor.getLong(cursor
				.getColumnIndex("CreateTime")));
		return trainTimeInfo;
	}

	/**
	 * 保存一条
	 * 
	 * @param trainTimeInfo
	 */
	public TrainTimeInfo save(TrainTimeInfo trainTimeInfo) {
		if (isNull(trainTimeInfo))
			return null;
		// If replace throws, the failure is logged and the transaction is not marked successful,
		// so nothing is kept. The argument is returned either way.
		sqLiteDatabase.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("Type", trainTimeInfo.getType());
			values.put("Status", trainTimeInfo.getStatus());
			values.put("Duration", trainTimeInfo.getDuration());
			values.put("CreateTime", trainTimeInfo.getCreateTime());
			sqLiteDatabase.replace(TABLE, null, values);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		return trainTimeInfo;
	}

	/**
	 * 批量保存
	 * 
	 * @param trainTimeInfos
	 */
	public void save(List<TrainTimeInfo> trainTimeInfos) {
		if (trainTimeInfos == null || trainTimeInfos.size() == 0)
			return;
		for (TrainTimeInfo trainTimeInfo : trainTimeInfos) {
			save(trainTimeInfo);
		}
	}

	/**
	 * 更新一条，没有更新到记录时保存一条
	 * 
	 * @param trainTimeInfo
	 * @return
	 */
	public int update(TrainTimeInfo trainTimeInfo) {
		if (isNull(trainTimeInfo)) {
			return -1;
		}
		int rows = 0;
		sqLiteDatabase.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("Type", trainTimeInfo.getType());
			values.put("Status", trainTimeInfo.getStatus());
			values.put("Duration", trainTimeInfo.getDuration());
			values.put("CreateTime", trainTimeInfo.getCreateTime());
			// Rows are matched on CreateTime. When none match, or the update throws, rows stays 0.
			// The finally block then saves the record in a new transaction, and 0 is still
			// returned.
			rows = sqLiteDatabase.update(TABLE, values,
					"CreateTime" + " = " + "\""
							+ trainTimeInfo.getCreateTime() + "\"", null);
			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
			if (rows == 0) {
				save(trainTimeInfo);
			}
		}
		return rows;
	}

	public void delete(long createTime) {
		// Runs outside any transaction, with the time bound as a string argument. A time with no
		// row deletes nothing.
		sqLiteDatabase.delete(TABLE, "CreateTime" + "=?",
				new String[] { String.valueOf(createTime) });
	}

	public boolean insertBySql(List<TrainTimeInfo> list) {
		if (list == null || list.size() <= 0)
			return false;
		try {
			// The insert SQL at index 2 must take its four placeholders in the bound order:
			// CreateTime, Status, Duration, Type.
			String sql = context.getResources().getStringArray(
					R.array.db_query_train_time_info_sql)[2];
			// 获取插入sql的句柄
			SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
			sqLiteDatabase.beginTransaction();
			// One compiled statement is rebound for each item inside a single transaction, so the
			// rows commit together. One failed insert returns false before the transaction is
			// marked successful, which rolls back the whole batch.
			for (TrainTimeInfo info : list) {
				stat.bindLong(1, info.getCreateTime());
				stat.bindLong(2, info.getStatus());
				stat.bindLong(3, info.getDuration());
				stat.bindString(4, info.getType());
				long rowId = stat.executeInsert();
				if (rowId < 0) {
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

	public boolean insertBySql(TrainTimeInfo info) {
		if (info == null)
			return false;
		try {
			String sql = context.getResources().getStringArray(
					R.array.db_query_train_time_info_sql)[2];
			// 获取插入sql的句柄
			SQLiteStatement stat = sqLiteDatabase.compileStatement(sql);
			sqLiteDatabase.beginTransaction();
			stat.bindLong(1, info.getCreateTime());
			stat.bindLong(2, info.getStatus());
			stat.bindLong(3, info.getDuration());
			stat.bindString(4, info.getType());
			long rowId = stat.executeInsert();
			// As in the list form, -1 from executeInsert returns false before
			// setTransactionSuccessful, so endTransaction discards the row.
			if (rowId < 0) {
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

	public List<TrainTimeInfo> findAll() {
		return find(context.getResources().getStringArray(
				R.array.db_query_train_time_info_sql)[0]);
	}

	public List<TrainTimeInfo> findAllNotSend() {
		// The condition Status & STATUS_NOT_SEND > 0 keeps any row that has that bit set, whatever
		// its other bits are. For example, a Status holding that bit together with others matches,
		// while a Status of 0 never matches.
		return find(String
				.format(context
						.getResources()
						.getStringArray(
								R.array.db_query_train_time_info_sql)[1],
						"Status" + "&"
								+ TrainTimeInfo.STATUS_NOT_SEND + ">0"));
	}
}
