// Stand-in for the andbase framework's AbStorageQuery: the row condition (SQL where with bound args) for AbSqliteStorage.
package com.ab.db.storage;

public class AbStorageQuery {
	final String where;
	final String[] whereArgs;

	/** Matches every row. */
	public AbStorageQuery() {
		this(null);
	}

	/** Matches the rows of {@code where}, e.g. ("valid = ?", "0"); values go in {@code whereArgs}. */
	public AbStorageQuery(String where, String... whereArgs) {
		this.where = where;
		this.whereArgs = whereArgs == null || whereArgs.length == 0 ? null : whereArgs;
	}
}
