/*
 * Two separate jobs share the class: static helpers forward trip reads and writes to the
 * AppRepository that App's getDatabase returns, and a lazily made singleton writes tracker values
 * into the analytics_tracker preferences. The application object must be App, or the static
 * helpers fail with ClassCastException.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;

import pl.zenteno.android.speedometer2.App;
import pl.zenteno.android.speedometer2.models.Trace;

/**
 * The static members are the trip database, reached through the repository App opens. An instance
 * is the app's event tracker: it keeps the app id, the consent id and the tracked event codes
 * in its preferences until they are sent.
 */
public class AnalyticsTracker {
    private static AnalyticsTracker instance;
    private final SharedPreferences prefs;

    private AnalyticsTracker(Context context) {
        prefs = context.getSharedPreferences("analytics_tracker", Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so concurrent first calls make one instance; only the application context is
     * kept.
     */
    public static synchronized AnalyticsTracker getInstance(Context context) {
        if (instance == null) {
            instance = new AnalyticsTracker(context.getApplicationContext());
        }
        return instance;
    }

    public void start(String appId) {
        // apply writes to disk asynchronously, but later reads in the same process see the new
        // value at once.
        prefs.edit().putString("app_id", appId).apply();
    }

    public void setRodoId(String rodoId) {
        prefs.edit().putString("rodo_id", rodoId).apply();
    }

    /** Adds the event code to the pending events, separated by ';'. */
    public void trackEvent(String code) {
        // Codes accumulate in one string, e.g. tracking a and then b stores a;b.
        String pending = prefs.getString("events", "");
        prefs.edit().putString("events", pending.isEmpty() ? code : pending + ";" + code).apply();
    }

    private static AppRepository repository(Context context) {
        return ((App) context.getApplicationContext()).getDatabase();
    }

    /** Inserts the trace, or updates it when its id is set; returns the id. */
    public static long insertTrace(Context context, Trace trace) {
        // Returns the new row id for a trace with id -1, else the trace's own id.
        return repository(context).saveTrace(trace);
    }

    public static long insertTracePoint(Context context, TracePoint point) {
        return repository(context).saveTracePoint(point);
    }

    public static Trace getTrace(Context context, long id) {
        return repository(context).getTrace(id);
    }

    public static ArrayList<Trace> getTraces(Context context) {
        return repository(context).getTraces();
    }

    public static ArrayList<TracePoint> getTracePoints(Context context, long traceId) {
        return repository(context).getTracePoints(traceId);
    }

    /** Deletes the trace together with its points. */
    public static void deleteTrace(Context context, long id) {
        // Points are deleted before the trace itself.
        repository(context).deleteTrace(id);
    }

    /** Resets the history: every trace and point is deleted. */
    public static void deleteAllTraces(Context context) {
        repository(context).deleteAll();
    }
}
