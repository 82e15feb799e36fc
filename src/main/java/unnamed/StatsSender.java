/*
 * Records pile up in one string under SAVED_CLICKS in the "smartpush" preferences, and nothing
 * here clears it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/** Keeps notification click records in the push preferences until they are sent. */
public class StatsSender {
    public static final String SAVED_CLICKS = "notification_saved_clicks";
    private final SharedPreferences prefs;

    public StatsSender(Context context) {
        prefs = context.getSharedPreferences("smartpush", Context.MODE_PRIVATE);
    }

    /** Appends the records, each ending in "#$#", to the saved ones. */
    public void send(String records) {
        // Reads the saved string, or an empty one when none is stored, and writes it back with the
        // new records appended.
        prefs.edit().putString(SAVED_CLICKS, prefs.getString(SAVED_CLICKS, "") + records).apply();
    }
}
