/*
 * Immutable; the one-argument constructor leaves value null, and Integer keeps "no value" apart
 * from an explicit 0.
 */
package unnamed;

/** A command from a page to MainActivity, with an optional value (the theme index for 107). */
public class SettingsEvent {
    public final int command;
    public final Integer value;

    public SettingsEvent(int command) {
        this(command, null);
    }

    public SettingsEvent(int command, Integer value) {
        this.command = command;
        this.value = value;
    }
}
