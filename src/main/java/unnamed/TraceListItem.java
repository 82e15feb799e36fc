/*
 * Immutable row model; the one-argument constructor leaves trace null, as an advertisement row has
 * no trace, so check the type before using getTrace.
 */
package unnamed;

import pl.zenteno.android.speedometer2.models.Trace;

/** One row of the history list: a trace (type 0) or an advertisement (type 1). */
public class TraceListItem {
    private final int type;
    private final Trace trace;

    public TraceListItem(int type) {
        this(type, null);
    }

    public TraceListItem(int type, Trace trace) {
        this.type = type;
        this.trace = trace;
    }

    public int getType() {
        return type;
    }

    public Trace getTrace() {
        return trace;
    }
}
