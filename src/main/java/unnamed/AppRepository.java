/*
 * Maps Trace and TracePoint objects to the trace and trace_point tables through a SQLiteDatabase
 * handed in from outside. Saves turn Joda LocalDateTime values into epoch milliseconds and reads
 * turn them back, both in the device's default time zone; points belong to a trace through
 * trace_id.
 */
package unnamed;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.joda.time.LocalDateTime;

import java.util.ArrayList;

import pl.zenteno.android.speedometer2.models.Trace;

/** The saved trips: traces and their points. Dates are stored as epoch milliseconds. */
public class AppRepository {
    private final SQLiteDatabase db;

    public AppRepository(SQLiteDatabase db) {
        this.db = db;
    }

    /** Inserts a trace that has no id yet (-1), else updates it; returns its id. */
    public long saveTrace(Trace trace) {
        ContentValues values = new ContentValues();
        values.put("time", trace.getTimeMillis());
        // Needs a non-null date, since the column is NOT NULL and the value is converted without a
        // check.
        values.put("date", trace.getDate().toDateTime().getMillis());
        values.put("avg_speed", trace.getAvgSpeed());
        values.put("max_speed", trace.getMaxSpeed());
        values.put("distance", trace.getDistance());
        // An id of -1 marks a new trace; insertOrThrow returns the row id SQLite assigns and
        // throws SQLException on failure instead of returning -1.
        if (trace.getId() == -1) {
            return db.insertOrThrow("trace", null, values);
        }
        // Updating an id with no row changes nothing and still returns that id.
        db.update("trace", values, "id = ?", new String[]{String.valueOf(trace.getId())});
        return trace.getId();
    }

    public long saveTracePoint(TracePoint point) {
        ContentValues values = new ContentValues();
        values.put("trace_id", point.getTraceId());
        values.put("latitude", point.getLatitude());
        values.put("longitude", point.getLongitude());
        values.put("speed", point.getSpeed());
        values.put("accuracy", point.getAccuracy());
        values.put("distance", point.getDistance());
        // A point without a date is stored as NULL, and getTracePoints turns that back into null.
        values.put("date", point.getDate() == null ? null : point.getDate().toDateTime().getMillis());
        return db.insertOrThrow("trace_point", null, values);
    }

    public Trace getTrace(long id) {
        ArrayList<Trace> traces = queryTraces("id = ?", new String[]{String.valueOf(id)});
        // No matching row gives null.
        return traces.isEmpty() ? null : traces.get(0);
    }

    /** Every trace, newest first. */
    public ArrayList<Trace> getTraces() {
        return queryTraces(null, null);
    }

    private ArrayList<Trace> queryTraces(String selection, String[] args) {
        ArrayList<Trace> traces = new ArrayList<>();
        // id DESC puts the most recently inserted trace first; a null selection and args select
        // every row.
        try (Cursor c = db.query("trace", null, selection, args, null, null, "id DESC")) {
            while (c.moveToNext()) {
                Trace trace = new Trace();
                trace.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                trace.setTimeMillis(c.getLong(c.getColumnIndexOrThrow("time")));
                // The stored milliseconds become a LocalDateTime in the default zone, matching how
                // saveTrace converted them.
                trace.setDate(new LocalDateTime(c.getLong(c.getColumnIndexOrThrow("date"))));
                trace.setAvgSpeed(c.getDouble(c.getColumnIndexOrThrow("avg_speed")));
                trace.setMaxSpeed(c.getDouble(c.getColumnIndexOrThrow("max_speed")));
                trace.setDistance(c.getDouble(c.getColumnIndexOrThrow("distance")));
                traces.add(trace);
            }
        }
        return traces;
    }

    /** The points of one trace in the order they were recorded. */
    public ArrayList<TracePoint> getTracePoints(long traceId) {
        ArrayList<TracePoint> points = new ArrayList<>();
        // Sorting by the autoincrement id gives insertion order.
        try (Cursor c = db.query("trace_point", null, "trace_id = ?", new String[]{String.valueOf(traceId)},
                null, null, "id")) {
            while (c.moveToNext()) {
                TracePoint point = new TracePoint();
                point.setId(c.getLong(c.getColumnIndexOrThrow("id")));
                point.setTraceId(c.getInt(c.getColumnIndexOrThrow("trace_id")));
                point.setLatitude(c.getDouble(c.getColumnIndexOrThrow("latitude")));
                point.setLongitude(c.getDouble(c.getColumnIndexOrThrow("longitude")));
                point.setSpeed(c.getFloat(c.getColumnIndexOrThrow("speed")));
                point.setAccuracy(c.getInt(c.getColumnIndexOrThrow("accuracy")));
                point.setDistance(c.getDouble(c.getColumnIndexOrThrow("distance")));
                // date is the one nullable column read here, so it is checked first and a missing
                // date stays null instead of being read as a number.
                int date = c.getColumnIndexOrThrow("date");
                point.setDate(c.isNull(date) ? null : new LocalDateTime(c.getLong(date)));
                points.add(point);
            }
        }
        return points;
    }

    /** Deletes a trace together with its points. */
    public void deleteTrace(long id) {
        String[] args = {String.valueOf(id)};
        // Points go first, so no trace_point row is left pointing at a removed trace when both
        // deletes succeed.
        db.delete("trace_point", "trace_id = ?", args);
        db.delete("trace", "id = ?", args);
    }

    public void deleteAll() {
        // Same order as deleteTrace: points, then traces.
        db.delete("trace_point", null, null);
        db.delete("trace", null, null);
    }
}
