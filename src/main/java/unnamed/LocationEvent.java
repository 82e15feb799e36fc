/*
 * An immutable wrapper that carries one platform Location.
 */
package unnamed;

import android.location.Location;

/** A location fix on its way to the recording service. */
public class LocationEvent {
    private final Location location;

    public LocationEvent(Location location) {
        this.location = location;
    }

    public Location getLocation() {
        return location;
    }
}
