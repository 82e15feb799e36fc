/*
 * A process-wide singleton holding the consent setup the app chooses: which RodoState the screen
 * asks for, which client's pages it links to, and the listeners it reports to. RodoActivity reads
 * the state and listeners directly, while the stored choices live in RodoPrefs, which the
 * connector consults for the ad-targeting value and for deciding whether showRodoIfNeeded must
 * launch the screen.
 */
package pl.obsalix.rodo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Pair;

import androidx.activity.result.ActivityResultLauncher;

import unnamed.AnalyticsEvents;
import unnamed.RodoListener;
import unnamed.RodoTrafficListener;

/**
 * The consent (RODO) connector: which consents the app asks for (RodoState), for which client,
 * whether the consent screen has to be shown, and the consent level that ad requests carry.
 */
public class RodoAppConnector {
    public static final String EXTRA_ACCEPT_COLOR = "pl.obsalix.rodo.ACCEPT_COLOR";
    public static final String TARGETING_KEY = "rodo";
    /**
     * Created by the first getInstance call and kept for the life of the process.
     */
    private static RodoAppConnector instance;

    private final Context context;
    /**
     * Defaults used until the app calls setRodoState or setRodoClient.
     */
    private RodoState rodoState = RodoState.PARTNERS_ANALYTICS;
    private RodoClient rodoClient = RodoClient.ZENTENO;
    private boolean testMode;
    /**
     * Package-private so RodoActivity can call them directly; null means nobody is told.
     */
    RodoListener rodoListener;
    RodoTrafficListener trafficListener;
    AnalyticsEvents analyticsListener;

    /** The consents a screen asks for; the id is the state's number in URLs and tests. */
    public enum RodoState {
        PARTNERS_ANALYTICS(1), ANALYTICS(2), POCZTA_INT(3), PARTNERS_ANALYTICS_PROFILING(4),
        PARTNERS_ANALYTICS_PROFILING_ASSISTANT(5), POCZTA_INT_ASSISTANT(6), ANALYTICS_ASSISTANT(7);

        private final int stateId;

        RodoState(int stateId) {
            this.stateId = stateId;
        }

        public int getStateId() {
            return stateId;
        }

        /** True for the states that ask for analytics alone, without advertising consents. */
        public boolean withOnlyAnalyticsToAccept() {
            // RodoActivity hides its first two checkboxes for these four states.
            return this == ANALYTICS || this == ANALYTICS_ASSISTANT || this == POCZTA_INT || this == POCZTA_INT_ASSISTANT;
        }

        public boolean withAssistant() {
            return this == ANALYTICS_ASSISTANT || this == POCZTA_INT_ASSISTANT || this == PARTNERS_ANALYTICS_PROFILING_ASSISTANT;
        }

        public boolean withProfiling() {
            return this == PARTNERS_ANALYTICS_PROFILING || this == PARTNERS_ANALYTICS_PROFILING_ASSISTANT;
        }

        /** The state with this id, or null. */
        public static RodoState getRodoState(int id) {
            for (RodoState state : values()) {
                if (state.stateId == id) {
                    return state;
                }
            }
            // Unknown ids, e.g. 0 or 8, give null, so callers must check the result.
            return null;
        }
    }

    /** Whose privacy pages the screen links to. */
    public enum RodoClient {
        ZENTENO("/zenteno"), OBSALIX("");

        private final String urlPrefix;

        RodoClient(String urlPrefix) {
            this.urlPrefix = urlPrefix;
        }

        public String getUrlPrefix() {
            return urlPrefix;
        }
    }

    private RodoAppConnector(Context context) {
        // Only the application context is kept, so the singleton never holds on to an Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so two threads cannot each create an instance; the context of the first call is
     * the one kept.
     */
    public static synchronized RodoAppConnector getInstance(Context context) {
        if (instance == null) {
            instance = new RodoAppConnector(context);
        }
        return instance;
    }

    public void setRodoListener(RodoListener listener) {
        this.rodoListener = listener;
    }

    public void setTrafficListener(RodoTrafficListener listener) {
        this.trafficListener = listener;
    }

    public void setAnalyticsListener(AnalyticsEvents listener) {
        this.analyticsListener = listener;
    }

    /** In test mode the consent screen shows on every start. */
    public void setTestMode(boolean testMode) {
        this.testMode = testMode;
    }

    public RodoState getRodoState() {
        return rodoState;
    }

    public void setRodoState(RodoState state) {
        this.rodoState = state;
        // The listener gets the numeric id, e.g. 7 for ANALYTICS_ASSISTANT.
        if (rodoListener != null) {
            rodoListener.onStateChanged(state.getStateId());
        }
    }

    public RodoClient getRodoClient() {
        return rodoClient;
    }

    public void setRodoClient(RodoClient client) {
        this.rodoClient = client;
    }

    /** Privacy pages in English on devices not set to Polish. */
    public void setShouldAdjustLang(boolean adjust) {
        RodoPrefs.getInstance(context).setShouldAdjustLang(adjust);
    }

    public String getRegulationsUrl() {
        return new RodoUrlBuilder(context).getTermsUrl();
    }

    /** The ad-targeting pair: the key and the stored consent level. */
    public Pair<String, String> getAdTargeting() {
        // The level is read from RodoPrefs on every call, so it follows the latest stored choices.
        return new Pair<>(TARGETING_KEY, RodoPrefs.getInstance(context).getConsentLevel());
    }

    private static Intent consentIntent(Activity activity, int acceptColor) {
        // acceptColor travels as EXTRA_ACCEPT_COLOR, and RodoActivity treats it as a colour
        // resource id.
        return new Intent(activity, RodoActivity.class).putExtra(EXTRA_ACCEPT_COLOR, acceptColor);
    }

    /** Opens the consent screen to change the choices. */
    public static void showRodoSettings(Activity activity, int acceptColor) {
        // Started with startActivity, so the caller receives no result.
        activity.startActivity(consentIntent(activity, acceptColor));
    }

    /** Launches the consent screen until consent is accepted; true when it was launched. */
    public static boolean showRodoIfNeeded(Activity activity, ActivityResultLauncher<Intent> launcher, int acceptColor) {
        RodoAppConnector connector = getInstance(activity);
        // Test mode forces the launch; otherwise it depends only on RodoPrefs.isAcceptClicked, and
        // the result comes back through the caller's launcher.
        if (connector.testMode || !RodoPrefs.getInstance(activity).isAcceptClicked()) {
            launcher.launch(consentIntent(activity, acceptColor));
            return true;
        }
        return false;
    }
}
