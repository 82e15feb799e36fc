/*
 * Wraps exactly one fix; getLastLocation returns the Location passed to the constructor, or null
 * if null was passed.
 */
package unnamed;

import android.location.Location;

/** One delivery of fixes; here each delivery carries one fix. */
public class LocationResult {
    private final Location location;

    public LocationResult(Location location) {
        this.location = location;
    }

    public Location getLastLocation() {
        return location;
    }
}
