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

    static long saveTrip(int day, double distance, long millis, double maxSpeed) {
        Trace trace = new Trace();
        trace.setDate(new LocalDateTime(2026, 3, day, 10, 30));
        trace.setDistance(distance);
        trace.setTimeMillis(millis);
        trace.setMaxSpeed(maxSpeed);
        long id = AnalyticsTracker.insertTrace(app(), trace);
        TracePoint point = new TracePoint();
        point.setTraceId((int) id);
        AnalyticsTracker.insertTracePoint(app(), point);
        return id;
    }

    private void open() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.gotoHistoryTab).performClick();
        ShadowLooper.idleMainLooper();
        list = activity.findViewById(R.id.recycler_view);
    }

    private View row(int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTripsNewestFirstWithAdRowsAndOpensTheTappedOne() {
        saveTrip(1, 1000, 100_000, 20);
        long newest = saveTrip(2, 12_345, 300_000, 50);
        open();
        assertEquals(View.GONE, activity.findViewById(R.id.no_logs_message).getVisibility());
        TraceListAdapter adapter = (TraceListAdapter) list.getAdapter();
        assertEquals(3, adapter.getItemCount());
        assertEquals(R.layout.adapter_advertisement, adapter.getItemViewType(1));

        View row = row(0);
        assertEquals("02.03.26\n0:05:00", text(row, R.id.text_value_date));
        assertEquals("12.3", text(row, R.id.text_value_distance));
        assertEquals("180 km/h", text(row, R.id.text_value_max));
        assertEquals("148 km/h", text(row, R.id.text_value_average));

        row.findViewById(R.id.trace_item_container).performClick();
        ShadowLooper.idleMainLooper();
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(TrackActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(newest, opened.getLongExtra("pl.zenteno.android.speedometer2.TRACE_ID", -1));
    }

    @Test
    public void adRowsFollowTheFirstTripThenEveryFifteenthItem() {
        java.util.List<Trace> traces = new java.util.ArrayList<>();
        for (int i = 0; i < 30; i++) traces.add(new Trace());
        java.util.List<unnamed.TraceListItem> items = TraceListAdapter.buildItems(traces);
        assertEquals(33, items.size());
        assertEquals(1, items.get(1).getType());
        assertEquals(1, items.get(16).getType());
        assertEquals(1, items.get(31).getType());
        assertEquals(0, items.get(32).getType());
        assertEquals(2, TraceListAdapter.buildItems(new java.util.ArrayList<>(traces.subList(0, 1))).size());
        assertEquals(0, TraceListAdapter.buildItems(new java.util.ArrayList<>()).size());
    }

    @Test
    public void deleteAsksThenRemovesTheTripAndShowsTheEmptyMessage() {
        long id = saveTrip(1, 1000, 100_000, 20);
        open();
        View row = row(0);
        View icon = row.findViewById(R.id.trace_item_expand_icon);
        row.findViewById(R.id.trace_item_container).performLongClick();
        assertEquals(View.VISIBLE, icon.getVisibility());

        icon.performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNotNull(AnalyticsTracker.getTrace(app(), id));

        row = row(0);
        row.findViewById(R.id.trace_item_container).performLongClick();
        row.findViewById(R.id.trace_item_expand_icon).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(AnalyticsTracker.getTrace(app(), id));
        assertEquals(0, AnalyticsTracker.getTracePoints(app(), id).size());
        assertEquals(0, list.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_logs_message).getVisibility());
    }

    @Test
    public void tripBeingRecordedCannotBeDeleted() {
        saveTrip(1, 1000, 100_000, 20);
        saveTrip(2, 1000, 100_000, 20);
        app().getSharedPreferences("pl.zenteno.android.speedometer2", 0).edit()
                .putBoolean("pl.zenteno.android.speedometer2.KEY_UPDATES_ON", true).commit();
        open();
        View recorded = row(0);
        recorded.findViewById(R.id.trace_item_container).performLongClick();
        assertEquals(View.GONE, recorded.findViewById(R.id.trace_item_expand_icon).getVisibility());
        View older = row(2);
        older.findViewById(R.id.trace_item_container).performLongClick();
        assertEquals(View.VISIBLE, older.findViewById(R.id.trace_item_expand_icon).getVisibility());
    }
}
