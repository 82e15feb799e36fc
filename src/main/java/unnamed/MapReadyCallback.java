/*
 * Receives the MapController once the map is ready for drawing.
 */
package unnamed;

public interface MapReadyCallback {
    void onMapReady(MapController mapController);
}
