/*
 * Stand-in for the Bmob SDK's BmobQuery: findObjects takes all conditions together over the rows
 * of the table of the listener's type argument, read from the app's files by Bmob; getObject
 * looks up the id alone.
 */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONObject;

import java.lang.reflect.ParameterizedType;
import java.util.ArrayList;
import java.util.List;

import cn.bmob.v3.listener.FindListener;
import cn.bmob.v3.listener.GetListener;

public class BmobQuery<T> {

    /** key, wanted sign of (stored - value) with 0 for equal, value. */
    private final List<Object[]> conditions = new ArrayList<>();

    public void addWhereEqualTo(String key, Object value) {
        conditions.add(new Object[]{key, 0, value});
    }

    public void addWhereGreaterThan(String key, Object value) {
        conditions.add(new Object[]{key, 1, value});
    }

    public void addWhereLessThan(String key, Object value) {
        conditions.add(new Object[]{key, -1, value});
    }

    private boolean matches(JSONObject row) {
        for (Object[] condition : conditions) {
            Object stored = row.opt((String) condition[0]);
            int sign = (Integer) condition[1];
            Object value = condition[2];
            if (stored instanceof Number && value instanceof Number) {
                double a = ((Number) stored).doubleValue();
                double b = ((Number) value).doubleValue();
                if ((a < b ? -1 : a > b ? 1 : 0) != sign) {
                    return false;
                }
            } else if (sign != 0 || !Bmob.same(stored, value)) {
                return false;
            }
        }
        return true;
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> typeOf(Object listener) {
        return (Class<T>) ((ParameterizedType) listener.getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
    }

    public void findObjects(Context context, final FindListener<T> listener) {
        try {
            Class<T> type = typeOf(listener);
            final List<T> found = new ArrayList<>();
            for (JSONObject row : Bmob.rows(context, Bmob.tableOf(type))) {
                if (matches(row)) {
                    found.add(Bmob.fromJson(row, type));
                }
            }
            Bmob.post(() -> listener.onSuccess(found));
        } catch (final Exception e) {
            Bmob.post(() -> listener.onError(-1, e.toString()));
        }
    }

    /** The object with that id, whatever the conditions say; error 101 when there is none. */
    public void getObject(Context context, String objectId, final GetListener<T> listener) {
        try {
            Class<T> type = typeOf(listener);
            JSONObject row = Bmob.find(Bmob.rows(context, Bmob.tableOf(type)), "objectId", objectId);
            if (row == null) {
                Bmob.post(() -> listener.onFailure(101, "object not found"));
            } else {
                final T result = Bmob.fromJson(row, type);
                Bmob.post(() -> listener.onSuccess(result));
            }
        } catch (final Exception e) {
            Bmob.post(() -> listener.onFailure(-1, e.toString()));
        }
    }
}
