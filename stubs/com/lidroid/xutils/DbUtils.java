/*
 * Stand-in for xUtils' DbUtils: a small object cache over Android's own SQLite. Each stored class
 * has its own table, named after the class's full name with dots as underscores (e.g.
 * com_obbero_ddhelper_pojo_sqlite_UserInfo), created on first use with one column per
 * non-static, non-transient field of the class and its superclasses. The field "id" is the
 * auto-increment key. Values always go in as bound parameters.
 */
package com.lidroid.xutils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbUtils {

    private static final String ID = "id";

    private final SQLiteDatabase db;
    private final Set<Class<?>> createdTables = new HashSet<Class<?>>();

    private DbUtils(SQLiteDatabase db) {
        this.db = db;
    }

    /**
     * Each call here opens a new DbUtils over the database, whereas xUtils hands back one cached
     * instance per database name.
     */
    public static DbUtils create(Context context, String dbName) {
        return new DbUtils(context.openOrCreateDatabase(dbName, Context.MODE_PRIVATE, null));
    }

    /** Inserts a row; an id of 0 lets the table choose one, which is then set on the object. */
    public void save(Object entity) throws DbException {
        try {
            Map<String, Field> fields = fields(entity.getClass());
            Field id = fields.get(ID);
            Object idValue = id == null ? null : id.get(entity);
            boolean newId = id != null && (idValue == null || ((Number) idValue).longValue() == 0);
            ContentValues values = new ContentValues();
            for (Field f : fields.values()) {
                put(values, f.getName(), f.get(entity));
            }
            if (newId) {
                values.remove(quote(ID));
            }
            long rowId = db.insertOrThrow(table(entity.getClass()), null, values);
            // Here save writes the generated id back onto the object, while in xUtils plain save
            // leaves the object's id alone and only saveBindingId sets it.
            if (newId) {
                Class<?> t = id.getType();
                id.set(entity, t == int.class || t == Integer.class ? (Object) (int) rowId : (Object) rowId);
            }
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    public void saveAll(List<?> entities) throws DbException {
        db.beginTransaction();
        try {
            for (Object entity : entities) {
                save(entity);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /** The first row, or null when the table has none. */
    public <T> T findFirst(Class<T> entityType) throws DbException {
        return findFirst(Selector.from(entityType));
    }

    /** The first matching row, or null when none matches. */
    public <T> T findFirst(Selector selector) throws DbException {
        List<T> rows = query(selector, "1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    /** All rows, as a modifiable list that is empty when there are none. */
    public <T> List<T> findAll(Class<T> entityType) throws DbException {
        return findAll(Selector.from(entityType));
    }

    public <T> List<T> findAll(Selector selector) throws DbException {
        return query(selector, null);
    }

    public void deleteAll(Class<?> entityType) throws DbException {
        try {
            db.delete(table(entityType), null, null);
        } catch (SQLException e) {
            throw new DbException(e);
        }
    }

    /** Writes the named columns of the row with the object's id. */
    public void update(Object entity, String... columns) throws DbException {
        try {
            Map<String, Field> fields = fields(entity.getClass());
            Field id = fields.get(ID);
            if (id == null) {
                throw new DbException("no id field in " + entity.getClass().getName());
            }
            ContentValues values = new ContentValues();
            for (String column : columns) {
                Field f = fields.get(column);
                if (f == null) {
                    throw new DbException("no column " + column + " in " + entity.getClass().getName());
                }
                put(values, column, f.get(entity));
            }
            db.update(table(entity.getClass()), values, quote(ID) + " = ?",
                    new String[] { String.valueOf(id.get(entity)) });
        } catch (SQLException | IllegalAccessException e) {
            throw new DbException(e);
        }
    }

    @SuppressWarnings("unchecked")
    private <T> List<T> query(Selector selector, String limit) throws DbException {
        Class<?> type = selector.getEntityType();
        List<T> rows = new ArrayList<T>();
        Cursor cursor = null;
        try {
            cursor = db.query(table(type), null, selector.getWhereClause(), selector.getWhereArgs(),
                    null, null, selector.getOrderBy(), limit);
            Map<String, Field> fields = fields(type);
            Constructor<?> constructor = type.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Object row = constructor.newInstance();
                for (Field f : fields.values()) {
                    int i = cursor.getColumnIndex(f.getName());
                    if (i >= 0 && !(cursor.isNull(i) && f.getType().isPrimitive())) {
                        f.set(row, cursor.isNull(i) ? null : read(cursor, i, f.getType()));
                    }
                }
                rows.add((T) row);
            }
        } catch (SQLException | ReflectiveOperationException e) {
            throw new DbException(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }

    /** The quoted table name, after creating the table if this is its first use here. */
    private String table(Class<?> type) throws DbException {
        String name = quote(type.getName().replace('.', '_'));
        if (!createdTables.contains(type)) {
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (");
            String separator = "";
            for (Field f : fields(type).values()) {
                String sqlType = sqlType(f.getType());
                sql.append(separator).append(quote(f.getName())).append(' ').append(sqlType);
                if (f.getName().equals(ID) && sqlType.equals("INTEGER")) {
                    sql.append(" PRIMARY KEY AUTOINCREMENT");
                }
                separator = ", ";
            }
            try {
                db.execSQL(sql.append(')').toString());
            } catch (SQLException e) {
                throw new DbException(e);
            }
            createdTables.add(type);
        }
        return name;
    }

    /** Non-static, non-transient fields of the class and its superclasses, by name. */
    private static Map<String, Field> fields(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<String, Field>();
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                int m = f.getModifiers();
                if (!Modifier.isStatic(m) && !Modifier.isTransient(m) && !f.isSynthetic()
                        && !fields.containsKey(f.getName())) {
                    f.setAccessible(true);
                    fields.put(f.getName(), f);
                }
            }
        }
        return fields;
    }

    private static void put(ContentValues values, String column, Object value) {
        String key = quote(column);
        if (value == null) {
            values.putNull(key);
        } else if (value instanceof Boolean) {
            values.put(key, (Boolean) value ? 1 : 0);
        } else if (value instanceof Double || value instanceof Float) {
            values.put(key, ((Number) value).doubleValue());
        } else if (value instanceof Number) {
            values.put(key, ((Number) value).longValue());
        } else {
            values.put(key, value.toString());
        }
    }

    /**
     * Only strings, numbers and booleans get a column type in this stub. A field of any other type
     * makes table creation throw, unlike xUtils, which maps types such as java.util.Date and
     * byte[] to columns through its converters.
     */
    private static String sqlType(Class<?> t) throws DbException {
        if (t == String.class) {
            return "TEXT";
        } else if (t == double.class || t == Double.class || t == float.class || t == Float.class) {
            return "REAL";
        } else if (t == long.class || t == Long.class || t == int.class || t == Integer.class
                || t == boolean.class || t == Boolean.class) {
            return "INTEGER";
        }
        throw new DbException("unsupported field type " + t.getName());
    }

    private static Object read(Cursor cursor, int i, Class<?> t) {
        if (t == double.class || t == Double.class) {
            return cursor.getDouble(i);
        } else if (t == float.class || t == Float.class) {
            return cursor.getFloat(i);
        } else if (t == long.class || t == Long.class) {
            return cursor.getLong(i);
        } else if (t == int.class || t == Integer.class) {
            return cursor.getInt(i);
        } else if (t == boolean.class || t == Boolean.class) {
            return cursor.getLong(i) != 0;
        }
        return cursor.getString(i);
    }

    private static String quote(String name) {
        return "`" + name + "`";
    }
}
