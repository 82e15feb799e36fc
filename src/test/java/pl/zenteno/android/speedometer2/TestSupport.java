/*
 * Helpers shared by the Robolectric tests. app gives the test application, and grantLocation and
 * acceptConsent set the state that tests start from. fix delivers one timed GPS fix through the
 * shadow LocationManager, and reset tears singletons down after each test.
 */
package pl.zenteno.android.speedometer2;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;

import pl.obsalix.iwamobilesdk.IWA;
import pl.obsalix.rodo.RodoAppConnector;
import pl.obsalix.rodo.RodoPrefs;
import unnamed.AnalyticsTracker;
import unnamed.AppRepository;

/** Clears the app's singletons between tests and feeds GPS fixes as the platform does. */
final class TestSupport {
    private TestSupport() {
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Singletons would keep this test's context; the next test starts from a fresh app. */
    static void reset() throws Exception {
        // Reaches the repository's private db field by reflection and closes that SQLite handle
        // before the next test opens a new one.
        Field db = AppRepository.class.getDeclaredField("db");
        db.setAccessible(true);
        ((SQLiteDatabase) db.get(((App) app()).getDatabase())).close();
        // RodoPrefs exposes its instance field directly; the others are cleared through setStatic.
        RodoPrefs.instance = null;
        setStatic(RodoAppConnector.class, "instance");
        setStatic(AnalyticsTracker.class, "instance");
        // Clearing the default bus drops every subscriber that this test's activities and services
        // registered.
        setStatic(EventBus.class, "defaultInstance");
        IWA.INSTANCE.events.clear();
        IWA.INSTANCE.pageViews.clear();
    }

    private static void setStatic(Class<?> cls, String name) throws Exception {
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        // A null receiver targets the static field; a static final field would make set throw.
        field.set(null, null);
    }

    static void acceptConsent() {
        RodoPrefs.getInstance(app()).markAccepted();
    }

    static void grantLocation() {
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Lets the given milliseconds pass on the wall clock, which the recorder reads, and a second
     * more on the system clock, which paces the fixes, then delivers a GPS fix.
     */
    static Location fix(long afterMillis, double lat, double lon, float speed) throws InterruptedException {
        Thread.sleep(afterMillis);
        ShadowLooper.idleMainLooper(afterMillis + 1000, TimeUnit.MILLISECONDS);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setSpeed(speed);
        location.setAccuracy(5f);
        // The fix time comes from the wall clock and the elapsed nanos from the advanced system
        // clock, so both readings include the wait.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(app().getSystemService(LocationManager.class)).simulateLocation(location);
        // Idling again runs the listener callbacks that the simulated fix posted.
        ShadowLooper.idleMainLooper();
        return location;
    }
}
