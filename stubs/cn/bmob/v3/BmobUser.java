/*
 * Stand-in for the Bmob SDK's BmobUser: users of every subclass share one table (_User) kept
 * by Bmob in the app's files; the logged-in user's objectId is kept in the shared preferences
 * "bmob" under "currentUserId", so it lasts across starts.
 */
package cn.bmob.v3;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.List;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

/**
 * signUp checks the username, then the mobile number, against the _User rows and inserts under the
 * same lock that Bmob's writes take; login and the password change compare the password as stored
 * in the row; getCurrentUser rebuilds the user from the current row on every call, unlike the Bmob
 * SDK, which returns a locally cached user.
 */
public class BmobUser extends BmobObject {

    private String username;
    private String password;
    private String email;
    private String mobilePhoneNumber;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("bmob", Context.MODE_PRIVATE);
    }

    private static void setCurrent(Context context, String objectId) {
        preferences(context).edit().putString("currentUserId", objectId).commit();
    }

    private static JSONObject currentRow(Context context) throws Exception {
        String objectId = preferences(context).getString("currentUserId", null);
        return Bmob.find(Bmob.rows(context, Bmob.USER_TABLE), "objectId", objectId);
    }

    /** Stores a new user with a free username and mobile number, and makes it the current one. */
    public void signUp(Context context, final SaveListener listener) {
        try {
            synchronized (Bmob.class) {
                List<JSONObject> rows = Bmob.rows(context, Bmob.USER_TABLE);
                if (Bmob.find(rows, "username", username) != null) {
                    Bmob.post(() -> listener.onFailure(202, "username '" + username + "' already taken"));
                    return;
                }
                if (Bmob.find(rows, "mobilePhoneNumber", mobilePhoneNumber) != null) {
                    Bmob.post(() -> listener.onFailure(209, "mobilePhoneNumber already taken"));
                    return;
                }
                JSONObject row = Bmob.insert(context, Bmob.USER_TABLE, Bmob.toJson(this));
                setObjectId(row.getString("objectId"));
                setCreatedAt(row.getString("createdAt"));
            }
            setCurrent(context, getObjectId());
            Bmob.post(() -> listener.onSuccess());
        } catch (final Exception e) {
            Bmob.post(() -> listener.onFailure(-1, e.toString()));
        }
    }

    /** Makes the user with this username and password the current one. */
    public void login(Context context, final SaveListener listener) {
        try {
            for (JSONObject row : Bmob.rows(context, Bmob.USER_TABLE)) {
                if (Bmob.same(username, row.opt("username")) && Bmob.same(password, row.opt("password"))) {
                    setObjectId(row.getString("objectId"));
                    setCurrent(context, getObjectId());
                    Bmob.post(() -> listener.onSuccess());
                    return;
                }
            }
            Bmob.post(() -> listener.onFailure(101, "username or password incorrect"));
        } catch (final Exception e) {
            Bmob.post(() -> listener.onFailure(-1, e.toString()));
        }
    }

    /** The logged-in user as the given class, or null when nobody is logged in. */
    public static <T> T getCurrentUser(Context context, Class<T> type) {
        try {
            JSONObject row = currentRow(context);
            return row == null ? null : Bmob.fromJson(row, type);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void updateCurrentUserPassword(Context context, String oldPassword, String newPassword,
            final UpdateListener listener) {
        try {
            JSONObject row = currentRow(context);
            if (row == null) {
                Bmob.post(() -> listener.onFailure(101, "no user logged in"));
            } else if (!Bmob.same(oldPassword, row.opt("password"))) {
                Bmob.post(() -> listener.onFailure(210, "old password incorrect"));
            } else {
                Bmob.update(context, Bmob.USER_TABLE, row.getString("objectId"),
                        new JSONObject().put("password", newPassword));
                Bmob.post(() -> listener.onSuccess());
            }
        } catch (final Exception e) {
            Bmob.post(() -> listener.onFailure(-1, e.toString()));
        }
    }
}
