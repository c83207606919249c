// Replacement for xUtils 2's DbUtils (SQLite ORM) over android.database.sqlite: one table per entity class,
// columns from its fields by reflection, values always passed as bound parameters.
package com.lidroid.xutils;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

/**
 * Table name = the entity's full class name with '.' replaced by '_'. Columns = the non-static,
 * non-transient fields of type String, boolean, byte, short, int, long, float, double (or their
 * boxes), in the class and its superclasses: text as TEXT, whole numbers and booleans as INTEGER,
 * the others as REAL. The key is the field "id" (or "_id"); it is stored as the caller set it
 * (never replaced by an auto-increment value).
 */
public class DbUtils {

	public static class DaoConfig {

		private final Context context;

		private String dbName = "xUtils.db";

		private String dbDir;

		public DaoConfig(Context context) {
			this.context = context.getApplicationContext() != null ? context
					.getApplicationContext() : context;
		}

		/** Folder of the database file; without it the app's databases folder is used. */
		public void setDbDir(String dbDir) {
			this.dbDir = dbDir;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}
	}

	private final SQLiteDatabase db;

	private DbUtils(SQLiteDatabase db) {
		this.db = db;
	}

	public static DbUtils create(DaoConfig config) {
		if (config.dbDir != null && config.dbDir.length() > 0) {
			File dir = new File(config.dbDir);
			dir.mkdirs();
			return new DbUtils(SQLiteDatabase.openOrCreateDatabase(new File(dir, config.dbName), null));
		}
		return new DbUtils(config.context.openOrCreateDatabase(config.dbName, Context.MODE_PRIVATE, null));
	}

	public void createTableIfNotExist(Class<?> entityType) throws DbException {
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ");
		sql.append(quote(tableName(entityType))).append(" (");
		Field id = idField(entityType);
		boolean first = true;
		for (Field f : columns(entityType)) {
			if (!first) {
				sql.append(", ");
			}
			first = false;
			sql.append(quote(f.getName())).append(' ').append(sqlType(f.getType()));
			if (f.equals(id)) {
				sql.append(" PRIMARY KEY");
			}
		}
		sql.append(')');
		try {
			db.execSQL(sql.toString());
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void save(Object entity) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		ContentValues values = new ContentValues();
		for (Field f : columns(type)) {
			putValue(values, f, entity);
		}
		try {
			db.insertOrThrow(quote(tableName(type)), null, values);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** Writes the named columns (all but the key when none are named) of the row with entity's key. */
	public void update(Object entity, String... updateColumnNames) throws DbException {
		Class<?> type = entity.getClass();
		createTableIfNotExist(type);
		Field id = requireId(type);
		List<String> names = updateColumnNames != null ? Arrays.asList(updateColumnNames)
				: new ArrayList<String>();
		ContentValues values = new ContentValues();
		for (Field f : columns(type)) {
			if (f.equals(id) || (!names.isEmpty() && !names.contains(f.getName()))) {
				continue;
			}
			putValue(values, f, entity);
		}
		if (values.size() == 0) {
			return;
		}
		try {
			db.update(quote(tableName(type)), values, quote(id.getName()) + " = ?",
					new String[] { String.valueOf(get(id, entity)) });
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteAll(Class<?> entityType) throws DbException {
		createTableIfNotExist(entityType);
		try {
			db.delete(quote(tableName(entityType)), null, null);
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	public void deleteById(Class<?> entityType, Object idValue) throws DbException {
		createTableIfNotExist(entityType);
		Field id = requireId(entityType);
		try {
			db.delete(quote(tableName(entityType)), quote(id.getName()) + " = ?",
					new String[] { String.valueOf(idValue) });
		} catch (RuntimeException e) {
			throw new DbException(e);
		}
	}

	/** The first stored row, or null when the table is empty. */
	public <T> T findFirst(Class<T> entityType) throws DbException {
		List<T> list = query(entityType, "SELECT * FROM " + quote(tableName(entityType))
				+ " LIMIT 1", new String[0]);
		return list.isEmpty() ? null : list.get(0);
	}

	/** Every row, as an ArrayList (empty when there is none). */
	public <T> List<T> findAll(Class<T> entityType) throws DbException {
		return query(entityType, "SELECT * FROM " + quote(tableName(entityType)), new String[0]);
	}

	@SuppressWarnings("unchecked")
	public <T> List<T> findAll(Selector selector) throws DbException {
		Class<T> type = (Class<T>) selector.getEntityType();
		StringBuilder sql = new StringBuilder("SELECT * FROM ").append(quote(tableName(type)));
		if (selector.getWhereSql() != null) {
			sql.append(" WHERE ").append(selector.getWhereSql());
		}
		if (selector.getOrderBy() != null) {
			sql.append(" ORDER BY ").append(selector.getOrderBy());
		}
		return query(type, sql.toString(), selector.getWhereArgs());
	}

	public long count(Selector selector) throws DbException {
		Class<?> type = selector.getEntityType();
		createTableIfNotExist(type);
		StringBuilder sql = new StringBuilder("SELECT COUNT(*) FROM ").append(quote(tableName(type)));
		if (selector.getWhereSql() != null) {
			sql.append(" WHERE ").append(selector.getWhereSql());
		}
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql.toString(), selector.getWhereArgs());
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		} catch (RuntimeException e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	private <T> ArrayList<T> query(Class<T> type, String sql, String[] args) throws DbException {
		createTableIfNotExist(type);
		ArrayList<T> list = new ArrayList<T>();
		Cursor cursor = null;
		try {
			cursor = db.rawQuery(sql, args);
			Constructor<T> ctor = type.getDeclaredConstructor();
			ctor.setAccessible(true);
			List<Field> fields = columns(type);
			while (cursor.moveToNext()) {
				T entity = ctor.newInstance();
				for (Field f : fields) {
					int index = cursor.getColumnIndex(f.getName());
					if (index >= 0 && !cursor.isNull(index)) {
						f.set(entity, readValue(cursor, index, f.getType()));
					}
				}
				list.add(entity);
			}
		} catch (Exception e) {
			throw new DbException(e);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return list;
	}

	private static String tableName(Class<?> type) {
		return type.getName().replace('.', '_');
	}

	private static String quote(String name) {
		return '"' + name + '"';
	}

	private static boolean isText(Class<?> t) {
		return t == String.class;
	}

	private static boolean isInteger(Class<?> t) {
		return t == int.class || t == Integer.class || t == long.class || t == Long.class
				|| t == short.class || t == Short.class || t == byte.class || t == Byte.class
				|| t == boolean.class || t == Boolean.class;
	}

	private static boolean isReal(Class<?> t) {
		return t == double.class || t == Double.class || t == float.class || t == Float.class;
	}

	private static String sqlType(Class<?> t) {
		return isText(t) ? "TEXT" : isInteger(t) ? "INTEGER" : "REAL";
	}

	private static List<Field> columns(Class<?> type) {
		List<Field> fields = new ArrayList<Field>();
		for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
			for (Field f : c.getDeclaredFields()) {
				int mod = f.getModifiers();
				Class<?> t = f.getType();
				if (Modifier.isStatic(mod) || Modifier.isTransient(mod) || f.isSynthetic()
						|| !(isText(t) || isInteger(t) || isReal(t))) {
					continue;
				}
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	private static Field idField(Class<?> type) {
		for (Field f : columns(type)) {
			if ("id".equals(f.getName()) || "_id".equals(f.getName())) {
				return f;
			}
		}
		return null;
	}

	private static Field requireId(Class<?> type) throws DbException {
		Field id = idField(type);
		if (id == null) {
			throw new DbException("no id field in " + type.getName());
		}
		return id;
	}

	private static Object get(Field f, Object entity) throws DbException {
		try {
			return f.get(entity);
		} catch (IllegalAccessException e) {
			throw new DbException(e);
		}
	}

	private static void putValue(ContentValues values, Field f, Object entity) throws DbException {
		Object v = get(f, entity);
		String name = f.getName();
		if (v == null) {
			values.putNull(name);
		} else if (v instanceof String) {
			values.put(name, (String) v);
		} else if (v instanceof Boolean) {
			values.put(name, ((Boolean) v) ? 1 : 0);
		} else if (v instanceof Double || v instanceof Float) {
			values.put(name, ((Number) v).doubleValue());
		} else {
			values.put(name, ((Number) v).longValue());
		}
	}

	private static Object readValue(Cursor cursor, int index, Class<?> t) {
		if (t == String.class) {
			return cursor.getString(index);
		} else if (t == int.class || t == Integer.class) {
			return cursor.getInt(index);
		} else if (t == long.class || t == Long.class) {
			return cursor.getLong(index);
		} else if (t == short.class || t == Short.class) {
			return cursor.getShort(index);
		} else if (t == byte.class || t == Byte.class) {
			return (byte) cursor.getInt(index);
		} else if (t == boolean.class || t == Boolean.class) {
			return cursor.getInt(index) != 0;
		} else if (t == float.class || t == Float.class) {
			return cursor.getFloat(index);
		}
		return cursor.getDouble(index);
	}
}
