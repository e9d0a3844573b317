/*
 * Stand-in for the Bmob SDK's entry class and its cloud store, which cannot be reached: each
 * table is a JSON array of objects in the app's files directory (bmob_<table>.json, users in
 * bmob__User.json), so the data lasts across starts; callbacks come later on the main thread.
 */
package cn.bmob.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class Bmob {

    static final String USER_TABLE = "_User";

    public static void initialize(Context context, String applicationId) {
        // Nothing to connect to: the tables live in the app's own files.
    }

    static void post(Runnable callback) {
        new Handler(Looper.getMainLooper()).post(callback);
    }

    static boolean same(Object a, Object b) {
        return a != null && a.equals(b);
    }

    /** The first row whose key holds the value, or null. */
    static JSONObject find(List<JSONObject> rows, String key, Object value) {
        for (JSONObject row : rows) {
            if (same(value, row.opt(key))) {
                return row;
            }
        }
        return null;
    }

    /** The table of a class: one for all users, else the topmost class below BmobObject. */
    static String tableOf(Class<?> type) {
        if (BmobUser.class.isAssignableFrom(type)) {
            return USER_TABLE;
        }
        while (type.getSuperclass() != null && type.getSuperclass() != BmobObject.class) {
            type = type.getSuperclass();
        }
        return type.getSimpleName();
    }

    private static File file(Context context, String table) {
        return new File(context.getFilesDir(), "bmob_" + table + ".json");
    }

    static synchronized List<JSONObject> rows(Context context, String table) throws Exception {
        File file = file(context, table);
        List<JSONObject> rows = new ArrayList<>();
        if (file.exists()) {
            JSONArray array = new JSONArray(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                rows.add(array.getJSONObject(i));
            }
        }
        return rows;
    }

    private static void store(Context context, String table, List<JSONObject> rows) throws Exception {
        Files.write(file(context, table).toPath(), new JSONArray(rows).toString().getBytes("UTF-8"));
    }

    /** Adds a row with a new objectId and creation time, and returns it. */
    static synchronized JSONObject insert(Context context, String table, JSONObject row) throws Exception {
        List<JSONObject> rows = rows(context, table);
        row.put("objectId", UUID.randomUUID().toString().replace("-", "").substring(0, 10));
        row.put("createdAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        rows.add(row);
        store(context, table, rows);
        return row;
    }

    /** Writes the given keys onto the stored row; false when no row has that objectId. */
    static synchronized boolean update(Context context, String table, String objectId, JSONObject values)
            throws Exception {
        List<JSONObject> rows = rows(context, table);
        JSONObject row = find(rows, "objectId", objectId);
        if (row == null) {
            return false;
        }
        for (Iterator<String> keys = values.keys(); keys.hasNext(); ) {
            String key = keys.next();
            row.put(key, values.get(key));
        }
        store(context, table, rows);
        return true;
    }

    /** The instance fields of a class and its superclasses, by name, the subclass's first. */
    private static Map<String, Field> fields(Class<?> type) {
        Map<String, Field> fields = new LinkedHashMap<>();
        for (; type != null && type != Object.class; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()
                        && !fields.containsKey(field.getName())) {
                    field.setAccessible(true);
                    fields.put(field.getName(), field);
                }
            }
        }
        return fields;
    }

    /** The object's non-null fields as a row. */
    static JSONObject toJson(Object object) throws Exception {
        JSONObject row = new JSONObject();
        for (Map.Entry<String, Field> entry : fields(object.getClass()).entrySet()) {
            Object value = entry.getValue().get(object);
            if (value != null) {
                row.put(entry.getKey(), value);
            }
        }
        return row;
    }

    /** A new instance of the type filled from the row. */
    static <T> T fromJson(JSONObject row, Class<T> type) throws Exception {
        Constructor<T> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        T object = constructor.newInstance();
        for (Map.Entry<String, Field> entry : fields(type).entrySet()) {
            Object value = row.opt(entry.getKey());
            if (value == null || value == JSONObject.NULL) {
                continue;
            }
            Class<?> fieldType = entry.getValue().getType();
            if (value instanceof Number) {
                Number number = (Number) value;
                if (fieldType == double.class || fieldType == Double.class) {
                    value = number.doubleValue();
                } else if (fieldType == long.class || fieldType == Long.class) {
                    value = number.longValue();
                } else if (fieldType == int.class || fieldType == Integer.class) {
                    value = number.intValue();
                }
            }
            entry.getValue().set(object, value);
        }
        return object;
    }
}
