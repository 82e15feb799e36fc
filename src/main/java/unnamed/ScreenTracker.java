package unnamed;

import android.app.Activity;
import android.content.Context;

import pl.obsalix.iwamobilesdk.IWA;

/**
 * Hands page views, events and the foreground state of the screens to the IWA analytics SDK.
 * Activities report their lifecycle by hash code; the app counts as in the foreground while any
 * of them is resumed.
 */
public final class ScreenTracker {
    private static final int STATE_FOREGROUND = 1;
    private static String section = "jazda";

    private ScreenTracker() {
    }

    public static void onActivityCreated(int activityHash) {
        LogUtils.debug("ScreenTracker", "created " + activityHash);
    }

    public static void onCreate(int activityHash) {
        onActivityCreated(activityHash);
    }

    public static void onActivityResumed(int activityHash) {
        IWA.INSTANCE.appState.add(STATE_FOREGROUND);
    }

    public static void onResume(int activityHash) {
        onActivityResumed(activityHash);
    }

    public static void onActivityPaused(int activityHash) {
        IWA.INSTANCE.appState.remove(STATE_FOREGROUND);
    }

    public static void onPause(int activityHash) {
        onActivityPaused(activityHash);
    }

    /** A page view of the current section. */
    public static void trackPageView(Context context) {
        IWA.INSTANCE.onPageView("speedometer_pro", section, null, null, null, null, false);
    }

    public static void start(Context context) {
        trackPageView(context);
    }

    public static void setSection(Context context, String name) {
        section = name;
    }

    public static void trackScreen(Activity activity, String name) {
        setSection(activity, name);
        trackPageView(activity);
    }

    public static void setScreen(Activity activity, String name) {
        trackScreen(activity, name);
    }

    /** Ends the page view in progress. */
    public static void pauseSession(Context context) {
        IWA.INSTANCE.onEndPageView(0, 0, 0, false);
    }

    public static void stopTracking(Context context) {
        pauseSession(context);
    }

    public static void trackScreenClosed(Context context) {
        pauseSession(context);
    }

    public static void flush(Context context) {
        pauseSession(context);
    }

    public static void trackEvent(Context context, String channel, String action, String label, String name) {
        IWA.INSTANCE.onEvent(channel, action, label.isEmpty() ? name : label + "/" + name);
    }

    public static void logEvent(Context context, String channel, String action, String label, String name) {
        trackEvent(context, channel, action, label, name);
    }
}
