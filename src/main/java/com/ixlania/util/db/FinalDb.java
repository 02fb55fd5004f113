package com.ixlania.util.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 本地数据库
 * 
 * Keeps objects in the platform's SQLite: one table per class, named after the class, with a
 * column for each String or int field and the int field "id" as the integer key.
 */
public class FinalDb {

	private static final String TAG = "FinalDb";

	private final SQLiteDatabase db;

	private final boolean debug;

	private final Set<String> tables = new HashSet<String>();

	private FinalDb(SQLiteDatabase db, boolean debug) {
		this.db = db;
		this.debug = debug;
	}

	/**
	 * The database of that name, created when it doesn't exist yet.
	 */
	public static FinalDb create(Context context, String dbName, boolean debug) {
		return new FinalDb(context.openOrCreateDatabase(dbName,
				Context.MODE_PRIVATE, null), debug);
	}

	/**
	 * Stores the object's fields as a new row; its id is left to the database.
	 */
	public void save(Object entity) {
		Class<?> clazz = entity.getClass();
		String table = checkTable(clazz);
		ContentValues values = new ContentValues();
		try {
			for (Field field : columns(clazz)) {
				if (!field.getName().equals("id")) {
					Object value = field.get(entity);
					values.put(field.getName(), value == null ? null : value.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		}
		db.insert(table, null, values);
	}

	public <T> List<T> findAll(Class<T> clazz) {
		return query(clazz, "SELECT * FROM " + checkTable(clazz));
	}

	/**
	 * where is the condition as the caller writes it, e.g. " article_id = 'x'".
	 */
	public <T> List<T> findAllByWhere(Class<T> clazz, String where) {
		return query(clazz, "SELECT * FROM " + checkTable(clazz) + " WHERE " + where);
	}

	public void deleteById(Class<?> clazz, Object id) {
		db.delete(checkTable(clazz), "id = ?", new String[] { String.valueOf(id) });
	}

	private <T> List<T> query(Class<T> clazz, String sql) {
		if (debug) {
			Log.d(TAG, sql);
		}
		List<T> result = new ArrayList<T>();
		List<Field> fields = columns(clazz);
		Cursor cursor = db.rawQuery(sql, null);
		try {
			while (cursor.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field field : fields) {
					int index = cursor.getColumnIndex(field.getName());
					if (field.getType() == int.class) {
						field.setInt(entity, cursor.getInt(index));
					} else {
						field.set(entity, cursor.getString(index));
					}
				}
				result.add(entity);
			}
		} catch (InstantiationException e) {
			throw new IllegalStateException(e);
		} catch (IllegalAccessException e) {
			throw new IllegalStateException(e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * The table of the class, made on first use.
	 */
	private String checkTable(Class<?> clazz) {
		String table = clazz.getName().replace('.', '_');
		if (!tables.contains(table)) {
			StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ")
					.append(table).append(" (id INTEGER PRIMARY KEY AUTOINCREMENT");
			for (Field field : columns(clazz)) {
				if (!field.getName().equals("id")) {
					sql.append(", ").append(field.getName())
							.append(field.getType() == int.class ? " INTEGER" : " TEXT");
				}
			}
			db.execSQL(sql.append(")").toString());
			tables.add(table);
		}
		return table;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : clazz.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod)
					&& (field.getType() == String.class || field.getType() == int.class)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}
}
