/*
 * Creates the table user the first time vellalin.db is opened and rebuilds it on a version change.
 * UserColumns lists the same columns in the same order.
 */
package com.vellalin.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the SDK's database, which keeps the accounts that logged in on this device.
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "vellalin.db";
	private static final int DATABASE_VERSION = 1;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE user (_id INTEGER PRIMARY KEY, TOKEN TEXT, USERNAME TEXT,"
				+ " NICKNAME TEXT, PASSWORD TEXT, LAST_LOGIN_TIME INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops the table, so every saved account and password is lost.
		db.execSQL("DROP TABLE IF EXISTS user");
		onCreate(db);
	}
}
