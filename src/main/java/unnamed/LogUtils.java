/*
 * Tags are built once per class, and every log call goes through Timber's tag-then-log pair, so
 * the tag applies to that one message only.
 */
package unnamed;

import timber.log.Timber;

/**
 * The app's one logging helper. Messages go through Timber under the given tag; the planted
 * tree decides where they end up.
 */
public final class LogUtils {
    /**
     * Android rejected log tags longer than 23 characters before API 26, so longer names are cut;
     * a 30-character class name keeps its first 23.
     */
    private static final int MAX_TAG_LENGTH = 23;

    private LogUtils() {
    }

    public static String makeLogTag(String name) {
        return name.length() > MAX_TAG_LENGTH ? name.substring(0, MAX_TAG_LENGTH) : name;
    }

    public static String makeLogTag(Class<?> cls) {
        return makeLogTag(cls.getSimpleName());
    }

    public static void logDebug(String tag, String message) {
        Timber.tag(tag).d(message);
    }

    public static void logInfo(String tag, String message) {
        Timber.tag(tag).i(message);
    }

    public static void logError(String tag, String message) {
        Timber.tag(tag).e(message);
    }
}
