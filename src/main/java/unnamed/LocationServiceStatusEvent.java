/*
 * Immutable carrier of one status code; the constructor accepts any int without checking it.
 */
package unnamed;

/** The recording service's state: 501 running, 502 paused, 503 stopped. */
public class LocationServiceStatusEvent {
    public final int status;

    public LocationServiceStatusEvent(int status) {
        this.status = status;
    }
}
