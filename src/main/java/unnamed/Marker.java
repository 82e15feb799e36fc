/*
 * Only MapController.addMarker creates these, since the constructor is package-private;
 * setPosition converts the neutral LatLng to Google's before moving the marker.
 */
package unnamed;

import pl.obsalix.msb.maps.model.LatLng;

/** A marker placed on the map. */
public final class Marker {
    private final com.google.android.gms.maps.model.Marker marker;

    Marker(com.google.android.gms.maps.model.Marker marker) {
        this.marker = marker;
    }

    public void setPosition(LatLng position) {
        marker.setPosition(position.getGoogleLatLng());
    }

    public void setVisible(boolean visible) {
        marker.setVisible(visible);
    }
}
