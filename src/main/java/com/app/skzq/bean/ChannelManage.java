/*
 * Keeps the app's channel list in the local SQLite channel table. The SELECTED column splits it
 * into the user's channels (1) and the other channels (0), and ORDERID sets the order inside each
 * group. Server navigation comes in through the static addList, which updates the ids of names
 * already stored and appends names not yet stored. Callers read either group and write it back
 * through the save methods. The 推荐 and 订阅 rows are seeded whenever the table is empty and are
 * rewritten at orders 0 and 1 on every user-group save, so they stay first.
 */
package com.app.skzq.bean;

import java.util.ArrayList;
import java.util.List;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.app.skzq.db.SQLHelper;
import com.app.skzq.util.ApplicationUtil;

/**
 * 栏目管理：用户栏目（推荐、订阅总在最前）和其他栏目保存在本地数据库的栏目表中
 */
public class ChannelManage {

	/**
	 * Shared instance; getManage replaces it whenever a different SQLHelper object is passed,
	 * compared by reference.
	 */
	private static ChannelManage channelManage;
	/** 固定在最前的两个栏目 */
	private static final String[] FIXED_CHANNELS = { "推荐", "订阅" };

	private SQLHelper helper;

	private ChannelManage(SQLHelper helper) {
		this.helper = helper;
	}

	public static ChannelManage getManage(SQLHelper helper) {
		if (channelManage == null || channelManage.helper != helper) {
			channelManage = new ChannelManage(helper);
		}
		return channelManage;
	}

	/**
	 * 保存服务器的栏目导航：首次（除推荐、订阅外还没有栏目）全部作为用户栏目，之后新出现的作为
	 * 其他栏目；已有的栏目只更新其id
	 */
	public static void addList(List<TNavigation> list) {
		getManage(ApplicationUtil.getApp().getSQLHelper()).saveNavigation(list);
	}

	/**
	 * Runs in one transaction, so a failure part-way through leaves the table as it was. On an
	 * empty table, seeding puts the fixed rows at orders 0 and 1 and firstTime is true, so
	 * navigation [A, B] goes in at orders 2 and 3 as user channels. A later list [A, C] only
	 * updates A's id and adds C at order 4 as an other channel.
	 */
	private void saveNavigation(List<TNavigation> list) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			initDefaultChannel(db);
			boolean firstTime = DatabaseUtils.queryNumEntries(db, SQLHelper.TABLE_CHANNEL,
					SQLHelper.NAME + " NOT IN (?,?)", FIXED_CHANNELS) == 0;
			int order = maxOrder(db);
			for (TNavigation navigation : list) {
				ContentValues values = new ContentValues();
				values.put(SQLHelper.CHANNELID, navigation.getContent());
				// Rows are matched by name: the id is updated first and a row is inserted only
				// when no row has that name, so a name repeated in the list updates the row just
				// inserted.
				if (db.update(SQLHelper.TABLE_CHANNEL, values, SQLHelper.NAME + "=?",
						new String[] { navigation.getName() }) == 0) {
					values.put(SQLHelper.NAME, navigation.getName());
					values.put(SQLHelper.ORDERID, ++order);
					values.put(SQLHelper.SELECTED, firstTime ? 1 : 0);
					db.insert(SQLHelper.TABLE_CHANNEL, null, values);
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 用户栏目，前两个为推荐、订阅 */
	public ArrayList<ChannelItem> getUserChannel() {
		return getChannel(1);
	}

	/** 其他栏目（未被用户选中的） */
	public ArrayList<ChannelItem> getOtherChannel() {
		return getChannel(0);
	}

	/** 保存用户栏目（按列表顺序，推荐、订阅总在最前） */
	public void saveUserChannel(List<ChannelItem> list) {
		saveChannel(list, 1);
	}

	/** 保存其他栏目（按列表顺序） */
	public void saveOtherChannel(List<ChannelItem> list) {
		saveChannel(list, 0);
	}

	/**
	 * Opens a writable database because seeding may insert; rows with equal ORDERID are ordered by
	 * ID.
	 */
	private ArrayList<ChannelItem> getChannel(int selected) {
		SQLiteDatabase db = helper.getWritableDatabase();
		initDefaultChannel(db);
		ArrayList<ChannelItem> channels = new ArrayList<ChannelItem>();
		Cursor cursor = db.query(SQLHelper.TABLE_CHANNEL, new String[] {
				SQLHelper.NAME, SQLHelper.CHANNELID }, SQLHelper.SELECTED + "=?",
				new String[] { String.valueOf(selected) }, null, null,
				SQLHelper.ORDERID + "," + SQLHelper.ID);
		try {
			while (cursor.moveToNext()) {
				ChannelItem item = new ChannelItem();
				item.setName(cursor.getString(0));
				item.setChannelId(cursor.getString(1));
				channels.add(item);
			}
		} finally {
			cursor.close();
		}
		return channels;
	}

	private void saveChannel(List<ChannelItem> list, int selected) {
		SQLiteDatabase db = helper.getWritableDatabase();
		db.beginTransaction();
		try {
			// Clears the whole group before rewriting it, so the list passed in becomes the
			// complete group. Its positions become the new ORDERID values from 0, or from 2 in the
			// user group after the two fixed rows.
			db.delete(SQLHelper.TABLE_CHANNEL, SQLHelper.SELECTED + "=?",
					new String[] { String.valueOf(selected) });
			int order = 0;
			if (selected == 1) {
				for (String name : FIXED_CHANNELS) {
					insertChannel(db, name, "0", order++, 1);
				}
			}
			for (ChannelItem item : list) {
				if (isFixed(item.getName())) {
					continue;
				}
				// 栏目从另一组移过来时，去掉另一组中的那一条
				db.delete(SQLHelper.TABLE_CHANNEL, SQLHelper.NAME + "=?",
						new String[] { item.getName() });
				insertChannel(db, item.getName(), item.getChannelId(), order++, selected);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/** 表中还没有栏目时放入推荐、订阅 */
	private void initDefaultChannel(SQLiteDatabase db) {
		if (DatabaseUtils.queryNumEntries(db, SQLHelper.TABLE_CHANNEL) == 0) {
			for (int i = 0; i < FIXED_CHANNELS.length; i++) {
				insertChannel(db, FIXED_CHANNELS[i], "0", i, 1);
			}
		}
	}

	private int maxOrder(SQLiteDatabase db) {
		Cursor cursor = db.query(SQLHelper.TABLE_CHANNEL, new String[] { "MAX("
				+ SQLHelper.ORDERID + ")" }, null, null, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		} finally {
			cursor.close();
		}
	}

	private void insertChannel(SQLiteDatabase db, String name, String channelId,
			int order, int selected) {
		ContentValues values = new ContentValues();
		values.put(SQLHelper.NAME, name);
		values.put(SQLHelper.CHANNELID, channelId);
		values.put(SQLHelper.ORDERID, order);
		values.put(SQLHelper.SELECTED, selected);
		db.insert(SQLHelper.TABLE_CHANNEL, null, values);
	}

	private boolean isFixed(String name) {
		for (String fixed : FIXED_CHANNELS) {
			if (fixed.equals(name)) {
				return true;
			}
		}
		return false;
	}
}
