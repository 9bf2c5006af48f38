/*
 * Key/value settings store in one table, seeded with the keys tcallset, Token and NF_SN. set only
 * updates rows that already exist and returns how many changed, so a key not seeded in onCreate
 * gives 0 and nothing is stored. get returns "0" when the key is missing.
 */
package com.ms.khpmc.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class sql_tbset extends SQLiteOpenHelper {
	public sql_tbset(Context applicationcontext) {
		super(applicationcontext, "androidtbset.db", null, 6);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE tbset(setkey TEXT KEY,tbset TEXT)");
		// The same ContentValues is reused. Each put replaces the earlier value for that column,
		// so every insert writes one fresh key/value pair.
		ContentValues values = new ContentValues();
		values.put("tbset", "0");
		values.put("setkey", "tcallset");
		db.insert("tbset", null, values);
		values.put("tbset", "");
		values.put("setkey", "Token");
		db.insert("tbset", null, values);
		values.put("tbset", "0");
		values.put("setkey", "NF_SN");
		db.insert("tbset", null, values);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL("DROP TABLE IF EXISTS tbset");// 產生sql語法－砍掉表
		// Upgrading resets every setting, including a saved Token, to its seeded value.
		onCreate(db);
	}

	public int set(String key, String val) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("tbset", val);
		return db.update("tbset", values, "setkey=?", new String[] { String.valueOf(key) });
	}

	public String get(String key) {
		String re = "0";
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "Select * From tbset where setkey=?";
		Cursor cursor = db.rawQuery(selectQuery, new String[] { String.valueOf(key) });
		if (cursor.moveToFirst()) {
			do {
				// If several rows share a key, the last row read wins.
				re = cursor.getString(1);
			} while (cursor.moveToNext());
		}
		cursor.close();
		return re;
	}
}
