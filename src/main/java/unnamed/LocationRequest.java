package unnamed;

/** How often the recording service wants fixes, in milliseconds. */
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

    public long getInterval() {
        return interval;
    }

    public void setFastestInterval(long millis) {
        this.fastestInterval = millis;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
