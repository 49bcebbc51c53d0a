/*
 * Stores UserInfo objects in the UsersTable SQLite table through one writable handle taken when
 * the DAO is built. Each write wraps its statement in a transaction marked successful only after
 * the statement runs, so an exception rolls it back, and update falls back to save when no row
 * matched. Reads take SQL from the db_query_user_info_sql string array: entry 0 lists all users,
 * entry 1 is a template whose placeholder receives a status-bit condition, and entry 2 is an
 * insert with 13 parameters. extractData maps a cursor row to an object by column name.
 */
package com.lanlenia.pokermemory.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.lanlenia.pokermemory.R;
import com.lanlenia.pokermemory.utils.StringUtil;

import java.util.Collections;
import java.util.Date;
import java.util.List;

public class UserInfoDao extends BaseDao<UserInfo> {
	private static final String TABLE = "UsersTable";
	/**
	 * Field initialisers run after super(context), so dbHelper is read once the BaseDao
	 * constructor has finished; the handle is kept for the DAO's lifetime and shared by every
	 * method.
	 */
	private SQLiteDatabase sqLiteDatabase = dbHelper.getWritableDatabase();

	public UserInfoDao(Context context) {
		super(context);
	}

	@Override
	public UserInfo extractData(SQLiteDatabase db, Cursor cursor) {
		UserInfo userInfo = new UserInfo();

		// Columns are looked up by name, so these strings must match the table's column names
		// exactly.
		userInfo.setUid(cursor.getInt(cursor.getColumnIndex("Uid")));
		userInfo.setStatus(cursor.getInt(cursor.getColumnIndex("Status")));
		userInfo.setNickname(cursor.getString(cursor.getColumnIndex("Nickname")));
		userInfo.setUsername(cursor.getString(cursor.getColumnIndex("Username")));
		userInfo.setSex(cursor.getInt(cursor.getColumnIndex("Sex")));
		userInfo.setAvatar(cursor.getString(cursor.getColumnIndex("Avatar")));
		userInfo.setSign(cursor.getString(cursor.getColumnIndex("Sign")));
		userInfo.setSetting(cursor.getString(cursor.getColumnIndex("Setting")));
		userInfo.setMessage(cursor.getString(cursor.getColumnIndex("Message")));
		userInfo.setCount(cursor.getInt(cursor.getColumnIndex("Count")));
		userInfo.setCreateTime(cursor.getLong(cursor.getColumnIndex("CreateTime")));
		userInfo.setVipTime(cursor.getLong(cursor.getColumnIndex("VIPTime")));
		userInfo.setLoginType(cursor.getString(cursor.getColumnIndex("LoginType")));

		return userInfo;
	}

	@Override
	public boolean isBaseHook() {
		return false;
	}

	public UserInfo save(final UserInfo userInfo) {
		// A null object or a uid of 0 or less is refused with null, which includes a fresh
		// UserInfo whose uid is still -1.
		if (isNull(userInfo) || userInfo.getUid() <= 0) {
			return null;
		}

		sqLiteDatabase.beginTransaction();
		try {
			ContentValues cv = new ContentValues();
			cv.put("Uid", userInfo.getUid());
			cv.put("Status", userInfo.getStatus());
			cv.put("Username", userInfo.getUsername());
			cv.put("Nickname", userInfo.getNickname());
			cv.put("Sex", userInfo.getSex());
			cv.put("Avatar", userInfo.getAvatar());
			cv.put("Sign", userInfo.getSign());
			cv.put("Setting", userInfo.getSetting());
			cv.put("Message", userInfo.getMessage());
			cv.put("Count", userInfo.getCount());
			cv.put("CreateTime", userInfo.getCreateTime());
			cv.put("VIPTime", userInfo.getVipTime());
			cv.put("LoginType", userInfo.getLoginType());
			// replace inserts the row and, on a unique-key conflict, removes the old row first, so
			// saving a known uid overwrites every column.
			sqLiteDatabase.replace(TABLE, null, cv);

			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}
		// The same object is returned even when the write threw, because the exception is only
		// logged.
		return userInfo;
	}

	public void save(List<UserInfo> list) {
		if (list != null && list.size() > 0) {
			for (UserInfo info : list) {
				save(info);
			}
		}
	}

	public int update(final UserInfo userInfo) {
		if (isNull(userInfo)) {
			return -1;
		}

		if (userInfo.getUid() <= 0) {
			return -1;
		}

		// A blank nickname is filled in on the caller's own object before writing; uid 42 becomes
		// 用户42.
		if (StringUtil.isBlank(userInfo.getNickname())) {
			userInfo.setNickname("用户" + userInfo.getUid());
		}

		sqLiteDatabase.beginTransaction();
		int r = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("Uid", userInfo.getUid());
			cv.put("Status", userInfo.getStatus());
			cv.put("Username", userInfo.getUsername());
			cv.put("Nickname", userInfo.getNickname());
			cv.put("Sex", userInfo.getSex());
			cv.put("Avatar", userInfo.getAvatar());
			cv.put("Sign", userInfo.getSign());
			cv.put("Setting", userInfo.getSetting());
			cv.put("Message", userInfo.getMessage());
			cv.put("Count", userInfo.getCount());
			cv.put("CreateTime", userInfo.getCreateTime());
			cv.put("VIPTime", userInfo.getVipTime());
			cv.put("LoginType", userInfo.getLoginType());
			// r is the number of rows changed, and it stays 0 when no row has this uid or when the
			// update threw.
			r = sqLiteDatabase.update(TABLE, cv, "Uid = \"" + userInfo.getUid() + "\"", null);

			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
			// When no row changed, save inserts the row in its own transaction, which is why it
			// runs only after endTransaction; the method still returns 0 in that case.
			if (r == 0) {
				save(userInfo);
			}
		}

		return r;
	}

	public void delete(int uid) {
		// Deletes directly, without a transaction and without checking the uid.
		sqLiteDatabase.delete(TABLE, "Uid=?", new String[]{String.valueOf(uid)});
	}

	public boolean insertBySql(List<UserInfo> list) {
		if (list == null || list.size() <= 0) {
			return false;
		}

		try {
			String[] sqls = context.getResources().getStringArray(R.array.db_query_user_info_sql);
			// The statement is compiled once and rebound for each user; bind positions must follow
			// the column order written in sqls[2], starting uid, username, nickname, sex, status.
			SQLiteStatement insert = sqLiteDatabase.compileStatement(sqls[2]);
			sqLiteDatabase.beginTransaction();

			for (UserInfo info : list) {
				insert.bindLong(1, info.getUid());
				insert.bindString(2, info.getUsername());
				insert.bindString(3, info.getNickname());
				insert.bindLong(4, info.getSex());
				insert.bindLong(5, info.getStatus());
				insert.bindString(6, info.getAvatar());
				insert.bindString(7, info.getSign());
				// bindString throws on a null value, so any null string field ends in the catch
				// and the method returns false.
				insert.bindString(8, info.getSetting());
				insert.bindString(9, info.getMessage());
				insert.bindLong(10, info.getCount());
				insert.bindLong(11, info.getCreateTime());
				insert.bindLong(12, info.getVipTime());
				insert.bindString(13, info.getLoginType());
				long id = insert.executeInsert();

				// Returning here skips setTransactionSuccessful, so endTransaction in finally
				// rolls back every row already inserted in this batch.
				if (id < 0) {
					return false;
				}
			}

			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			// This ends the transaction; the shared handle held by this DAO stays open.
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

	public boolean insertBySql(final UserInfo info) {
		if (info == null) {
			return false;
		}

		try {
			String[] sqls = context.getResources().getStringArray(R.array.db_query_user_info_sql);
			// Same insert as the list version for one user; a failed insert or an exception also
			// returns false with nothing committed.
			SQLiteStatement insert = sqLiteDatabase.compileStatement(sqls[2]);
			sqLiteDatabase.beginTransaction();

			insert.bindLong(1, info.getUid());
			insert.bindString(2, info.getUsername());
			insert.bindString(3, info.getNickname());
			insert.bindLong(4, info.getSex());
			insert.bindLong(5, info.getStatus());
			insert.bindString(6, info.getAvatar());
			insert.bindString(7, info.getSign());
			insert.bindString(8, info.getSetting());
			insert.bindString(9, info.getMessage());
			insert.bindLong(10, info.getCount());
			insert.bindLong(11, info.getCreateTime());
			insert.bindLong(12, info.getVipTime());
			insert.bindString(13, info.getLoginType());
			long id = insert.executeInsert();
			
			if (id < 0) {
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

	public List<UserInfo> findAll() {
		String query = context.getResources().getStringArray(R.array.db_query_user_info_sql)[0];
		return find(query);
	}

	public UserInfo getMyUser() {
		String query = context.getResources().getStringArray(R.array.db_query_user_info_sql)[1];
		// STATUS_ME is 1, so the template receives Status&1>0 and matches any row carrying the
		// current-user bit.
		query = String.format(query, "Status&" + UserInfo.STATUS_ME + ">0");

		List<UserInfo> list = find(query);

		// Only the first match is used.
		UserInfo user = (list != null && list.size() > 0) ? list.get(0) : null;

		if(user == null){
			// With no stored current user, an unsaved object is returned with uid -1, creation
			// time now and the ME bit set; save and update refuse it until a positive uid is set.
			user = new UserInfo();
			user.setCreateTime((new Date()).getTime());
			user.addStatus(UserInfo.STATUS_ME);
		}

		return user;
	}

	public List<UserInfo> getContactsList() {
		String query = context.getResources().getStringArray(R.array.db_query_user_info_sql)[1];
		query = String.format(query, "Status&" + UserInfo.STATUS_CONTACTS + ">0");

		List<UserInfo> list = find(query);

		if(list != null){
			// Sorting ascending by createTime and then reversing gives newest first.
			Collections.sort(list);
			Collections.reverse(list);
		}

		return list;
	}

	public int markRead(int uid) {
		sqLiteDatabase.beginTransaction();
		int r = 0;
		try {
			ContentValues cv = new ContentValues();
			cv.put("Count", 0);
			// Only Count is reset; unlike update, a missing row is not inserted, and 0 is
			// returned.
			r = sqLiteDatabase.update(TABLE, cv, "Uid = \"" + uid + "\"", null);

			sqLiteDatabase.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			sqLiteDatabase.endTransaction();
		}

		return r;
	}

	public List<UserInfo> findAllNotSend() {
		String query = context.getResources().getStringArray(R.array.db_query_user_info_sql)[1];
		// Selects rows carrying the STATUS_NOT_SEND bit, which is 2, through the condition
		// Status&2>0.
		query = String.format(query, "Status&" + UserInfo.STATUS_NOT_SEND + ">0");

		return find(query);
	}


}
