/*
 * Every getter and setter opens the same private preferences file through prefs, and each getter
 * supplies its own default for a missing key. Writes use apply, which updates the in-memory values
 * at once and saves to disk in the background, so a read right after a write sees the new value.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** The stored settings, in the app's one preferences file. */
public final class SettingsStorage {
    private static final String PREFS = "pl.zenteno.android.speedometer2";
    private static final String UNIT = "pl.zenteno.android.speedometer2.PREFERENCES_UNIT";
    private static final String ALERT = "pl.zenteno.android.speedometer2.PREFERENCES_SPEED_ALERT";
    private static final String ALERT_LIMIT = "pl.zenteno.android.speedometer2.PREFERENCES_SPEED_ALERT_LIMIT";
    private static final String INTERVAL = "pl.zenteno.android.speedometer2.PREFERENCES_UPDATE_INTERVAL";
    private static final String ORIENTATION = "pl.zenteno.android.speedometer2.PREFERENCES_ORIENTATION";
    private static final String BRIGHTNESS = "pl.zenteno.android.speedometer2.PREFERENCES_BRIGHTNESS";
    /**
     * Package-visible because SpeedCalculator reads and writes the theme keys directly through
     * prefs.
     */
    static final String THEME = "pl.zenteno.android.speedometer2.PREFERENCES_THEME";
    static final String THEME_CHANGED = "pl.zenteno.android.speedometer2.PREFERENCES_THEME_CHANGED";

    private SettingsStorage() {
    }

    /**
     * Package-visible so SpeedCalculator shares this file; MODE_PRIVATE keeps the file to this
     * app.
     */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** Index into the unit arrays; 0 is km/h. */
    public static int getUnit(Context context) {
        // Defaults to 0 when nothing is stored; values are not checked against the unit arrays,
        // and convertSpeed indexes with them directly.
        return prefs(context).getInt(UNIT, 0);
    }

    public static void setUnit(Context context, int unit) {
        prefs(context).edit().putInt(UNIT, unit).apply();
    }

    public static boolean isSpeedAlertEnabled(Context context) {
        // Off until the user enables it.
        return prefs(context).getBoolean(ALERT, false);
    }

    public static void setSpeedAlertEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean(ALERT, enabled).apply();
    }

    /** The speed alert limit in m/s. */
    public static float getSpeedAlertLimit(Context context) {
        // The default limit when none is stored; convertSpeed(16.67, 0) gives about 60.01 km/h.
        return prefs(context).getFloat(ALERT_LIMIT, 16.67f);
    }

    public static void setSpeedAlertLimit(Context context, float metresPerSecond) {
        prefs(context).edit().putFloat(ALERT_LIMIT, metresPerSecond).apply();
    }

    /** The GPS update interval in seconds, which is also the 1-based position of its entry. */
    public static int getUpdateInterval(Context context) {
        // Defaults to 1 second, which is the first entry.
        return prefs(context).getInt(INTERVAL, 1);
    }

    public static void setUpdateInterval(Context context, int interval) {
        prefs(context).edit().putInt(INTERVAL, interval).apply();
    }

    /** A locked ActivityInfo orientation, or -1 (unspecified) when not locked. */
    public static int getOrientation(Context context) {
        return prefs(context).getInt(ORIENTATION, -1);
    }

    public static void setOrientation(Context context, int orientation) {
        prefs(context).edit().putInt(ORIENTATION, orientation).apply();
    }

    /** Window brightness 0..1, or -1 to follow the system. */
    public static float getBrightness(Context context) {
        // The default -1 matches WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, the value
        // that leaves brightness to the system.
        return prefs(context).getFloat(BRIGHTNESS, -1f);
    }

    public static void setBrightness(Context context, float brightness) {
        prefs(context).edit().putFloat(BRIGHTNESS, brightness).apply();
    }
}
