/*
 * Speeds stay in m/s throughout: they are multiplied by FACTORS[unit] for display and divided back
 * by toBase for input, so the two are inverses for the same index. The theme helpers share the
 * theme index stored in SettingsStorage's file.
 */
package unnamed;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Locale;

import pl.zenteno.android.speedometer2.R;

/**
 * Unit arithmetic and small screen helpers. Speeds are kept in m/s; a unit index picks km/h,
 * mph or m/s as in the unit arrays.
 */
public final class SpeedCalculator {
    /**
     * Index 0 turns m/s into km/h, 1 into mph, and 2 leaves m/s; any other index throws
     * ArrayIndexOutOfBoundsException. For example, 10 m/s at index 1 is 22.369 mph.
     */
    private static final double[] FACTORS = {3.6, 2.2369362920544, 1.0};
    private static final int[] THEMES = {R.style.AppTheme, R.style.AppTheme_Light};

    private SpeedCalculator() {
    }

    /** m/s to the unit. */
    public static double convertSpeed(double metresPerSecond, int unit) {
        return metresPerSecond * FACTORS[unit];
    }

    /** The unit back to m/s. */
    public static double toBase(double value, int unit) {
        return value / FACTORS[unit];
    }

    /** Rounds half up to the given number of decimals. */
    public static double round(double value, int decimals) {
        // BigDecimal.valueOf goes through the double's shortest decimal string, so 2.675 to two
        // decimals gives 2.68, not the 2.67 that the exact binary value would round to.
        return BigDecimal.valueOf(value).setScale(decimals, RoundingMode.HALF_UP).doubleValue();
    }

    /** True for a plain decimal number (dot separator) with at most the given integer and fraction digits. */
    public static boolean isValid(int integerDigits, int fractionDigits, String text) {
        // The whole string must match: with 3 and 2, "120.5" and "120." pass, while "1234", ".5"
        // and "1,5" fail.
        return text.matches("\\d{1," + integerDigits + "}([.]\\d{0," + fractionDigits + "})?");
    }

    public static String formatDuration(Context context, long seconds) {
        // Hours do not wrap: 3725 s gives "1:02:05" and 90000 s gives "25:00:00".
        return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }

    public static int dpToPx(Context context, int dp) {
        // Rounded to the nearest pixel: 16 dp at density 2.0 gives 32 px.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static Bitmap getScaledBitmap(Context context, int resId, int width, int height) {
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resId);
        return Bitmap.createScaledBitmap(bitmap, width, height, false);
    }

    /** Adds FLAG_IMMUTABLE where the platform requires a mutability flag (API 23+). */
    public static int immutableFlag(int flags) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? flags | PendingIntent.FLAG_IMMUTABLE : flags;
    }

    /** The style of the chosen theme. */
    public static int getThemeRes(Context context) {
        int theme = SettingsStorage.prefs(context).getInt(SettingsStorage.THEME, 0);
        // A stored index outside THEMES falls back to the first theme.
        return THEMES[theme >= 0 && theme < THEMES.length ? theme : 0];
    }

    /** Sets the chosen theme; a window already made under another theme takes its background. */
    public static void applySettings(Activity activity) {
        activity.setTheme(getThemeRes(activity));
        // The attribute is read after setTheme, so it comes from the newly set theme; recycle then
        // returns the TypedArray.
        TypedArray background = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
        activity.getWindow().setBackgroundDrawable(background.getDrawable(0));
        background.recycle();
    }

    /** Stores the chosen theme and restarts the activity with it. */
    public static void changeTheme(Activity activity, int theme) {
        SettingsStorage.prefs(activity).edit().putInt(SettingsStorage.THEME, theme)
                .putBoolean(SettingsStorage.THEME_CHANGED, true).apply();
        activity.recreate();
    }
}
