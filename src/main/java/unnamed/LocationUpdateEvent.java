/*
 * Immutable pairing of a fix with a Trace; both references are stored as passed, so any later
 * change to that Trace object shows through getTrace.
 */
package unnamed;

import android.location.Location;

import pl.zenteno.android.speedometer2.models.Trace;

/** A recorded fix together with the trace totals after it. */
public class LocationUpdateEvent {
    private final Location location;
    private final Trace trace;

    public LocationUpdateEvent(Location location, Trace trace) {
        this.location = location;
        this.trace = trace;
    }

    public Location getLocation() {
        return location;
    }

    public Trace getTrace() {
        return trace;
    }
}
