/*
 * Opens the local SQLite file and creates the channel table, with name, id, sort order and a
 * selected flag per row; SQLiteOpenHelper calls onCreate on first open and onUpgrade when VERSION
 * rises above the stored version.
 */
package com.app.skzq.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库，保存用户的栏目
 */
public class SQLHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "skzq.db";// 数据库名称
	/**
	 * Raising this makes the next open run onUpgrade, which drops the channel table and recreates
	 * it empty.
	 */
	public static final int VERSION = 1;

	public static final String TABLE_CHANNEL = "channel";// 栏目表
	/**
	 * Android cursor adapters expect this exact column name.
	 */
	public static final String ID = "_id";
	public static final String NAME = "name";// 栏目名称
	public static final String CHANNELID = "channelId";// 栏目id
	public static final String ORDERID = "orderId";// 排序
	public static final String SELECTED = "selected";// 1为用户栏目，0为其他栏目

	public SQLHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_CHANNEL + " (" + ID
				+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + NAME + " TEXT, "
				+ CHANNELID + " TEXT, " + ORDERID + " INTEGER, " + SELECTED
				+ " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_CHANNEL);
		onCreate(db);
	}
}
