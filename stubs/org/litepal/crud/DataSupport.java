/*
 * Stands in for LitePal 1.x's org.litepal.crud.DataSupport (no registry serves it), over Android's
 * SQLite: one table per model class (its simple name) with an "id" key and one column per field of
 * type String, int, long, boolean, float or double. Other fields (lists, bitmaps, transient) are
 * not stored. Tables are created, and missing columns added, on first use.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DataSupport {

    /** Row id; 0 until saved. Transient so Gson leaves it out. */
    private transient long baseObjId;

    private static SQLiteDatabase checkedDb;
    private static final Set<String> checkedTables = new HashSet<>();

    /** Inserts a new row, or updates this object's row once it has been saved. */
    public boolean save() {
        try {
            SQLiteDatabase db = open(getClass());
            ContentValues values = new ContentValues();
            for (Field f : columns(getClass())) {
                Object v = f.get(this);
                if (v == null) {
                    values.putNull(f.getName());
                } else if (v instanceof String) {
                    values.put(f.getName(), (String) v);
                } else if (v instanceof Boolean) {
                    values.put(f.getName(), (Boolean) v ? 1 : 0);
                } else if (v instanceof Integer || v instanceof Long) {
                    values.put(f.getName(), ((Number) v).longValue());
                } else {
                    values.put(f.getName(), ((Number) v).doubleValue());
                }
            }
            String table = getClass().getSimpleName();
            if (baseObjId > 0) {
                db.update(table, values, "id = ?", new String[]{String.valueOf(baseObjId)});
                return true;
            }
            long id = db.insert(table, null, values);
            if (id == -1) {
                return false;
            }
            baseObjId = id;
            return true;
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    /** Deletes this object's row; returns the rows deleted (0 if it was never saved). */
    public int delete() {
        if (baseObjId <= 0) {
            return 0;
        }
        int rows = open(getClass()).delete(getClass().getSimpleName(), "id = ?", new String[]{String.valueOf(baseObjId)});
        baseObjId = 0;
        return rows;
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return query(modelClass, null, null);
    }

    /** The row with the highest id, or null for an empty table. */
    public static <T> T findLast(Class<T> modelClass) {
        List<T> list = query(modelClass, "id desc", "1");
        return list.isEmpty() ? null : list.get(0);
    }

    public static ClusterQuery order(String column) {
        ClusterQuery query = new ClusterQuery();
        query.mOrderBy = column;
        return query;
    }

    static <T> List<T> query(Class<T> modelClass, String orderBy, String limit) {
        List<T> list = new ArrayList<>();
        List<Field> fields = columns(modelClass);
        try (Cursor c = open(modelClass).query(modelClass.getSimpleName(), null, null, null, null, null, orderBy, limit)) {
            Constructor<T> ctor = modelClass.getDeclaredConstructor();
            ctor.setAccessible(true);
            while (c.moveToNext()) {
                T obj = ctor.newInstance();
                ((DataSupport) obj).baseObjId = c.getLong(c.getColumnIndexOrThrow("id"));
                for (Field f : fields) {
                    int i = c.getColumnIndexOrThrow(f.getName());
                    if (c.isNull(i)) {
                        continue;
                    }
                    Class<?> t = f.getType();
                    if (t == String.class) {
                        f.set(obj, c.getString(i));
                    } else if (t == int.class) {
                        f.setInt(obj, c.getInt(i));
                    } else if (t == long.class) {
                        f.setLong(obj, c.getLong(i));
                    } else if (t == boolean.class) {
                        f.setBoolean(obj, c.getInt(i) != 0);
                    } else if (t == float.class) {
                        f.setFloat(obj, c.getFloat(i));
                    } else {
                        f.setDouble(obj, c.getDouble(i));
                    }
                }
                list.add(obj);
            }
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
        return list;
    }

    /** The stored fields of a model class and its superclasses below DataSupport. */
    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Class<?> k = modelClass; k != DataSupport.class; k = k.getSuperclass()) {
            for (Field f : k.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic() && sqlType(f.getType()) != null) {
                    f.setAccessible(true);
                    fields.add(f);
                }
            }
        }
        return fields;
    }

    private static String sqlType(Class<?> t) {
        if (t == String.class) {
            return "TEXT";
        }
        if (t == int.class || t == long.class || t == boolean.class) {
            return "INTEGER";
        }
        if (t == float.class || t == double.class) {
            return "REAL";
        }
        return null;
    }

    /** Opens the database and makes sure the class's table has all its columns. */
    private static synchronized SQLiteDatabase open(Class<?> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        if (db != checkedDb) {
            checkedDb = db;
            checkedTables.clear();
        }
        String table = modelClass.getSimpleName();
        if (checkedTables.add(table)) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + table + " (id INTEGER PRIMARY KEY AUTOINCREMENT)");
            Set<String> existing = new HashSet<>();
            try (Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null)) {
                while (c.moveToNext()) {
                    existing.add(c.getString(c.getColumnIndexOrThrow("name")).toLowerCase());
                }
            }
            for (Field f : columns(modelClass)) {
                if (!existing.contains(f.getName().toLowerCase())) {
                    db.execSQL("ALTER TABLE " + table + " ADD COLUMN " + f.getName() + " " + sqlType(f.getType()));
                }
            }
        }
        return db;
    }
}
