/*
 * Opens the SQLite database named NotePad at schema version 2 and defines its single alarm table,
 * which is created the first time the database is opened. Any version upgrade drops that table and
 * recreates it empty.
 */
package com.alrobex.platform.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库操作类
 */
public class SqliteDBConnect extends SQLiteOpenHelper {

    private static String TAG = "SqliteDBConnect";

    /**
     * 根据数据库设计，创建表操作
     */
    private static String table_sql = "create table alerm(alermId Integer primary key,alermName varchar(20),alermTime Long,"
            + "alarmState Integer,alarmType varchar(50),alermContent varchar(400))";

    /**
     * @param context
     *            上下文参数
     */
    public SqliteDBConnect(Context context) {
        // Raising the version past 2 makes existing installs run onUpgrade on their next open.
        super(context, "NotePad", null, 2);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 创建数据库的时候，所有表结构初始化
        System.out.println("Table before Create");
        db.execSQL(table_sql);
        System.out.println("Table after Create");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.i(TAG, "DB Upgrade oldVersion:" + oldVersion + ",newVersion:" + newVersion);
        // Every stored row is discarded here; IF EXISTS stops the drop from failing when the table
        // is absent.
        db.execSQL("DROP TABLE  IF EXISTS  " + "alerm");
        db.execSQL(table_sql);
    }

}
