// Stand-in for the andbase framework's AbDBHelper: a SQLiteOpenHelper that creates one table per annotated model class.
package com.ab.db.orm;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class AbDBHelper extends SQLiteOpenHelper {
	private final Class<?>[] modelClasses;

	public AbDBHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, Class<?>[] modelClasses) {
		super(context, name, factory, version);
		this.modelClasses = modelClasses == null ? new Class<?>[0] : modelClasses.clone();
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		for (Class<?> c : modelClasses) {
			db.execSQL(AbTableInfo.of(c).createSql());
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		for (Class<?> c : modelClasses) {
			db.execSQL("DROP TABLE IF EXISTS \"" + AbTableInfo.of(c).table + "\"");
		}
		onCreate(db);
	}
}
