/* Stand-in for afinal (not served by any registry): keeps entities in Android's SQLite, a table per class, a column per field, "id" the key. */
package net.tsz.afinal;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps entities in SQLite opened straight from a file, one table per class named by its full
 * class name with dots as underscores; unlike afinal, which also updates, deletes and finds by id,
 * this stub offers only save and findAllByWhere.
 */
public class FinalDb {
	private final SQLiteDatabase db;

	private FinalDb(DaoConfig config) {
		File dir = config.targetDirectory != null ? new File(config.targetDirectory)
				: config.context.getDatabasePath(config.dbName).getParentFile();
		dir.mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(new File(dir, config.dbName), null);
		if (db.getVersion() != config.dbVersion) {
			// another version starts from empty tables, made again on first use
			Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite_%' AND name<>'android_metadata'", null);
			while (c.moveToNext()) {
				db.execSQL("DROP TABLE " + c.getString(0));
			}
			c.close();
			db.setVersion(config.dbVersion);
		}
	}

	public static FinalDb create(DaoConfig config) {
		return new FinalDb(config);
	}

	public void save(Object entity) {
		ContentValues values = new ContentValues();
		try {
			for (Field f : columns(entity.getClass())) {
				Object v = f.get(entity);
				if (v instanceof Boolean) {
					values.put(f.getName(), (Boolean) v ? 1 : 0);
				} else if (v != null && !(f.getName().equals("id") && ((Number) v).longValue() == 0)) {
					values.put(f.getName(), v.toString());
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		db.insertOrThrow(table(entity.getClass()), null, values);
	}

	/** strWhere is put after WHERE as it stands. */
	public <T> List<T> findAllByWhere(Class<T> clazz, String strWhere) {
		List<T> list = new ArrayList<T>();
		Cursor c = db.rawQuery("SELECT * FROM " + table(clazz) + " WHERE " + strWhere, null);
		try {
			while (c.moveToNext()) {
				T entity = clazz.newInstance();
				for (Field f : columns(clazz)) {
					int i = c.getColumnIndex(f.getName());
					Class<?> t = f.getType();
					if (i < 0 || c.isNull(i)) {
						continue;
					}
					if (t == int.class || t == Integer.class) {
						f.set(entity, c.getInt(i));
					} else if (t == long.class || t == Long.class) {
						f.set(entity, c.getLong(i));
					} else if (t == boolean.class || t == Boolean.class) {
						f.set(entity, c.getInt(i) != 0);
					} else if (t == double.class || t == Double.class) {
						f.set(entity, c.getDouble(i));
					} else {
						f.set(entity, c.getString(i));
					}
				}
				list.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		} finally {
			c.close();
		}
		return list;
	}

	private String table(Class<?> clazz) {
		String name = clazz.getName().replace('.', '_');
		StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(name).append(" (");
		for (Field f : columns(clazz)) {
			Class<?> t = f.getType();
			// Only a field named id becomes the autoincrement key here, whereas afinal also takes
			// a field marked @Id or named _id.
			sql.append(f.getName()).append(f.getName().equals("id") ? " INTEGER PRIMARY KEY AUTOINCREMENT"
					: t == int.class || t == long.class || t == boolean.class || t == Integer.class || t == Long.class || t == Boolean.class ? " INTEGER"
					: t == double.class || t == Double.class ? " REAL" : " TEXT").append(',');
		}
		sql.setCharAt(sql.length() - 1, ')');
		db.execSQL(sql.toString());
		return name;
	}

	private static List<Field> columns(Class<?> clazz) {
		List<Field> fields = new ArrayList<Field>();
		for (Field f : clazz.getDeclaredFields()) {
			if (!Modifier.isStatic(f.getModifiers()) && !Modifier.isTransient(f.getModifiers()) && !f.isSynthetic()) {
				f.setAccessible(true);
				fields.add(f);
			}
		}
		return fields;
	}

	public static class DaoConfig {
		private Context context;
		private String dbName = "afinal.db";
		private int dbVersion = 1;
		private String targetDirectory;

		public void setContext(Context context) {
			this.context = context;
		}

		public void setDbName(String dbName) {
			this.dbName = dbName;
		}

		public void setDbVersion(int dbVersion) {
			this.dbVersion = dbVersion;
		}

		public void setTargetDirectory(String targetDirectory) {
			this.targetDirectory = targetDirectory;
		}
	}
}
