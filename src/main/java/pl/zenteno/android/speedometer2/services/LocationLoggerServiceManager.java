/*
 * Listens for the boot-completed broadcast and restarts BackgroundLocationService when the updates
 * flag that service writes to shared preferences is true. A missing flag counts as false. Any
 * other broadcast is only logged as an error.
 */
package pl.zenteno.android.speedometer2.services;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import unnamed.LogUtils;

public class LocationLoggerServiceManager extends BroadcastReceiver {
    public static final String TAG = LogUtils.makeLogTag(LocationLoggerServiceManager.class);
    /**
     * Loaded only when the boot broadcast arrives, and stays null otherwise.
     */
    public SharedPreferences preferences;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        if (Intent.ACTION_BOOT_COMPLETED.equals(action)) {
            preferences = context.getSharedPreferences(
                    "pl.zenteno.android.speedometer2",
                    Context.MODE_PRIVATE);
            boolean on;
            if (preferences.contains("pl.zenteno.android.speedometer2.KEY_UPDATES_ON")) {
                on = preferences.getBoolean("pl.zenteno.android.speedometer2.KEY_UPDATES_ON", false);
            } else {
                on = false;
            }
            if (on) {
                // Starts the service through an explicit component built from this package, so no
                // intent filter is needed.
                ComponentName comp = new ComponentName(context.getPackageName(),
                        BackgroundLocationService.class.getName());
                ComponentName service = context.startService(new Intent().setComponent(comp));
                // startService returns null when the service cannot be found. This case is only
                // logged and never retried.
                if (null == service) {
                    LogUtils.logError(TAG, "Could not start service " + comp.toString());
                }
            }
        } else {
            LogUtils.logError(TAG, "Received unexpected intent " + intent.toString());
        }
    }
}
