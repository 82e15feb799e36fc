/*
 * Plain holder for the recording service's location request: the setters store the priority and
 * both intervals exactly as given, with no range checks, and the getters hand them back. Intervals
 * are in milliseconds.
 */
package unnamed;

/**
 * What the recording service asks for: a priority, and how often it wants fixes and how often
 * it takes them at most, in milliseconds.
 */
public class LocationRequest {
    private int priority;
    private long interval;
    private long fastestInterval;

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    public void setInterval(long millis) {
        this.interval = millis;
    }

    public void setFastestInterval(long millis) {
        this.fastestInterval = millis;
    }

    public long getInterval() {
        return interval;
    }
}
