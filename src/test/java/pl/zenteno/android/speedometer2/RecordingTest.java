/*
 * Exercises the background recording service end to end under Robolectric. Each test starts
 * BackgroundLocationService, feeds GPS fixes through the shadow LocationManager with
 * TestSupport.fix, and reads the stored trace and its points back through AnalyticsTracker. Fixes
 * are spaced with real sleeps because the recorder reads durations from the wall clock, so time
 * checks use ranges instead of exact values. Commands reach the service over the default EventBus,
 * and the boot and location receivers are called directly with hand-built intents. Every test runs
 * with location permission granted and ends with TestSupport.reset, so singletons and the database
 * never carry over.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.speedometer2.TestSupport.app;
import static pl.zenteno.android.speedometer2.TestSupport.fix;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

import pl.zenteno.android.speedometer2.models.Trace;
import pl.zenteno.android.speedometer2.services.BackgroundLocationService;
import pl.zenteno.android.speedometer2.services.LocationLoggerServiceManager;
import pl.zenteno.android.speedometer2.services.LocationReceiver;
import unnamed.AnalyticsTracker;
import unnamed.CommandMessage;
import unnamed.TracePoint;

@RunWith(RobolectricTestRunner.class)
public class RecordingTest {
    /**
     * Preferences file and key where the service stores whether updates are on; the boot receiver
     * decides from the same key.
     */
    private static final String PREFS = "pl.zenteno.android.speedometer2";
    private static final String UPDATES_ON = "pl.zenteno.android.speedometer2.KEY_UPDATES_ON";

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Before
    public void setUp() {
        TestSupport.grantLocation();
    }

    private ServiceController<BackgroundLocationService> start() {
        // Builds the service and sends it one start command, after which a trace id exists and the
        // foreground notification is shown.
        return Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
    }

    @Test
    public void fixesAreStoredWithTraceTotals() throws Exception {
        BackgroundLocationService service = start().get();
        Notification notification = shadowOf(service).getLastForegroundNotification();
        // Starting puts the service in the foreground with the location notification text and sets
        // the updates flag to true.
        assertEquals(app().getString(R.string.location_notification_text),
                notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue(app().getSharedPreferences(PREFS, 0).getBoolean(UPDATES_ON, false));

        Location a = fix(100, 52.0, 21.0, 10f);
        Location b = fix(300, 52.001, 21.0, 20f);
        Location c = fix(200, 52.002, 21.0, 15f);

        // With fixes 100, 300 and 200 ms apart, distance is the sum of both hops and max speed is
        // the fastest fix, 20 from b. Time spans first to last fix, about 300 + 200 = 500 ms plus
        // scheduling slack, hence the 500 to 800 window.
        Trace trace = AnalyticsTracker.getTrace(app(), service.traceId);
        float expected = a.distanceTo(b) + b.distanceTo(c);
        assertEquals(expected, trace.getDistance(), 0.01);
        assertEquals(20.0, trace.getMaxSpeed(), 0.001);
        assertTrue(trace.getTimeMillis() >= 500 && trace.getTimeMillis() < 800);
        List<TracePoint> points = AnalyticsTracker.getTracePoints(app(), service.traceId);
        assertEquals(3, points.size());
        // The middle point keeps b's position and speed, plus the accuracy of 5 that fix sets. Its
        // distance is the a-to-b hop, and its date is the fix's wall-clock time.
        assertEquals(52.001, points.get(1).getLatitude(), 1e-9);
        assertEquals(20f, points.get(1).getSpeed(), 0.001);
        assertEquals(5, points.get(1).getAccuracy());
        assertEquals(a.distanceTo(b), points.get(1).getDistance(), 0.01);
        assertEquals(b.getTime(), points.get(1).getDate().toDateTime().getMillis());
    }

    @Test
    public void theNotificationWarnsOnlyWithoutPermission() {
        NotificationManager manager = app().getSystemService(NotificationManager.class);
        start();
        // With permission the notification with id 1 has no title. After fine location is denied,
        // a second start replaces it with the permission-off title.
        assertNull(shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE));
        shadowOf(app()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        start();
        assertEquals(app().getString(R.string.location_permission_off_notification_title),
                shadowOf(manager).getNotification(1).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void pauseLeavesItsDistanceAndTimeOut() throws Exception {
        BackgroundLocationService service = start().get();
        fix(100, 52.0, 21.0, 10f);
        fix(300, 52.001, 21.0, 10f);
        // Fixes after the first command are not recorded until the second one. The 600 ms fix at
        // speed 40 is dropped, so four points remain and max speed stays 10.
        EventBus.getDefault().post(new CommandMessage(102));
        fix(600, 52.01, 21.0, 40f);
        EventBus.getDefault().post(new CommandMessage(104));
        fix(200, 52.02, 21.0, 10f);
        fix(300, 52.021, 21.0, 10f);

        Trace trace = AnalyticsTracker.getTrace(app(), service.traceId);
        assertEquals(4, AnalyticsTracker.getTracePoints(app(), service.traceId).size());
        assertEquals(10.0, trace.getMaxSpeed(), 0.001);
        // Fixes land near 100, 400, 1000, 1200 and 1500 ms. Removing the 600 ms between the two
        // commands leaves 1400 - 600 = 800 ms.
        assertTrue(trace.getTimeMillis() >= 800 && trace.getTimeMillis() < 1100);
        // Expected distance is only the two hops recorded without a break. The jump across the
        // stopped span is not counted.
        float[] step = new float[1];
        Location.distanceBetween(52.0, 21.0, 52.001, 21.0, step);
        float expected = step[0];
        Location.distanceBetween(52.02, 21.0, 52.021, 21.0, step);
        assertEquals(expected + step[0], trace.getDistance(), 0.01);
    }

    @Test
    public void stopWithoutFixLeavesNoTrace() {
        ServiceController<BackgroundLocationService> controller = start();
        // The trace row exists as soon as the service starts, before any fix.
        long id = controller.get().traceId;
        assertNotNull(AnalyticsTracker.getTrace(app(), id));
        // Destroying the service with no fix deletes the empty trace and clears the updates flag.
        // It also stores 503 as the navigation state and removes every location listener.
        controller.destroy();
        assertNull(AnalyticsTracker.getTrace(app(), id));
        assertFalse(app().getSharedPreferences(PREFS, 0).getBoolean(UPDATES_ON, true));
        assertEquals(503, app().getSharedPreferences(PREFS, 0).getInt("pl.zenteno.android.speedometer2.STATE_NAVIGATION", 0));
        assertTrue(shadowOf(app().getSystemService(LocationManager.class)).getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void bootRestartsRecordingOnlyWhenItWasOn() {
        LocationLoggerServiceManager receiver = new LocationLoggerServiceManager();
        // A boot broadcast with the flag absent starts nothing.
        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app()).getNextStartedService());

        app().getSharedPreferences(PREFS, 0).edit().putBoolean(UPDATES_ON, true).commit();
        // With the flag on, a package-replaced broadcast still starts nothing; only the boot
        // action restarts the service.
        receiver.onReceive(app(), new Intent(Intent.ACTION_MY_PACKAGE_REPLACED));
        assertNull(shadowOf(app()).getNextStartedService());
        receiver.onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(BackgroundLocationService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void bootReceiversReportTheirEvent() {
        // Both receivers append to one events preference joined by ";" in call order. The first
        // adds the boot event name, the second adds 101.
        new BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        new pl.zenteno.android.smartpush.BootReceiver().onReceive(app(), new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals(app().getString(R.string.push__event__boot) + ";101",
                app().getSharedPreferences("analytics_tracker", 0).getString("events", ""));
    }

    @Test
    public void locationBroadcastReachesTheRecorder() {
        BackgroundLocationService service = start().get();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(50.0);
        location.setLongitude(19.0);
        location.setSpeed(7f);
        // A broadcast carrying a location under KEY_LOCATION_CHANGED is stored as a point by the
        // running service. One without that extra is ignored, so exactly one point results.
        new LocationReceiver().onReceive(app(), new Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, location));
        new LocationReceiver().onReceive(app(), new Intent());
        List<TracePoint> points = AnalyticsTracker.getTracePoints(app(), service.traceId);
        assertEquals(1, points.size());
        assertEquals(50.0, points.get(0).getLatitude(), 1e-9);
    }
}
