// Stand-in support for the andbase framework's ORM: maps a @Table model class to its SQLite table, columns and rows.
package com.ab.db.orm;

import android.content.ContentValues;
import android.database.Cursor;

import com.ab.db.orm.annotation.Column;
import com.ab.db.orm.annotation.Id;
import com.ab.db.orm.annotation.Table;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AbTableInfo {
	private static final Map<Class<?>, AbTableInfo> CACHE = new HashMap<Class<?>, AbTableInfo>();

	public final String table;
	private final List<Field> fields = new ArrayList<Field>();
	private Field idField;

	private AbTableInfo(Class<?> clazz) {
		Table t = clazz.getAnnotation(Table.class);
		table = t != null && t.name().length() > 0 ? t.name() : clazz.getSimpleName();
		for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				if (Modifier.isStatic(f.getModifiers())) continue;
				boolean id = f.isAnnotationPresent(Id.class);
				if (!id && !f.isAnnotationPresent(Column.class)) continue;
				f.setAccessible(true);
				fields.add(f);
				if (id && idField == null) idField = f;
			}
		}
	}

	public static synchronized AbTableInfo of(Class<?> clazz) {
		AbTableInfo info = CACHE.get(clazz);
		if (info == null) {
			info = new AbTableInfo(clazz);
			CACHE.put(clazz, info);
		}
		return info;
	}

	private static String column(Field f) {
		Column c = f.getAnnotation(Column.class);
		return c != null && c.name().length() > 0 ? c.name() : f.getName();
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class;
	}

	private boolean isAutoId(Field f) {
		return f == idField && isInteger(f.getType()) && f.getType() != boolean.class && f.getType() != Boolean.class;
	}

	private static String sqlType(Field f) {
		Class<?> t = f.getType();
		if (isInteger(t)) return "INTEGER";
		if (t == float.class || t == Float.class || t == double.class || t == Double.class) return "REAL";
		return t == byte[].class ? "BLOB" : "TEXT";
	}

	public String createSql() {
		StringBuilder sb = new StringBuilder("CREATE TABLE IF NOT EXISTS \"").append(table).append("\" (");
		boolean first = true;
		for (Field f : fields) {
			if (!first) sb.append(", ");
			first = false;
			sb.append('"').append(column(f)).append("\" ");
			if (isAutoId(f)) sb.append("INTEGER PRIMARY KEY AUTOINCREMENT");
			else sb.append(sqlType(f)).append(f == idField ? " PRIMARY KEY" : "");
		}
		if (first) sb.append("\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT");
		return sb.append(')').toString();
	}

	/** The entity's column values; an integer id that is unset (null or 0) is left out so SQLite assigns it. */
	public ContentValues toValues(Object entity) throws IllegalAccessException {
		ContentValues cv = new ContentValues();
		for (Field f : fields) {
			Object v = f.get(entity);
			String name = column(f);
			if (isAutoId(f) && (v == null || ((Number) v).longValue() == 0)) continue;
			if (v == null) cv.putNull(name);
			else if (v instanceof Boolean) cv.put(name, ((Boolean) v) ? 1 : 0);
			else if (v instanceof Float || v instanceof Double) cv.put(name, ((Number) v).doubleValue());
			else if (v instanceof Number) cv.put(name, ((Number) v).longValue());
			else if (v instanceof byte[]) cv.put(name, (byte[]) v);
			else cv.put(name, String.valueOf(v));
		}
		return cv;
	}

	/** After an insert: gives an unset integer id the row id SQLite assigned. */
	public void setAssignedId(Object entity, long rowId) throws IllegalAccessException {
		if (idField == null || !isAutoId(idField) || rowId < 0) return;
		Object v = idField.get(entity);
		if (v == null || ((Number) v).longValue() == 0) setNumber(idField, entity, rowId);
	}

	private static void setNumber(Field f, Object entity, long n) throws IllegalAccessException {
		Class<?> t = f.getType();
		if (t == int.class || t == Integer.class) f.set(entity, (int) n);
		else if (t == long.class || t == Long.class) f.set(entity, n);
		else if (t == short.class || t == Short.class) f.set(entity, (short) n);
		else if (t == byte.class || t == Byte.class) f.set(entity, (byte) n);
		else if (t == boolean.class || t == Boolean.class) f.set(entity, n != 0);
	}

	public <T> T fromCursor(Cursor c, Class<T> clazz) throws Exception {
		java.lang.reflect.Constructor<T> ctor = clazz.getDeclaredConstructor();
		ctor.setAccessible(true);
		T entity = ctor.newInstance();
		for (Field f : fields) {
			int i = c.getColumnIndex(column(f));
			if (i < 0 || c.isNull(i)) continue;
			Class<?> t = f.getType();
			if (isInteger(t)) setNumber(f, entity, c.getLong(i));
			else if (t == float.class || t == Float.class) f.set(entity, c.getFloat(i));
			else if (t == double.class || t == Double.class) f.set(entity, c.getDouble(i));
			else if (t == byte[].class) f.set(entity, c.getBlob(i));
			else if (t == String.class) f.set(entity, c.getString(i));
		}
		return entity;
	}
}
