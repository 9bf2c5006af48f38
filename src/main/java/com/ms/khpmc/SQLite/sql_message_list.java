/*
 * Stores received message strings in a local SQLite table and returns them as msgobj lists, newest
 * id first. insert stamps each row with a formatted local time and an epoch-seconds value. getall
 * first calls delupmondb, which deletes rows whose seconds value is more than 2678400 seconds (31
 * days) old, and then reads what remains. delone removes one row by its id.
 */
package com.ms.khpmc.SQLite;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ms.khpmc.server.msgobj;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class sql_message_list extends SQLiteOpenHelper {
	public sql_message_list(Context applicationcontext) {
		super(applicationcontext, "androidtbmsg.db", null, 2);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// id INTEGER PRIMARY KEY is assigned by SQLite on insert, so getall's "order by id desc"
		// lists the newest rows first.
		db.execSQL("CREATE TABLE messagelist(id INTEGER PRIMARY KEY,msgval TEXT,TimeStr Text,Time INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored message before the empty table is recreated.
		db.execSQL("DROP TABLE IF EXISTS messagelist");// 產生sql語法－砍掉表
		onCreate(db);
	}

	@SuppressLint("SimpleDateFormat")
	public void insert(String msg) {
		SQLiteDatabase db = this.getWritableDatabase();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		// The clock is read again for the Time column below, so TimeStr and Time come from two
		// separate reads.
		Date d1 = new Date(System.currentTimeMillis());

		ContentValues values = new ContentValues();
		values.put("msgval", msg);
		values.put("TimeStr", simpleDateFormat.format(d1));
		// The first 10 digits of the millisecond clock are the epoch seconds, e.g. 1234567890123
		// becomes "1234567890". The column's INTEGER affinity stores this string as a number, so
		// the comparison in delupmondb works numerically.
		values.put("Time", String.valueOf(System.currentTimeMillis()).substring(0, 10));
		db.insert("messagelist", null, values);
		db.close(); // Closing database connection
	}

	public ArrayList<msgobj> getall() {
		// Old rows are purged before reading, so the returned list never holds rows older than the
		// cutoff.
		delupmondb();
		ArrayList<msgobj> list = new ArrayList<msgobj>();
		SQLiteDatabase db = this.getReadableDatabase();
		String selectQuery = "Select * From messagelist order by id desc";
		Cursor cursor = db.rawQuery(selectQuery, null);
		if (cursor.moveToFirst()) {
			do {
				msgobj x = new msgobj();
				// Columns are read by position, so this depends on the CREATE TABLE order id,
				// msgval, TimeStr.
				x.setsn(cursor.getInt(0));
				x.setmsg(cursor.getString(1));
				x.settime(cursor.getString(2));
				list.add(x);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return list;
	}

	public void delone(int msgid) {
		SQLiteDatabase db = this.getReadableDatabase();
		String deleteQuery = "DELETE FROM  messagelist where id = "+msgid;
		db.execSQL(deleteQuery);
	}
	public void delupmondb() {
		// 2678400 = 31 × 86400, so u is the time 31 days before now, in seconds, e.g. 1234567890 -
		// 2678400 = 1231889490.
		int u=Integer.parseInt(String.valueOf(System.currentTimeMillis()).substring(0, 10))-2678400;
		SQLiteDatabase db = this.getReadableDatabase();
		String deleteQuery = "DELETE FROM  messagelist where Time < "+u;
		db.execSQL(deleteQuery);
	}
}
