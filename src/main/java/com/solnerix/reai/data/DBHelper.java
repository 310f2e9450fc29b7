/*
 * SQLiteOpenHelper for the local database, which holds a history table and a favourites table. The
 * framework calls onCreate the first time the database is opened. It calls onUpgrade when the
 * stored version is lower than DB_VERSION.
 */
package com.solnerix.reai.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

final class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME="bbg.db";
	/**
	 * Raising this triggers onUpgrade on existing databases, which empties both tables.
	 */
	private static final int DB_VERSION=2;
	/**
	 * Column and table names are package-visible so other code in this package can use the same
	 * names in its queries.
	 */
	static final String COL_HISTORY_ID="history_id";
	static final String COL_HISTORY_NAME="history_name";
	static final String COL_HISTORY_FREQUENCE="history_fre";
	
	static final String COL_HISTORY_TIME="history_time";
	
	static final String TABLE_HISTORY="tb_history";

	static final String COL_FAVOURITE_IID="iid";
	static final String COL_FAVOURITE_CID="cid";
	static final String COL_FAVOURITE_TITLE="title";
	static final String COL_FAVOURITE_SELLERNICK="sellerNick";
	static final String COL_FAVOURITE_PRICE="price";
	static final String COL_FAVOURITE_PICPATH="picPath";
	static final String COL_FAVOURITE_TIME="ptime";
	
	static final String TABLE_FAVOURITE="tb_favourite";
	DBHelper(Context context) {
	
		super(context, DB_NAME, null, DB_VERSION);
	
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// history_id is INTEGER PRIMARY KEY, so SQLite assigns it automatically when an insert
		// leaves it out.
		db.execSQL("CREATE TABLE "+TABLE_HISTORY+" ("+COL_HISTORY_ID+" INTEGER PRIMARY KEY, "+COL_HISTORY_NAME+" TEXT, "+COL_HISTORY_FREQUENCE+" INTEGER,"+COL_HISTORY_TIME+" INTEGER);");
		// Favourites are keyed by the text iid, so a second insert with the same iid is rejected
		// as a constraint conflict unless a conflict rule replaces the row.
		db.execSQL("CREATE TABLE "+TABLE_FAVOURITE+" ("+COL_FAVOURITE_IID+" TEXT PRIMARY KEY, "+COL_FAVOURITE_CID+" INTEGER, "+COL_FAVOURITE_TITLE+" TEXT, "+COL_FAVOURITE_SELLERNICK+" TEXT, "+COL_FAVOURITE_PRICE+" REAL, "+COL_FAVOURITE_PICPATH+" TEXT, "+COL_FAVOURITE_TIME+" INTEGER);");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Both tables are dropped and recreated empty whatever the old and new versions are, so
		// every stored row is lost.
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_HISTORY);
		db.execSQL("DROP TABLE IF EXISTS "+TABLE_FAVOURITE);
		onCreate(db);
	}

}
