/*
 * Hosts a Google MapView created in onCreateView and hands out the map wrapped in a new
 * MapController on each request. Requests made before the view exists are queued in pending and
 * replayed once it is created; later requests go straight to the MapView.
 */
package pl.obsalix.msb.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.MapView;

import java.util.ArrayList;
import java.util.List;

import unnamed.MapController;
import unnamed.MapReadyCallback;

/** Shows the map; callers get it through getMapAsync once its view exists. */
public class MapFragment extends Fragment {
    private MapView mapView;
    private final List<MapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mapView = new MapView(requireContext());
        for (MapReadyCallback callback : pending) {
            getMapAsync(callback);
        }
        // Cleared after the replay so a queued callback never fires twice.
        pending.clear();
        return mapView;
    }

    public void getMapAsync(MapReadyCallback callback) {
        if (mapView == null) {
            pending.add(callback);
        } else {
            mapView.getMapAsync(map -> callback.onMapReady(new MapController(map)));
        }
    }
}
