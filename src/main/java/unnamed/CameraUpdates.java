/*
 * Bridges the app's LatLngBounds model to Google Maps camera updates by unwrapping the Google
 * bounds it holds.
 */
package unnamed;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;

import pl.obsalix.msb.maps.model.LatLngBounds;

public final class CameraUpdates {
    private CameraUpdates() {
    }

    /** Frames the bounds with the given padding in pixels. */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return CameraUpdateFactory.newLatLngBounds(bounds.getGoogleLatLngBounds(), padding);
    }
}
