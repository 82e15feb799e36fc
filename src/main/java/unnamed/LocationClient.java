/*
 * Keeps one LocationListener per callback in listeners so the same callback can later be
 * unregistered. Each platform fix is wrapped in a LocationResult and delivered on the given
 * looper.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Fixes from the platform's LocationManager, delivered to LocationCallbacks: high accuracy (100)
 * asks the GPS provider, any other priority the network provider.
 */
public class LocationClient {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private final LocationManager manager;
    private final Map<LocationCallback, LocationListener> listeners = new HashMap<>();

    public LocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The caller holds the location permission. */
    @SuppressLint("MissingPermission")
    public void requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        LocationListener listener = location -> callback.onLocationResult(new LocationResult(location));
        // Removing first means a second request with the same callback replaces the old
        // registration instead of leaving it running.
        removeLocationUpdates(callback);
        listeners.put(callback, listener);
        // Only priority 100 selects GPS; any other value, e.g. 102, gets the network provider.
        String provider = request.getPriority() == PRIORITY_HIGH_ACCURACY
                ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        // A minimum distance of 0 delivers fixes by time alone, at the request's interval in
        // milliseconds.
        manager.requestLocationUpdates(provider, request.getInterval(), 0f, listener, looper);
    }

    public void removeLocationUpdates(LocationCallback callback) {
        LocationListener listener = listeners.remove(callback);
        if (listener != null) {
            manager.removeUpdates(listener);
        }
    }
}
