/*
 * Shares one TimeProvider, created when the class loads, through a static field and getter.
 */
package unnamed;

public final class ClockHolder {
    public static final TimeProvider clock = new TimeProvider();

    public static TimeProvider getInstance() {
        return clock;
    }
}
