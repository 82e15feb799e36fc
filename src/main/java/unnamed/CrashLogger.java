/*
 * A shared singleton that appends text or stack traces to a file; every write is dropped until a
 * file is set and logging is enabled.
 */
package unnamed;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/** Appends log lines and stack traces to the crash log file while enabled. */
public final class CrashLogger {
    public static final CrashLogger INSTANCE = new CrashLogger();
    private File file;
    private boolean enabled;

    private CrashLogger() {
    }

    void setFile(File file) {
        this.file = file;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void log(String message) {
        write(out -> out.println(message));
    }

    public void log(Throwable t) {
        write(t::printStackTrace);
    }

    /**
     * Synchronized so entries from different threads do not interleave; the file is opened in
     * append mode and closed after each entry.
     */
    private synchronized void write(java.util.function.Consumer<PrintWriter> body) {
        if (!enabled || file == null) {
            return;
        }
        try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
            body.accept(out);
        } catch (IOException ignored) {
            // A log that cannot be written is dropped.
        }
    }
}
