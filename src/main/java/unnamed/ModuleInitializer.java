/*
 * Points CrashLogger at a crash.log file inside the given Context's files directory; nothing else
 * is set up here.
 */
package unnamed;

import android.content.Context;

import java.io.File;

/** Prepares the app's own modules: the crash log lives in the app's files directory. */
public final class ModuleInitializer {
    public static final ModuleInitializer INSTANCE = new ModuleInitializer();

    private ModuleInitializer() {
    }

    public void init(Context context) {
        CrashLogger.INSTANCE.setFile(new File(context.getFilesDir(), "crash.log"));
    }
}
