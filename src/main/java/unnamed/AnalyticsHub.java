/*
 * A single shared instance forwards each messaging event to IWA.INSTANCE as a fixed push,
 * messaging, event triple.
 */
package unnamed;

import pl.obsalix.iwamobilesdk.IWA;

/** Collects the push messaging events for the app's analytics. */
public final class AnalyticsHub {
    public static final AnalyticsHub instance = new AnalyticsHub();

    private AnalyticsHub() {
    }

    public void onMessagingEvent() {
        IWA.INSTANCE.onEvent("push", "messaging", "event");
    }
}
