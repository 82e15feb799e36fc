/*
 * Wraps a ready GoogleMap: provider-neutral options are turned into Google ones on the way in, and
 * a placed marker comes back wrapped in Marker so callers can move or hide it.
 */
package unnamed;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.UiSettings;

import pl.obsalix.msb.maps.model.MarkerOptions;
import pl.obsalix.msb.maps.model.PolylineOptions;

/** The ready map: what TrackActivity draws and how it frames it. */
public class MapController {
    /**
     * Mirrors Google's constant so callers can pass it to setMapType without touching GoogleMap.
     */
    public static final int MAP_TYPE_NORMAL = GoogleMap.MAP_TYPE_NORMAL;
    private final GoogleMap map;

    public MapController(GoogleMap map) {
        this.map = map;
    }

    public UiSettings getUiSettings() {
        return map.getUiSettings();
    }

    public void setMapType(int type) {
        map.setMapType(type);
    }

    public void addPolyline(PolylineOptions options) {
        map.addPolyline(options.getGmsOptions());
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(map.addMarker(options.getGoogleMarkerOptions()));
    }

    public void setOnMapLoaded(Runnable callback) {
        // The method reference adapts a plain Runnable to Google's map-loaded callback.
        map.setOnMapLoadedCallback(callback::run);
    }

    public void moveCamera(CameraUpdate update) {
        map.moveCamera(update);
    }
}
