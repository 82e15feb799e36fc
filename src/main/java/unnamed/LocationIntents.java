/*
 * Wraps an Intent to read the location broadcast extra; check hasLocation first, since getLocation
 * gives null when the extra is missing.
 */
package unnamed;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

/** Reads the fix that a location broadcast carries under LocationManager.KEY_LOCATION_CHANGED. */
public final class LocationIntents {
    private final Intent intent;

    private LocationIntents(Intent intent) {
        this.intent = intent;
    }

    /**
     * A null intent counts as having no location.
     */
    public static boolean hasLocation(Intent intent) {
        return intent != null && intent.hasExtra(LocationManager.KEY_LOCATION_CHANGED);
    }

    public static LocationIntents of(Intent intent) {
        return new LocationIntents(intent);
    }

    public Location getLocation() {
        return intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
    }
}
