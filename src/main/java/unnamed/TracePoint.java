/*
 * Mutable bean with a getter and setter per field of a recorded fix; nothing is validated, and
 * fields start at zero or null. id is a long while traceId is an int.
 */
package unnamed;

import org.joda.time.LocalDateTime;

/** One recorded fix of a trace; distance is the trace's running total at this fix, in metres. */
public class TracePoint {
    private long id;
    private int traceId;
    private double latitude;
    private double longitude;
    private float speed;
    private int accuracy;
    /**
     * Cumulative, so the length between two points of one trace is the difference of their
     * distances: 1250.0 at one point and 1400.0 at a later one means 150 m between them.
     */
    private double distance;
    /**
     * Joda's LocalDateTime carries no time zone, so this is a wall-clock time without an offset.
     */
    private LocalDateTime date;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTraceId() {
        return traceId;
    }

    public void setTraceId(int traceId) {
        this.traceId = traceId;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public int getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public LocalDateTime getDate() {
        return date;
    }

    public void setDate(LocalDateTime date) {
        this.date = date;
    }
}
