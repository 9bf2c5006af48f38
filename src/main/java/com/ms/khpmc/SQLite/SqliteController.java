/*
 * Keeps the favourite car parks in one SQLite table, routes, inside androidsqlite.db at version 1.
 * pid carries no unique constraint, so callers check searchData before insertRoute. Removal goes
 * through the RouteId that getID finds for a pid. getAllRoutes and getRouteInfo return rows as
 * maps keyed by column name. Each write method opens the database and closes it again.
 */
package com.ms.khpmc.SQLite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The favourite car parks: pid, pname, pnum and the whole "///" record (peverything), each row
 * under its RouteId.
 */
public class SqliteController extends SQLiteOpenHelper {
	public SqliteController(Context applicationcontext) {
		super(applicationcontext, "androidsqlite.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// RouteId INTEGER PRIMARY KEY is the rowid alias, so SQLite assigns it on every insert.
		db.execSQL("CREATE TABLE routes(RouteId INTEGER PRIMARY KEY, pid TEXT, pname TEXT, pnum TEXT, peverything TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Raising the version passed to super drops every stored favourite and recreates the empty
		// table.
		db.execSQL("DROP TABLE IF EXISTS routes");
		onCreate(db);
	}

	public void insertRoute(HashMap<String, String> queryValues) {
		SQLiteDatabase db = this.getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put("pid", queryValues.get("pid"));
		values.put("pname", queryValues.get("pname"));
		values.put("pnum", queryValues.get("pnum"));
		values.put("peverything", queryValues.get("peverything"));
		db.insert("routes", null, values);
		db.close();
	}

	public boolean searchData(String pid) {
		// Rests on getID returning "" when no row matches.
		return !getID(pid).equals("");
	}

	/** The RouteId of the car park pid, or "" when it is not a favourite. */
	public String getID(String pid) {
		String id = "";
		SQLiteDatabase db = this.getReadableDatabase();
		// pid is bound as a parameter, so quotes in it are treated as data. When several rows
		// share a pid, the first row the query returns is used.
		Cursor cursor = db.rawQuery("SELECT RouteId FROM routes WHERE pid = ?", new String[] { pid });
		if (cursor.moveToFirst()) {
			id = cursor.getString(0);
		}
		cursor.close();
		return id;
	}

	public void deleteRoute(String id) {
		SQLiteDatabase db = this.getWritableDatabase();
		db.delete("routes", "RouteId = ?", new String[] { id });
		db.close();
	}

	public ArrayList<HashMap<String, String>> getAllRoutes() {
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM routes ORDER BY RouteId", null);
		// The cursor starts before the first row, so the loop visits every row in RouteId order;
		// an empty table gives an empty list.
		while (cursor.moveToNext()) {
			list.add(row(cursor));
		}
		cursor.close();
		return list;
	}

	public HashMap<String, String> getRouteInfo(String id) {
		HashMap<String, String> map = new HashMap<String, String>();
		SQLiteDatabase db = this.getReadableDatabase();
		Cursor cursor = db.rawQuery("SELECT * FROM routes WHERE RouteId = ?", new String[] { id });
		// An unknown id leaves the map empty.
		if (cursor.moveToFirst()) {
			map = row(cursor);
		}
		cursor.close();
		return map;
	}

	private HashMap<String, String> row(Cursor cursor) {
		HashMap<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < cursor.getColumnCount(); i++) {
			// Every column, RouteId included, is read as text.
			map.put(cursor.getColumnName(i), cursor.getString(i));
		}
		return map;
	}
}
