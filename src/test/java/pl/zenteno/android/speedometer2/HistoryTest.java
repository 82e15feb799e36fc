/*
 * Drives the history page of MainActivity under Robolectric, using trips written straight into the
 * store through AnalyticsTracker. Each test saves trips with saveTrip and opens the page with
 * open. It then forces a layout so that rows exist before their texts are read or they are
 * clicked. screenRows returns rows in on-screen order, because child order and screen order differ
 * around the zero-height ad row. Consent is accepted before each test and TestSupport.reset runs
 * after it, so tests do not see each other's trips.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.speedometer2.TestSupport.app;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.joda.time.LocalDateTime;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import pl.zenteno.android.speedometer2.activities.MainActivity;
import pl.zenteno.android.speedometer2.activities.TrackActivity;
import pl.zenteno.android.speedometer2.models.Trace;
import unnamed.AnalyticsTracker;
import unnamed.TraceListAdapter;
import unnamed.TracePoint;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
    private MainActivity activity;
    private RecyclerView list;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Before
    public void setUp() {
        TestSupport.acceptConsent();
    }

    /**
     * Saves one trip dated on the given day of a fixed month, plus one point bound to the new trip
     * id, so a deletion can be checked to remove the points as well. Distance is in metres and max
     * speed in metres per second, matching the texts the list shows. Returns the id the store
     * assigned.
     */
    static long saveTrip(int day, double distance, long millis, double maxSpeed) {
        Trace trace = new Trace();
        trace.setDate(new LocalDateTime(2026, 3, day, 10, 30));
        trace.setDistance(distance);
        trace.setTimeMillis(millis);
        trace.setMaxSpeed(maxSpeed);
        long id = AnalyticsTracker.insertTrace(app(), trace);
        TracePoint point = new TracePoint();
        // The store returns a long id, while the point takes an int.
        point.setTraceId((int) id);
        AnalyticsTracker.insertTracePoint(app(), point);
        return id;
    }

    private void open() {
        // setup() runs the activity through create, start and resume. The tab click and idling the
        // main looper let the page switch and the list fill before the list is looked up.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.gotoHistoryTab).performClick();
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.recycler_view);
    }

    private void layout() {
        // The list is never attached to a real screen, so it is measured and laid out by hand at
        // 480 by 2000 pixels. Without this no view holders exist and
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
    }

    private View row(int position) {
        layout();
        // Takes an adapter position, not a screen position: position 0 is a trip only where the
        // adapter puts one first.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows as they stand on screen, top first. */
    private List<View> screenRows() {
        layout();
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) rows.add(list.getChildAt(i));
        // The ad row has zero height, so its top equals the top of the row below it, and sorting
        // by bottom as a tie breaker puts the ad above that row. With three trips the screen order
        // is newest, middle, ad, oldest.
        rows.sort(Comparator.comparingInt(View::getTop).thenComparingInt(View::getBottom));
        return rows;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTripsNewestOnTopWithoutAdGapAndOpensTheTappedOne() {
        saveTrip(1, 1000, 100_000, 20);
        saveTrip(2, 2000, 200_000, 30);
        long newest = saveTrip(3, 12_345, 300_000, 50);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.no_logs_message).getVisibility());
        TraceListAdapter adapter = (TraceListAdapter) list.getAdapter();
        // Three trips plus one ad row.
        assertEquals(4, adapter.getItemCount());

        List<View> rows = screenRows();
        View top = rows.get(0);
        // The newest trip: 300,000 ms is 0:05:00, 12,345 m reads 12.3, and 50 m/s times 3.6 is 180
        // km/h. 12,345 m over 300 s is 41.15 m/s, about 148 km/h.
        assertEquals("03.03.26\n0:05:00", text(top, R.id.text_value_date));
        assertEquals("12.3", text(top, R.id.text_value_distance));
        assertEquals("180 km/h", text(top, R.id.text_value_max));
        assertEquals("148 km/h", text(top, R.id.text_value_average));
        assertEquals("02.03.26\n0:03:20", text(rows.get(1), R.id.text_value_date));
        assertEquals(R.layout.adapter_advertisement, list.getChildViewHolder(rows.get(2)).getItemViewType());
        // The ad row stays in the adapter but takes no space, so no gap shows between trips.
        assertEquals(0, rows.get(2).getHeight());
        assertEquals("01.03.26\n0:01:40", text(rows.get(3), R.id.text_value_date));

        top.findViewById(R.id.trace_item_container).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), opened.getComponent().getClassName());
        // The tapped row opens TrackActivity carrying the id of that trip; the default of -1 fails
        // the check if the extra is missing.
        assertEquals(newest, opened.getLongExtra("pl.zenteno.android.speedometer2.TRACE_ID", -1));
    }

    @Test
    public void rowsTakeTheUnitChosenOnTheSettingsPage() {
        saveTrip(1, 1000, 100_000, 20);
        open();
        activity.findViewById(R.id.gotoSettingsTab).performClick();
        activity.findViewById(R.id.settings_units).performClick();
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Picks the third entry of the units list and confirms it; the trip's max speed of 20 then
        // reads in m/s unchanged.
        units.getListView().performItemClick(null, 2, 2);
        units.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.gotoHistoryTab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("20 m/s", text(row(0), R.id.text_value_max));
    }

    @Test
    public void adRowsFollowTheFirstTripThenEveryFifteenthItem() {
        List<Trace> traces = new ArrayList<>();
        for (int i = 0; i < 30; i++) traces.add(new Trace());
        // Type 1 marks an ad row and type 0 a trip. 30 trips gain ads at positions 1, 16 and 31,
        // giving 33 items, and the last item is a trip. One trip gives a trip and an ad; no trips
        // give no items, not even an ad.
        List<unnamed.TraceListItem> items = TraceListAdapter.buildItems(traces);
        assertEquals(33, items.size());
        assertEquals(1, items.get(1).getType());
        assertEquals(1, items.get(16).getType());
        assertEquals(1, items.get(31).getType());
        assertEquals(0, items.get(32).getType());
        assertEquals(2, TraceListAdapter.buildItems(new ArrayList<>(traces.subList(0, 1))).size());
        assertEquals(0, TraceListAdapter.buildItems(new ArrayList<>()).size());
    }

    @Test
    public void deleteAsksThenRemovesTheTripAndShowsTheEmptyMessage() {
        long id = saveTrip(1, 1000, 100_000, 20);
        open();
        View row = row(0);
        View icon = row.findViewById(R.id.trace_item_expand_icon);
        // A long click reveals the delete icon.
        row.findViewById(R.id.trace_item_container).performLongClick();
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(AnalyticsTracker.getTrace(app(), id));

        // The row is fetched again after the dialog, since the list may have rebound its views.
        row = row(0);
        row.findViewById(R.id.trace_item_container).performLongClick();
        row.findViewById(R.id.trace_item_expand_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(AnalyticsTracker.getTrace(app(), id));
        assertEquals(0, AnalyticsTracker.getTracePoints(app(), id).size());
        // With the only trip gone the adapter holds nothing, not even the ad row, and the empty
        // message replaces the list.
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_logs_message).getVisibility());
    }

    @Test
    public void tripBeingRecordedCannotBeDeleted() {
        saveTrip(1, 1000, 100_000, 20);
        saveTrip(2, 1000, 100_000, 20);
        // Uses commit rather than apply so the flag is written before the activity reads it. With
        // the flag on, the newest trip is treated as the one being recorded.
        app().getSharedPreferences("pl.zenteno.android.speedometer2", 0).edit()
                .putBoolean("pl.zenteno.android.speedometer2.KEY_UPDATES_ON", true).commit();
        open();
        View recorded = screenRows().get(0);
        recorded.findViewById(R.id.trace_item_container).performLongClick();
        assertEquals(View.GONE, recorded.findViewById(R.id.trace_item_expand_icon).getVisibility());
        // Index 1 is the zero-height ad row, so the older trip is at index 2.
        View older = screenRows().get(2);
        older.findViewById(R.id.trace_item_container).performLongClick();
        assertEquals(View.VISIBLE, older.findViewById(R.id.trace_item_expand_icon).getVisibility());
    }
}
