/*
 * Opens TrackActivity on traces written straight through AnalyticsTracker and checks the stats,
 * the speed chart and the map it draws. The map is read back through getMapAsync. saveRoute stores
 * a known three-point route, so each displayed value can be worked out by hand.
 * MobileServices.current decides whether the map-type control is offered, and tearDown puts it
 * back to NONE after any test that changes it.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pl.zenteno.android.speedometer2.TestSupport.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.mikephil.charting.charts.LineChart;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import pl.zenteno.android.speedometer2.activities.TrackActivity;
import pl.zenteno.android.speedometer2.models.Trace;
import unnamed.AnalyticsTracker;
import unnamed.MobileServices;
import unnamed.TracePoint;

@RunWith(RobolectricTestRunner.class)
public class TrackActivityTest {
    @After
    public void tearDown() throws Exception {
        // Restored before reset, so a GMS provider set by one test cannot show the map-type button
        // in the next.
        MobileServices.current = MobileServices.Provider.NONE;
        TestSupport.reset();
    }

    /**
     * Writes a trip of 1500 m over 300000 ms with max speed 10, and three points 750 m apart with
     * speeds 4, 10 and 6.
     */
    private static long saveRoute() {
        Trace trace = new Trace();
        trace.setDate(new LocalDateTime(2026, 5, 4, 8, 15));
        trace.setDistance(1500.0);
        trace.setTimeMillis(300_000);
        trace.setMaxSpeed(10.0);
        long id = AnalyticsTracker.insertTrace(app(), trace);
        double[][] route = {{52.0, 21.0, 4}, {52.005, 21.002, 10}, {52.01, 21.004, 6}};
        for (int i = 0; i < route.length; i++) {
            TracePoint point = new TracePoint();
            point.setTraceId((int) id);
            point.setLatitude(route[i][0]);
            point.setLongitude(route[i][1]);
            point.setSpeed((float) route[i][2]);
            point.setDistance(i * 750);
            AnalyticsTracker.insertTracePoint(app(), point);
        }
        return id;
    }

    private static ActivityController<TrackActivity> open(long id) {
        Intent intent = new Intent(app(), TrackActivity.class).putExtra("pl.zenteno.android.speedometer2.TRACE_ID", id);
        ActivityController<TrackActivity> controller = Robolectric.buildActivity(TrackActivity.class, intent).setup();
        // Drains the looper after setup, so work the activity posted is done before assertions.
        ShadowLooper.idleMainLooper();
        return controller;
    }

    private static GoogleMap map(TrackActivity activity) {
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) activity.getSupportFragmentManager().findFragmentById(R.id.map).getView()).getMapAsync(m -> map[0] = m);
        return map[0];
    }

    private static String text(TrackActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void withoutATripItCloses() {
        // The activity finishes both with no trace id extra and with an id that has no stored
        // trace.
        assertTrue(Robolectric.buildActivity(TrackActivity.class).setup().get().isFinishing());
        assertTrue(open(12345).get().isFinishing());
    }

    @Test
    public void showsStatsChartRouteAndMarkers() {
        TrackActivity activity = open(saveRoute()).get();
        assertFalse(activity.isFinishing());
        assertEquals("04.05.26 08:15", activity.getTitle().toString());
        // 1500 m shows as 1.5 km and 300000 ms as 0:05:00. Max speed 10 shows as 10 × 3.6 = 36
        // km/h, and the average, 1500 / 300 s = 5, as 18 km/h.
        assertEquals("1.5 km", text(activity, R.id.traceDistanceValueTv));
        assertEquals("0:05:00", text(activity, R.id.traceDurationValueTv));
        assertEquals("36 km/h", text(activity, R.id.traceMaxSpeedValueTv));
        assertEquals("18 km/h", text(activity, R.id.traceAvgSpeedValueTv));
        // With the provider at NONE, the map-type button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.btnChangeMapType).getVisibility());

        LineChart chart = activity.findViewById(R.id.lineChart);
        // The chart has one entry per point. Entry 1 holds speed 10 as 36 km/h and is labelled
        // with its 750 m distance as 0.75 km.
        assertEquals(3, chart.getData().getDataSet().getEntries().size());
        assertEquals(36f, chart.getData().getDataSet().getEntries().get(1).getVal(), 0.01f);
        assertEquals("0.75", chart.getData().getXVals().get(1));

        GoogleMap map = map(activity);
        // The polyline follows all three points in order.
        List<LatLng> route = map.getPolylines().get(0).getPoints();
        assertEquals(3, route.size());
        assertEquals(new LatLng(52.005, 21.002), route.get(1));
        List<Marker> markers = map.getMarkers();
        // Markers are start, end and a hidden third one. The camera bounds span the route's lowest
        // and highest latitude and longitude.
        assertEquals(3, markers.size());
        assertEquals(activity.getString(R.string.marker_start), markers.get(0).getTitle());
        assertEquals(new LatLng(52.0, 21.0), markers.get(0).getPosition());
        assertEquals(new LatLng(52.01, 21.004), markers.get(1).getPosition());
        assertFalse(markers.get(2).isVisible());
        assertEquals(new LatLng(52.0, 21.0), map.getCameraBounds().southwest);
        assertEquals(new LatLng(52.01, 21.004), map.getCameraBounds().northeast);

        // Highlighting chart entry 1 shows the third marker at that point's position.
        chart.highlightValue(1, 0);
        assertTrue(markers.get(2).isVisible());
        assertEquals(new LatLng(52.005, 21.002), markers.get(2).getPosition());
    }

    @Test
    public void zeroDurationGivesNoAverage() {
        Trace trace = new Trace();
        trace.setDistance(500.0);
        trace.setMaxSpeed(5.0);
        TrackActivity activity = open(AnalyticsTracker.insertTrace(app(), trace)).get();
        // With zero duration the average is shown as 0 km/h instead of dividing by zero, and a
        // trace with no points draws no polyline.
        assertEquals("0 km/h", text(activity, R.id.traceAvgSpeedValueTv));
        assertEquals(0, map(activity).getPolylines().size());
    }

    @Test
    public void mapTypeDialogWhenMapServicesExist() {
        MobileServices.current = MobileServices.Provider.GMS;
        ActivityController<TrackActivity> controller = open(saveRoute());
        TrackActivity activity = controller.get();
        activity.findViewById(R.id.btnChangeMapType).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Item 1 of the map-type list sets map type 2, and the type is kept when the activity is
        // recreated.
        dialog.getListView().performItemClick(null, 1, 1);
        assertEquals(2, map(activity).getMapType());

        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals(2, map(activity).getMapType());
    }
}
