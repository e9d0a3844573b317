/*
 * Stand-in for the Bmob SDK's BmobObject: a row of the table named after the topmost class
 * below it, kept by Bmob in the app's files; every non-static field is a key.
 */
package cn.bmob.v3;

import android.content.Context;

import org.json.JSONObject;

import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobObject {

    private String objectId;
    private String createdAt;

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    /** Stores the object's non-null fields as a new row; the object gets its id and time. */
    public void save(Context context, final SaveListener listener) {
        try {
            JSONObject row = Bmob.insert(context, Bmob.tableOf(getClass()), Bmob.toJson(this));
            objectId = row.getString("objectId");
            createdAt = row.getString("createdAt");
            Bmob.post(() -> listener.onSuccess());
        } catch (final Exception e) {
            Bmob.post(() -> listener.onFailure(-1, e.toString()));
        }
    }

    /** Writes the fields that are set (non-null) onto the stored object with that id. */
    public void update(Context context, String objectId, final UpdateListener listener) {
        try {
            JSONObject values = Bmob.toJson(this);
            values.remove("objectId");
            values.remove("createdAt");
            if (Bmob.update(context, Bmob.tableOf(getClass()), objectId, values)) {
                Bmob.post(() -> listener.onSuccess());
            } else {
                Bmob.post(() -> listener.onFailure(101, "object not found"));
            }
        } catch (final Exception e) {
            Bmob.post(() -> listener.onFailure(-1, e.toString()));
        }
    }
}
