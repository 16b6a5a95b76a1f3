// Stand-in for the andbase framework's AbDBDaoImpl: insert, query and delete rows of one annotated model class.
package com.ab.db.orm.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ab.db.orm.AbTableInfo;

import java.util.ArrayList;
import java.util.List;

public class AbDBDaoImpl<T> {
	private final SQLiteOpenHelper dbHelper;
	private final Class<T> clazz;
	private final AbTableInfo info;

	public AbDBDaoImpl(SQLiteOpenHelper dbHelper, Class<T> clazz) {
		this.dbHelper = dbHelper;
		this.clazz = clazz;
		this.info = AbTableInfo.of(clazz);
	}

	public SQLiteOpenHelper getDbHelper() {
		return dbHelper;
	}

	/** Inserts every entity in one transaction; returns the new row ids in list order. */
	public long[] insertList(List<T> list) throws Exception {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		long[] ids = new long[list.size()];
		db.beginTransaction();
		try {
			for (int i = 0; i < ids.length; i++) {
				T entity = list.get(i);
				ids[i] = db.insertOrThrow("\"" + info.table + "\"", null, info.toValues(entity));
				info.setAssignedId(entity, ids[i]);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return ids;
	}

	/** Rows matching {@code where} (all rows when null), in row order. */
	public List<T> queryList(String where, String[] whereArgs) throws Exception {
		List<T> result = new ArrayList<T>();
		Cursor c = dbHelper.getReadableDatabase().query("\"" + info.table + "\"", null, where, whereArgs, null, null, null);
		try {
			while (c.moveToNext()) {
				result.add(info.fromCursor(c, clazz));
			}
		} finally {
			c.close();
		}
		return result;
	}

	/** Deletes the rows matching {@code where} (all rows when null); returns how many. */
	public int delete(String where, String[] whereArgs) {
		return dbHelper.getWritableDatabase().delete("\"" + info.table + "\"", where == null ? "1" : where, whereArgs);
	}

	public void closeDatabase() {
		dbHelper.close();
	}
}
