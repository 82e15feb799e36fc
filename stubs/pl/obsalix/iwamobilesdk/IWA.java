/* Stand-in for the IWA mobile analytics SDK (not served here): it records what it is given. */
package pl.obsalix.iwamobilesdk;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps calls in public fields and sends nothing: init stores only the app name, events and page
 * views are stored as strings, and ended page views are only counted.
 */
public final class IWA {
    public static final IWA INSTANCE = new IWA();

    public final AppState appState = new AppState();
    public final List<String> events = new ArrayList<>();
    public final List<String> pageViews = new ArrayList<>();
    public String appName;
    public int endedPageViews;

    public void init(Context context, String appName) {
        this.appName = appName;
    }

    public void onEvent(String channel, String action, String defValue) {
        events.add(channel + "/" + action + "/" + defValue);
    }

    public void onEvent(List<Pair<String, String>> params, String channel, String action, String defValue) {
        events.add(channel + "/" + action + "/" + defValue + params);
    }

    public void onPageView(String page, String section, String title, String referrer, String content, String extra, boolean isHome) {
        pageViews.add(section == null ? page : page + "/" + section);
    }

    public void onEndPageView(int scroll, int time, int height, boolean interrupted) {
        endedPageViews++;
    }

    /** The app states currently set, as bit values. */
    public static final class AppState {
        public final Set<Integer> states = new HashSet<>();

        public void add(int state) {
            states.add(state);
        }

        public void remove(int state) {
            states.remove(state);
        }
    }
}
