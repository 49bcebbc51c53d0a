/*
 * Opens the app's SQLite database through one shared helper and builds or migrates its schema. The
 * create statements come from a string-array resource read in the constructor, so they are ready
 * before onCreate or onUpgrade runs. onCreate runs them all and sets isAdd. onUpgrade records both
 * versions in GlobalVars, reruns the create statements, then adds the columns each older version
 * lacks.
 */
package com.lanlenia.pokermemory.dao;

import android.content.Context;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanlenia.pokermemory.GlobalVars;
import com.lanlenia.pokermemory.R;

public class  DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "word.db";
    private static final int DB_VERSION = 8;

    private static DBHelper dbHelper = null;
    private String[] createSQL = null;

    /**是否新建了数据库*/
    public static boolean isAdd = false;

    private DBHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
        initSQL(context);
    }

    /**
     * Synchronized so two threads can't each build a helper; later calls ignore their context and
     * return the first instance.
     */
    public synchronized static DBHelper getInstance(Context context) {
        if (dbHelper == null) {
            dbHelper = new DBHelper(context);
        }
        return dbHelper;
    }

    /**初始化SQL语句*/
    private void initSQL(Context context) {
        Resources res = context.getResources();
        createSQL = res.getStringArray(R.array.db_create_sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        isAdd = true;
        //新建表
        for (int i = 0; i < createSQL.length; i++) {
            db.execSQL(createSQL[i]);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        GlobalVars.newDBVersion = newVersion;
        GlobalVars.oldDBVersion = oldVersion;

        if (newVersion > oldVersion) {
            //新建表
            for (int i = 0; i < createSQL.length; i++) {
                db.execSQL(createSQL[i]);
            }
        }

        // The checks are cumulative: upgrading from version 2 runs every block below, while
        // upgrading from 5 runs only the last two.
        if (oldVersion <= 2){
            db.execSQL("ALTER TABLE UsersTable ADD Message TEXT");
            db.execSQL("ALTER TABLE UsersTable ADD Count INTEGER");
            db.execSQL("ALTER TABLE UsersTable ADD CreateTime DATETIME");
        }
        if (oldVersion <= 3){
            db.execSQL("ALTER TABLE UsersTable ADD VIPTime DATETIME");
        }
        if (oldVersion <= 4){
            db.execSQL("ALTER TABLE PositionTable ADD Status2 INTEGER");
        }
        if (oldVersion <= 6) {
            db.execSQL("ALTER TABLE RecordTable ADD Accuracy INTEGER DEFAULT -1");
        }
        if (oldVersion <= 7) {
            db.execSQL("ALTER TABLE UsersTable ADD LoginType TEXT");
        }
    }

}
