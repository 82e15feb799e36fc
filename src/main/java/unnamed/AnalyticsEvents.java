/*
 * The analytics calls the consent connector makes; RodoActivity uses trackEventWithParams and
 * onRodoConsent when its screen is closed.
 */
package unnamed;

import android.util.Pair;

import java.util.List;

/** The app's analytics, as the consent connector reports to it. */
public interface AnalyticsEvents {
    void trackEventWithParams(String channel, String action, String defValue, List<Pair<String, String>> params);

    void trackEvent(String channel, String action, String defValue);

    void setAppState(int state);

    void clearAppState(int state);

    void endPageView();

    void onRodoConsent();
}
