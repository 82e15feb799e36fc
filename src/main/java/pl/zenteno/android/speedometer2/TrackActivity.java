/*
 * Shows one recorded trace: summary figures, a speed-over-distance chart and the route on a map.
 * onCreate reads the trace id from the launching intent, loads the trace and its points, and
 * finishes at once if no trace is found. It then restores the map type, reads the accent colour,
 * fills the toolbar and the stats (which also builds the chart) and requests the map
 * asynchronously. onMapReady draws the route with start, end and a hidden current-position marker,
 * and selecting a chart value moves that marker to the chosen point. The map type lives in
 * mapType, is changed through a dialog and is saved across recreation.
 */
package pl.zenteno.android.speedometer2;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;

import pl.zenteno.android.speedometer2.helpers.ChartMarkerView;
import pl.zenteno.android.speedometer2.models.Trace;
import pl.zenteno.android.speedometer2.views.CustomTextView;

import unnamed.AppLog;
import unnamed.DataResetter;
import unnamed.SettingsPrefs;
import unnamed.SpeedConverter;
import unnamed.TracePoint;
import unnamed.fs;
import unnamed.gj;
import unnamed.hg;

public class TrackActivity extends AppCompatActivity implements View.OnClickListener, OnMapReadyCallback {

    private static final String logTag = AppLog.tagFor(TrackActivity.class);

    /**
     * Loaded by loadTrace before any view is filled; updateStats and setupToolbar read it without
     * a null check, so onCreate must stop when loading fails.
     */
    private Trace trace;

    /**
     * Route points in stored order; index i here is also the chart entry index i and the x label i
     * built in setupChart.
     */
    private ArrayList<TracePoint> points;

    /**
     * Read from settings in updateStats before setupChart runs, so chart values use the same unit
     * as the stat labels.
     */
    private int unitIndex;

    private long traceId;

    private GoogleMap map;

    /**
     * Holds a GoogleMap map-type constant; it is written by restoreState and the dialog, and read
     * when the map becomes ready.
     */
    private int mapType;

    private int themeColor;

    private int chartColor;

    private LineChart chart;

    /**
     * Stays null until onMapReady has drawn a non-empty route, so chart selections made earlier
     * move no marker.
     */
    private Marker currentMarker;

    @Override
    public void onCreate(Bundle savedState){
        super.onCreate(savedState);
        setTheme(SpeedConverter.themeRes(this));
        setContentView(R.layout.activity_trace);

        // Everything after this uses trace and points, so a missing id or unknown trace closes the
        // screen before any view work.
        if(!loadTrace(getIntent())){
            finish();
            return;
        }

        // Must run before getMapAsync so that onMapReady applies the saved map type.
        restoreState(savedState);

        Resources.Theme theme = getTheme();
        TypedValue typedValue = new TypedValue();
        // The resolved colour is used for the chart line and the route polyline.
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        themeColor = typedValue.data;
        typedValue = new TypedValue();
        theme.resolveAttribute(R.attr.colorAccent, typedValue, true);
        chartColor = typedValue.data;

        setupToolbar();
        // Also registers the map-type button click and builds the chart, so it needs unitIndex,
        // trace and points ready.
        updateStats();

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map_fragment);
        // onMapReady is called later, once the map exists; it relies on points loaded above.
        mapFragment.getMapAsync(this);

        SpeedConverter.themeRes(getApplicationContext());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem){
        switch(menuItem.getItemId()){
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        // Only the map type is saved; the trace itself is reloaded from the intent on recreation.
        outState.putInt("pl.zenteno.android.speedometer2.MAP_TYPE", mapType);
        super.onSaveInstanceState(outState);
    }


    private void updateStats(){

        findViewById(R.id.selectMapType).setOnClickListener(this);
        unitIndex = SettingsPrefs.unitIndex(getApplicationContext());

        CustomTextView distance = (CustomTextView) findViewById(R.id.distance);
        CustomTextView elapsedTime = (CustomTextView) findViewById(R.id.elapsed_time);
        CustomTextView maxSpeed = (CustomTextView) findViewById(R.id.max_speed);
        CustomTextView speed = (CustomTextView) findViewById(R.id.speed);


        String unit = getResources().getStringArray(R.array.speed_units)[unitIndex];

        // Distance is always shown in km with one decimal, whatever speed unit is chosen; 12345
        // becomes 12.345 before rounding.
        double dist = trace.getDistance() / 1000.0;
        distance.setText(String.valueOf(SpeedConverter.round(dist, 1) + " km"));

        elapsedTime.setText(SpeedConverter.formatTime(getApplicationContext(), trace.getDuration()));

        // The maximum speed is converted to the chosen unit and rounded to a whole number before
        // formatting with the unit label.
        maxSpeed.setText(getString(R.string.speed_value_speedometer,
                Math.round(SpeedConverter.convert(
                        trace.getMaxSpeed(),
                        unitIndex)),
                unit));

        AppLog.log(logTag, trace.toString());
        AppLog.log(logTag, "" + trace.getDuration());
        double speedValue = 0;
        // A zero duration would divide by zero, so the average speed stays 0 for such traces.
        if(trace.getDuration() != 0){
            AppLog.log(logTag, "trace time = " + trace.getDuration());
            // average speed, never above the recorded maximum
            speedValue = trace.getDistance() / trace.getDuration();
            if(speedValue > trace.getMaxSpeed()){
                speedValue = trace.getMaxSpeed();
            }
        }

        speed.setText(
                getString(
                        R.string.speed_value_speedometer,
                        Math.round(SpeedConverter.convert(
                                speedValue,
                                unitIndex)
                        ),
                        unit)
        );


        setupChart();


    }

    private void setupChart(){

        chart = (LineChart) findViewById(R.id.chart);

        chart.setDrawGridBackground(true);
        final int gridColor = ContextCompat.getColor(getApplicationContext(), R.color.tile_details_layout);
        chart.setGridBackgroundColor(gridColor);

        // The chart description reads km because the x labels are distances in kilometres.
        chart.setDescription("km");


        ChartMarkerView markerView = new ChartMarkerView(this, R.layout.custom_marker_view);
        chart.setMarkerView(markerView);

        chart.setDragEnabled(true);
        // Dragging is allowed but scaling and pinch zoom are off, so the user pans along the track
        // at a fixed scale.
        chart.setScaleEnabled(false);

        chart.setOnChartValueSelectedListener(new hg() {
            @Override
            public void a(Entry entry, int i, gj highlight) {
                // The entry's attached object is the TracePoint stored in the loop below; its
                // coordinates place the map marker.
                TracePoint point = (TracePoint) entry.g();
                if(currentMarker != null){
                    currentMarker.setPosition(new LatLng(point.getLatitude(), point.getLongitude()));
                    currentMarker.setVisible(true);
                }
            }

            @Override
            public void a() {

            }
        });

        chart.setPinchZoom(false);

        ArrayList<Entry> yValues = new ArrayList<>();
        ArrayList<String> xvalues = new ArrayList<>();

        int j = 0;
        // Each point yields one entry, with y the speed in the chosen unit and x the running index
        // j, plus an x label with the distance in km to two decimals, e.g. 1530 gives 1.53.
        for (TracePoint point : points){
            float y = (float) SpeedConverter.convert(point.getSpeed(), this.unitIndex);

            // The point itself is attached to the entry so the selection listener can find its
            // location.
            yValues.add(new Entry(y, j, point));
            xvalues.add(String.valueOf(SpeedConverter.round(point.getDistance() / 1000.0, 2)));
            j++;
        }




        LineDataSet set = new LineDataSet(yValues, "DataSet 1");
        set.c(themeColor);
        set.b(3f);
        set.b(false);
        set.a(9f);
        set.c(true);
        set.a(false);
        set.a(LineDataSet.Mode.CUBIC_BEZIER);
        set.k(chartColor);
        set.a(themeColor);

        fs labeledLineData =  new fs(xvalues, set);

        XAxis xAxis = chart.getXAxis();
        xAxis.a(ContextCompat.getColor(getApplicationContext(), R.color.textColor));
        xAxis.a(XAxis.XAxisPosition.BOTTOM);
        xAxis.a(true);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.a(ContextCompat.getColor(getApplicationContext(), R.color.textColor));
        leftAxis.a(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.a(true);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.b(false);

        chart.setData(labeledLineData);

        chart.getLegend().b(false);

        chart.a(3000, 3000);


        // Forces a redraw now that the data and axes are set.
        chart.invalidate();

    }

    private void restoreState(Bundle savedInstanceState){
        // Falls back to the normal map type on first launch or when the key is missing.
        if(savedInstanceState != null){
            mapType = savedInstanceState.getInt("pl.zenteno.android.speedometer2.MAP_TYPE", GoogleMap.MAP_TYPE_NORMAL);
        }
        else mapType = GoogleMap.MAP_TYPE_NORMAL;
    }


    private void setupToolbar(){
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // The title is set only when an action bar exists.
        if(actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            try {
                // The trace date formatted as day.month.year hour:minute becomes the title; a
                // missing date throws NullPointerException and leaves an empty title.
                setTitle(trace.getDate().toString("dd.MM.yy HH:mm"));
            }
            catch (NullPointerException e){
                setTitle("");
            }
        }
    }

    private boolean loadTrace(Intent intent){
        boolean result = false;
        if(intent != null) {
            // -1 marks a missing extra, so no lookup is done without an id.
            traceId = intent.getLongExtra("pl.zenteno.android.speedometer2.TRACE_ID", -1);
            if(traceId != -1){
                trace = DataResetter.findTrace(getApplicationContext(), traceId);
                // Points are loaded only for a trace that exists, and only then does the method
                // report success.
                if(trace != null) {
                    points = DataResetter.findPoints(getApplicationContext(), traceId);
                    result = true;
                }
            }
        }
        return result;
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {

        map = googleMap;
        map.getUiSettings().setMapToolbarEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        map.getUiSettings().setCompassEnabled(false);
        map.setMapType(mapType);

        // LatLngBounds.Builder.build needs at least one point, so an empty trace draws nothing and
        // keeps currentMarker null.
        if(points.size() > 0){
            PolylineOptions polylineOptions = new PolylineOptions();
            LatLngBounds.Builder builder = new LatLngBounds.Builder();

            // Each point goes into both the polyline and the bounds, so the camera fit covers the
            // whole route.
            for (TracePoint point : points){
                LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
                polylineOptions.add(latLng);
                builder.include(latLng);
            }

            polylineOptions.color(chartColor);
            polylineOptions.width(SpeedConverter.dp(getApplicationContext(), 8));

            final LatLngBounds bounds = builder.build();

            map.addPolyline(polylineOptions);

            //start marker icon
            int w = SpeedConverter.dp(getApplicationContext(), 30);
            int h = SpeedConverter.dp(getApplicationContext(), 30);
            BitmapDescriptor startBitmapDescriptor = BitmapDescriptorFactory
                    .fromBitmap(SpeedConverter.markerIcon(getApplicationContext(), R.drawable.marker_start, w, h));

            //end icon
            BitmapDescriptor endBitmapDescriptor = BitmapDescriptorFactory
                    .fromBitmap(SpeedConverter.markerIcon(getApplicationContext(), R.drawable.marker_end, w, h));

            //current icon
            BitmapDescriptor currentBitmapDescriptor = BitmapDescriptorFactory
                    .fromBitmap(SpeedConverter.markerIcon(getApplicationContext(), R.drawable.location_current, w, h));

            // With a single point, the start and end markers sit at the same place.
            LatLng firstPoint = polylineOptions.getPoints().get(0);
            LatLng lastPoint = polylineOptions.getPoints().get(polylineOptions.getPoints().size() - 1);

            map.addMarker(new MarkerOptions()
                        .position(firstPoint)
                        .title(getString(R.string.marker_start_title))
                        .icon(startBitmapDescriptor));

            map.addMarker(new MarkerOptions()
                        .position(lastPoint)
                        .title(getString(R.string.marker_end_title))
                        .icon(endBitmapDescriptor));

            // The current-position marker starts hidden at the first point; the chart selection
            // listener moves and shows it.
            currentMarker = map.addMarker(new MarkerOptions()
                    .position(firstPoint)
                    .icon(currentBitmapDescriptor)
                    .visible(false));


            // fit the whole track once the map has its size, then stop listening
            map.setOnCameraChangeListener(new GoogleMap.OnCameraChangeListener() {
                @Override
                public void onCameraChange(CameraPosition cameraPosition) {
                    // Adds 15 dp of padding around the route bounds.
                    map.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, SpeedConverter.dp(getApplicationContext(), 15)));
                    map.setOnCameraChangeListener(null);
                }
            });


        }
    }

    @Override
    public void onClick(View view){
        switch(view.getId()){
            // Only the map-type button registers this listener, in updateStats.
            case R.id.selectMapType:
                showMapTypeDialog();
                break;
        }
    }

    private void showMapTypeDialog(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.Theme_AlertDialog);
        builder.setTitle(R.string.select_map_type_dialog_title);
        // The list index is the map type minus one: GoogleMap.MAP_TYPE_NORMAL is 1, so it
        // preselects index 0, and picking index 2 sets map type 3.
        builder.setSingleChoiceItems(R.array.map_types, mapType - 1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                mapType = item + 1;
                // The dialog can be used before the map is ready; mapType is still stored and
                // applied in onMapReady.
                if(map != null){
                    map.setMapType(mapType);
                }
                dialog.cancel();
            }
        });
        AlertDialog alert = builder.create();
        alert.show();
    }


}
