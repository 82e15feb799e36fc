/*
 * Callbacks for the consent screen's opening, closing, state, result code, profiling choice and
 * agreement changes.
 */
package unnamed;

/** Told what the consent screen does. */
public interface RodoListener {
    void onRodoOpened();

    void onStateChanged(int state);

    void onResultCode(int code);

    void onRodoClosed();

    void onProfilingAccepted(boolean accepted);

    void onChange(String agree);
}
