/*
 * Returns a lasting random UUID stored under instance_id in the smartpush preferences, creating it
 * on the first call.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/** A random id made on first use and kept in the push preferences. */
public final class DeviceInfo {
    private DeviceInfo() {
    }

    /**
     * Synchronized so two first calls in one process cannot create two different ids.
     */
    public static synchronized String getInstanceId(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("smartpush", Context.MODE_PRIVATE);
        String id = prefs.getString("instance_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("instance_id", id).apply();
        }
        return id;
    }
}
