/*
 * All methods are static and share the section field, so trackScreen sets the section and then
 * reports a page view of it.
 */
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
    /**
     * The section that every page view reports; it stays "jazda" until setSection or trackScreen
     * changes it.
     */
    private static String section = "jazda";

    private ScreenTracker() {
    }

    public static void onActivityCreated(int activityHash) {
        LogUtils.logDebug("ScreenTracker", "created " + activityHash);
    }

    public static void onActivityResumed(int activityHash) {
        IWA.INSTANCE.appState.add(STATE_FOREGROUND);
    }

    public static void onActivityPaused(int activityHash) {
        IWA.INSTANCE.appState.remove(STATE_FOREGROUND);
    }

    /** A page view of the current section. */
    public static void trackPageView(Context context) {
        // The app name is fixed and only the section varies; the other arguments are null or
        // false.
        IWA.INSTANCE.onPageView("speedometer_pro", section, null, null, null, null, false);
    }

    public static void setSection(Context context, String name) {
        section = name;
    }

    public static void trackScreen(Activity activity, String name) {
        setSection(activity, name);
        trackPageView(activity);
    }

    /** Ends the page view in progress. */
    public static void endPageView(Context context) {
        IWA.INSTANCE.onEndPageView(0, 0, 0, false);
    }

    public static void trackEvent(Context context, String channel, String action, String label, String name) {
        // An empty label sends the name alone, otherwise "label/name": label "menu" and name
        // "open" give "menu/open".
        IWA.INSTANCE.onEvent(channel, action, label.isEmpty() ? name : label + "/" + name);
    }
}
