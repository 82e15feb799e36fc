/*
 * Subclasses override onLocationResult; the default does nothing.
 */
package unnamed;

/** Receives the fixes that LocationClient delivers. */
public abstract class LocationCallback {
    public void onLocationResult(LocationResult result) {
    }
}
