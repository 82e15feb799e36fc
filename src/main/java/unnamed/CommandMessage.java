/*
 * An immutable holder for one integer command code.
 */
package unnamed;

/** A navigation command (101 start ... 104 continue) broadcast on the event bus. */
public class CommandMessage {
    private final int code;

    public CommandMessage(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
