/* Stand-in for Google Maps (needs Google Play services, not here): a plain map that keeps and draws what is added. */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

/** Draws the polylines and visible markers on a plain background, framed by the camera bounds. */
public class MapView extends View {
    private static final int[] BACKGROUNDS = {0xFFE8E4D8, 0xFFE8E4D8, 0xFF3E4A3A, 0xFFC9D8B6, 0xFF56624E};
    private final GoogleMap map = new GoogleMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // This calls back at once, before getMapAsync returns; the SDK calls back later on the
        // main thread.
        callback.onMapReady(map);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(BACKGROUNDS[Math.max(0, Math.min(map.getMapType(), BACKGROUNDS.length - 1))]);
        // Nothing but the background is drawn until moveCamera sets bounds. The bounds are then
        // stretched linearly to the view, so latitude and longitude scale separately, not with the
        // Mercator projection the SDK uses.
        if (map.cameraBounds == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            for (int i = 1; i < line.getPoints().size(); i++) {
                LatLng a = line.getPoints().get(i - 1);
                LatLng b = line.getPoints().get(i);
                canvas.drawLine(x(a), y(a), x(b), y(b), paint);
            }
        }
        for (Marker marker : map.markers) {
            if (marker.isVisible() && marker.getPosition() != null) {
                if (marker.getIcon() != null) {
                    canvas.drawBitmap(marker.getIcon().bitmap, x(marker.getPosition()) - marker.getIcon().bitmap.getWidth() / 2f,
                            y(marker.getPosition()) - marker.getIcon().bitmap.getHeight(), null);
                } else {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setColor(Color.RED);
                    canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), 12, paint);
                }
            }
        }
    }

    private float x(LatLng point) {
        double west = map.cameraBounds.southwest.longitude;
        double span = Math.max(map.cameraBounds.northeast.longitude - west, 1e-9);
        return (float) (map.cameraPadding + (point.longitude - west) / span * (getWidth() - 2 * map.cameraPadding));
    }

    private float y(LatLng point) {
        double north = map.cameraBounds.northeast.latitude;
        double span = Math.max(north - map.cameraBounds.southwest.latitude, 1e-9);
        return (float) (map.cameraPadding + (north - point.latitude) / span * (getHeight() - 2 * map.cameraPadding));
    }
}
