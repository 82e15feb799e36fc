/*
 * Shows one saved trace, looked up by the id in the launching intent: summary stats, a
 * speed-over-distance chart and, once the map is ready, the route with start, end and a hidden
 * moving marker. onCreate loads the trace and its points, resolves the theme color, fills the
 * stats and chart, then asks the map fragment for the map asynchronously. Selecting a chart value
 * moves the moving marker, so the chart and the map share that marker; it stays null until
 * onMapReady has run with a non-empty point list. The map type is kept in a field, saved across
 * recreation and changed through a single-choice dialog.
 */
package pl.zenteno.android.speedometer2.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;

import java.util.ArrayList;

import pl.obsalix.msb.maps.MapFragment;
import pl.obsalix.msb.maps.model.LatLng;
import pl.obsalix.msb.maps.model.LatLngBounds;
import pl.obsalix.msb.maps.model.MarkerOptions;
import pl.obsalix.msb.maps.model.PolylineOptions;
import pl.zenteno.android.speedometer2.R;
import pl.zenteno.android.speedometer2.helpers.ChartMarkerView;
import pl.zenteno.android.speedometer2.models.Trace;
import pl.zenteno.android.speedometer2.views.CustomTextView;

import unnamed.AnalyticsTracker;
import unnamed.CameraUpdates;
import unnamed.LogUtils;
import unnamed.MapController;
import unnamed.MapReadyCallback;
import unnamed.Marker;
import unnamed.MarkerIcon;
import unnamed.MarkerIconFactory;
import unnamed.MobileServices;
import unnamed.ScreenTracker;
import unnamed.SettingsStorage;
import unnamed.SpeedCalculator;
import unnamed.TracePoint;

public class TrackActivity extends AppCompatActivity implements MapReadyCallback, View.OnClickListener
{
    public static final String LOG_TAG = LogUtils.makeLogTag(TrackActivity.class);

    /**
     * Set by loadTraceFromIntent before any other setup runs; onCreate finishes the activity when
     * it is not found.
     */
    public Trace trace;
    public Marker movingMarker;
    /**
     * Loaded together with the trace and read by both the chart and the map, in the same order, so
     * chart index i and route point i are the same point.
     */
    public ArrayList<TracePoint> points;
    public MapController mapController;

    /**
     * One of the map controller's map type constants; the dialog maps item which to type which +
     * 1.
     */
    public int mapType;
    /**
     * Index into the units_short array, read in updateStats and reused by setupChart for the chart
     * values.
     */
    public int speedUnit;
    public int accentColor;
    public int circleColor;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        ScreenTracker.onActivityCreated(hashCode());

        setTheme(SpeedCalculator.getThemeRes(this));
        setContentView(R.layout.activity_stats);

        // Finishing here skips every later step, all of which read trace or points.
        if (!loadTraceFromIntent(getIntent()))
        {
            finish();
            return;
        }

        restoreMapType(savedInstanceState);

        Resources.Theme theme = getTheme();
        TypedValue accentColor = new TypedValue();
        theme.resolveAttribute(R.attr.c_accent, accentColor, true);
        // Must be resolved before updateStats, because updateStats builds the chart, and the chart
        // and polyline colors come from this field.
        this.accentColor = accentColor.data;

        TypedValue circleColor = new TypedValue();
        theme.resolveAttribute(R.attr.c_accent, circleColor, true);
        this.circleColor = circleColor.data;

        setupToolbar();

        // Builds the stats and the chart before the map exists, which is why the chart listener
        // has to check movingMarker for null.
        updateStats();

        MapFragment mapFragment = (MapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        ScreenTracker.trackPageView(getApplicationContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Same key that restoreMapType reads back.
        outState.putInt("pl.zenteno.android.speedometer2.MAP_TYPE", mapType);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause()
    {
        super.onPause();
        ScreenTracker.onActivityPaused(hashCode());
        ScreenTracker.endPageView(getApplicationContext());
    }

    @Override
    public void onResume()
    {
        super.onResume();
        ScreenTracker.onActivityResumed(hashCode());
        ScreenTracker.trackScreen(this, "szczegoly");

    }

    /**
     * The saved type is restored only when there is saved state and mobile services are available;
     * otherwise it falls back to the normal map type.
     */
    public final void restoreMapType(Bundle savedInstanceState)
    {
        if (savedInstanceState != null
                && MobileServices.current.isAvailable())
        {
            mapType = savedInstanceState.getInt("pl.zenteno.android.speedometer2.MAP_TYPE", MapController.MAP_TYPE_NORMAL);
        } else mapType = MapController.MAP_TYPE_NORMAL;
    }

    /**
     * Returns false for a null intent, a missing id (the -1 default) or an id with no stored
     * trace. Points are fetched only after the trace lookup succeeds.
     */
    public final boolean loadTraceFromIntent(Intent intent)
    {
        if (intent != null)
        {
            long traceId = intent.getLongExtra("pl.zenteno.android.speedometer2.TRACE_ID", -1);
            if (traceId == -1)
            {
                return false;
            }
            trace = AnalyticsTracker.getTrace(getApplicationContext(), traceId);
            if (trace == null)
            {
                return false;
            }
            points = AnalyticsTracker.getTracePoints(getApplicationContext(), traceId);
            return true;
        }
        return false;
    }


    @Override
    public void onMapReady(MapController mapController)
    {
        this.mapController = mapController;
        this.mapController.getUiSettings().setCompassEnabled(false);
        this.mapController.getUiSettings().setZoomGesturesEnabled(true);
        this.mapController.getUiSettings().setRotateGesturesEnabled(false);
        // Applies the type chosen before the map arrived, including one picked in the dialog while
        // mapController was still null.
        this.mapController.setMapType(mapType);

        // With no points nothing is drawn: no route, no markers, no camera move, and movingMarker
        // stays null.
        if (!points.isEmpty())
        {
            PolylineOptions polylineOptions = new PolylineOptions();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            for (TracePoint tracePoint : points)
            {
                LatLng latLng = new LatLng(tracePoint.getLatitude(), tracePoint.getLongitude());
                polylineOptions.addPoint(latLng);
                builder.include(latLng);
            }

            polylineOptions.setColor(accentColor);
            polylineOptions.setWidth(SpeedCalculator.dpToPx(getApplicationContext(), 8));

            this.mapController.addPolyline(polylineOptions);
            // add start and end marker
            int height = SpeedCalculator.dpToPx(getApplicationContext(), 30);
            int width = SpeedCalculator.dpToPx(getApplicationContext(), 30);
            MarkerIcon startIcon = MarkerIconFactory.fromBitmap(
                    SpeedCalculator.getScaledBitmap(getApplicationContext(), R.drawable.ic_pin_marker_start, width, height));
            MarkerIcon endIcon = MarkerIconFactory.fromBitmap(
                    SpeedCalculator.getScaledBitmap(getApplicationContext(), R.drawable.ic_pin_marker_end, width, height));
            MarkerIcon movingIcon = MarkerIconFactory.fromBitmap(
                    SpeedCalculator.getScaledBitmap(getApplicationContext(), R.drawable.ic_pin_marker_moving, width, height));

            // Start and end are the first and last route points; with a single point both markers
            // sit on the same spot.
            LatLng startPoint = polylineOptions.getPoints().get(0);
            LatLng endPoint = polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1);


            this.mapController.addMarker(new MarkerOptions()
                    .position(startPoint)
                    .title(getString(R.string.marker_start))
                    .icon(startIcon));

            this.mapController.addMarker(new MarkerOptions()
                    .position(endPoint)
                    .title(getString(R.string.marker_end))
                    .icon(endIcon));

            // hidden marker, shown at the point selected on the chart
            movingMarker = this.mapController.addMarker(new MarkerOptions()
                    .position(startPoint)
                    .icon(movingIcon)
                    .visible(false));

            // The camera move is deferred to the map-loaded callback, and the lambda keeps the
            // bounds builder filled above until then.
            this.mapController.setOnMapLoaded(() -> moveCameraToBounds(builder));
        }
    }


    /**
     * Fits every route point into view, with a 15 dp padding.
     */
    private void moveCameraToBounds(LatLngBounds.Builder builder)
    {
        this.mapController.moveCamera(CameraUpdates.newLatLngBounds(builder.build(),
                SpeedCalculator.dpToPx(getApplicationContext(), 15)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public final void setupToolbar()
    {
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            try
            {
                // A null trace date throws NullPointerException here, which leaves the title
                // empty.
                setTitle(trace.getDate().toString("dd.MM.yy HH:mm"));
            } catch (NullPointerException e)
            {
                setTitle("");
            }
        }
    }

    public final void updateStats()
    {

        // The map type button is wired up only when mobile services are available; otherwise it is
        // removed from the layout.
        if (MobileServices.current.isAvailable())
        {
            findViewById(R.id.btnChangeMapType).setOnClickListener(this);
        } else
            findViewById(R.id.btnChangeMapType).setVisibility(View.GONE);

        speedUnit = SettingsStorage.getUnit(getApplicationContext());

        CustomTextView distanceView = findViewById(R.id.traceDistanceValueTv);
        CustomTextView durationView = findViewById(R.id.traceDurationValueTv);
        CustomTextView maxSpeedView = findViewById(R.id.traceMaxSpeedValueTv);
        CustomTextView avgSpeedView = findViewById(R.id.traceAvgSpeedValueTv);

        // speedUnit must be a valid index into units_short.
        String unitShort = getResources().getStringArray(R.array.units_short)[speedUnit];
        // Divides the trace distance by 1000 for the km suffix, rounded to one decimal; for
        // example 12345 gives 12.345, rounded with one place.
        String distance = SpeedCalculator.round(trace.getDistance() / 1000, 1) + " km";
        String duration = SpeedCalculator.formatDuration(getApplicationContext(), trace.getDurationSeconds());
        String maxSpeed = getString(R.string.speed,
                Math.round(SpeedCalculator.convertSpeed(trace.getMaxSpeed(), speedUnit)), unitShort);

        distanceView.setText(distance);
        durationView.setText(duration);
        maxSpeedView.setText(maxSpeed);
        LogUtils.logDebug(LOG_TAG, trace.toString());

        LogUtils.logDebug(LOG_TAG, trace.getDurationSeconds() + "");
        // Stays 0 when the duration is zero, so a trace with no recorded time shows an average of
        // 0 instead of dividing by zero.
        double traceSpeed = 0;
        if (trace.getDurationSeconds() != 0)
        {
            LogUtils.logDebug(LOG_TAG, "trace time = " + trace.getDurationSeconds());
            // Distance over whole seconds, capped at the stored max speed; for example 1000 over
            // 200 s is 5, and with a max speed of 4 the shown value becomes 4.
            traceSpeed = trace.getDistance() / trace.getDurationSeconds();

            if (traceSpeed > trace.getMaxSpeed())
                traceSpeed = trace.getMaxSpeed();
        }

        avgSpeedView.setText(getString(R.string.speed,
                Math.round(SpeedCalculator.convertSpeed(traceSpeed, speedUnit)), unitShort));

        // The chart is built here because it needs speedUnit and the points loaded earlier.
        setupChart();

    }

    public final void setupChart()
    {
        LineChart lineChart = findViewById(R.id.lineChart);
        lineChart.setDrawGridBackground(true);
        lineChart.setGridBackgroundColor(ContextCompat.getColor(getApplicationContext(), R.color.light_gray));
        lineChart.setDescription("km");
        ChartMarkerView markerView = new ChartMarkerView(this, R.layout.chart_marker);
        lineChart.setMarkerView(markerView);
        lineChart.setDragEnabled(true);
        lineChart.setScaleEnabled(false);

        lineChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener()
        {
            @Override
            public void onValueSelected(Entry entry, int dataSetIndex, Highlight highlight)
            {
                // Each entry carries its TracePoint as data (see the Entry constructor below), so
                // the cast gets back the point behind the selected value.
                TracePoint point = (TracePoint) entry.getData();
                // Null before the map is ready or when there are no points; a selection then only
                // shows the chart marker.
                if (movingMarker != null)
                {
                    movingMarker.setPosition(new LatLng(point.getLatitude(), point.getLongitude()));
                    movingMarker.setVisible(true);
                }
            }

            @Override
            public void onNothingSelected()
            {

            }
        });


        lineChart.setPinchZoom(false);

        ArrayList<Entry> entries = new ArrayList<>();
        ArrayList<String> labels = new ArrayList<>();
        int index = 0;
        for (TracePoint tp : points)
        {
            float val = (float) SpeedCalculator.convertSpeed(tp.getSpeed(), speedUnit);
            // The x index is the point's position in the list, matched one-to-one with the labels
            // list.
            entries.add(new Entry(val, index, tp));
            // Each x label is the point's distance divided by 1000, with two decimals; for example
            // 1530 becomes 1.53.
            labels.add(String.valueOf(SpeedCalculator.round(tp.getDistance() / 1000.0, 2)));
            index++;
        }

        LineDataSet dataset = new LineDataSet(entries, "DataSet 1");

        dataset.setColor(accentColor);
        dataset.setLineWidth(3f);
        dataset.setDrawValues(false);
        dataset.setValueTextSize(9f);
        dataset.setDrawFilled(true);
        dataset.setDrawCircles(false);
        dataset.setMode(LineDataSet.Mode.CUBIC_BEZIER);
        dataset.setCircleColor(circleColor);
        dataset.setFillColor(accentColor);

        LineData data = new LineData(labels, dataset);


        XAxis xAxis = lineChart.getXAxis();
        xAxis.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(true);

        YAxis yAxisLeft = lineChart.getAxisLeft();
        yAxisLeft.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.black));
        yAxisLeft.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        yAxisLeft.setDrawGridLines(true);


        YAxis yAxisRight = lineChart.getAxisRight();
        yAxisRight.setEnabled(false);

        lineChart.setData(data);
        lineChart.getLegend().setEnabled(false);
        // Animates both axes over 3000 ms each.
        lineChart.animateXY(3000, 3000);
        lineChart.invalidate();
    }

    @Override
    public void onClick(View v)
    {
        if (v.getId() == R.id.btnChangeMapType)
        {
            showMapTypeDialog();
        }
    }

    private void onMapTypeSelected(DialogInterface dialogInterface, int which)
    {
        // Dialog items are 0-based and map types start at 1, so item which means type which + 1. The order
        // of the map_types array must follow the map type values.
        mapType = which + 1;
        if (mapController != null)
            mapController.setMapType(mapType);

        dialogInterface.cancel();
    }

    /**
     * The checked item is mapType - 1, the inverse of the which + 1 mapping in onMapTypeSelected.
     */
    public final void showMapTypeDialog()
    {
        AlertDialog.Builder alert = new AlertDialog.Builder(this, R.style.AppDialog);
        alert.setTitle(R.string.map_type);
        alert.setSingleChoiceItems(R.array.map_types, mapType - 1, this::onMapTypeSelected);

        alert.create().show();
    }
}
