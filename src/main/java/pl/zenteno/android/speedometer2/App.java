/*
 * Sets up the process when it starts: logging, crash reporting, the SQLite-backed repository and
 * the AppsFlyer, Gemius and IWA analytics. It then registers itself as the consent connector's
 * analytics listener. As an AnalyticsEvents implementation it forwards each event, page-view end
 * and app-state change to IWA.INSTANCE. Consent arrives through onRodoConsent, which passes the
 * ad-targeting id to AnalyticsTracker.
 */
package pl.zenteno.android.speedometer2;

import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.util.Pair;

import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.gemius.sdk.Config;
import com.gemius.sdk.audience.AudienceConfig;

import java.util.List;
import java.util.Map;

import pl.obsalix.iwamobilesdk.IWA;
import pl.obsalix.rodo.RodoAppConnector;
import timber.log.Timber;

import unnamed.AnalyticsEvents;
import unnamed.AnalyticsTracker;
import unnamed.AppRepository;
import unnamed.CrashLogger;
import unnamed.DatabaseFactory;
import unnamed.MobileServices;
import unnamed.ModuleInitializer;

public class App extends MultiDexApplication implements AnalyticsEvents {

    /**
     * Repository built by initDatabase during onCreate; it is null until then.
     */
    public AppRepository database;

    /**
     * A parameterised event with a null params list is dropped, not sent without parameters.
     */
    @Override
    public void trackEventWithParams(String channel, String action, String defValue, List<Pair<String, String>> params) {
        if (params != null) {
            IWA.INSTANCE.onEvent(params, channel, action, defValue);
        }
    }

    @Override
    public void trackEvent(String channel, String action, String defValue) {
        IWA.INSTANCE.onEvent(channel, action, defValue);
    }

    /**
     * Adds the value to IWA's appState collection, from which clearAppState removes it. Calls
     * should pair the same int.
     */
    @Override
    public void setAppState(int state) {
        IWA.INSTANCE.appState.add(state);
    }

    @Override
    public void clearAppState(int state) {
        IWA.INSTANCE.appState.remove(state);
    }

    @Override
    public void endPageView() {
        IWA.INSTANCE.onEndPageView(0, 0, 0, false);
    }

    // Forwards info-level and higher log messages to the crash logger.
    public static class AppLogTree extends Timber.Tree {

        @Override
        public void log(int priority, String tag, String message, Throwable t) {
            // Debug and verbose messages never reach the crash logger.
            if (priority == Log.DEBUG || priority == Log.VERBOSE) {
                return;
            }
            // Example: "saved" logged on the thread named main becomes "[main] saved". A
            // throwable, if present, is logged as a separate entry after it.
            String longMessage = "[" + Thread.currentThread().getName() + "] " + message;
            CrashLogger.INSTANCE.log(longMessage);
            if (t != null) {
                CrashLogger.INSTANCE.log(t);
            }
        }
    }

    /**
     * Reset to false on every process start in onCreate; this class never sets it to true.
     */
    public static boolean started;

    public AppRepository getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Mobile services and the Timber tree come first, so messages logged by the later setup
        // steps already go through AppLogTree.
        MobileServices.INSTANCE.init(this);
        Timber.plant(new AppLogTree());


        Config.setLoggingEnabled(false);
        ModuleInitializer.INSTANCE.init(this);
        CrashLogger.INSTANCE.setEnabled(true);
        // Opens the database synchronously on the main thread before any SDK starts, so the
        // repository is ready when onCreate returns.
        initDatabase();
        App.started = false;
        // Every callback is empty, so conversion and attribution results are received and ignored.
        AppsFlyerConversionListener afConversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onAppOpenAttribution(Map<String, String> conversionData) {
            }

            @Override
            public void onConversionDataSuccess(Map<String, Object> conversionData) {
            }

            @Override
            public void onConversionDataFail(String errorMessage) {
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
            }
        };
        // init must precede start; the developer key is read from string resources.
        AppsFlyerLib.getInstance().init(getString(R.string.apps_flyer_dev_key), afConversionListener, getApplicationContext());
        AppsFlyerLib.getInstance().start(this);

        Config.setAppInfo(getString(R.string.gemius_id), "2.2.7");
        AudienceConfig.getSingleton().setHitCollectorHost(getString(R.string.gemius_collector_host));
        AudienceConfig.getSingleton().setScriptIdentifier(getString(R.string.gemius_script_identifier));

        // Registering this application as the analytics listener routes consent events to
        // onRodoConsent.
        RodoAppConnector.getInstance(this).setRodoClient(RodoAppConnector.RodoClient.ZENTENO);
        RodoAppConnector.getInstance(this).setShouldAdjustLang(true);
        RodoAppConnector.getInstance(this).setAnalyticsListener(this);
        IWA.INSTANCE.init(this.getApplicationContext(), "SpeedometerPRO");
    }

    public final void initDatabase() {
        DatabaseFactory.OpenHelper helper = new DatabaseFactory.OpenHelper(this, "speedometer2_db", null);
        // getWritableDatabase creates or upgrades speedometer2_db when needed. It throws if the
        // file cannot be opened for writing, which would abort onCreate.
        SQLiteDatabase db = helper.getWritableDatabase();
        DatabaseFactory factory = new DatabaseFactory(db);
        database = factory.create();
    }

    @Override
    public void onRodoConsent() {
        // Uses the second element of the ad-targeting pair as the tracker's Rodo id, then reports
        // a page view under a fixed screen name.
        AnalyticsTracker.getInstance(getApplicationContext()).setRodoId(RodoAppConnector.getInstance(getApplicationContext()).getAdTargeting().second);
        IWA.INSTANCE.onPageView("speedometer_pro_rodo", null, null, null, null, null, false);
    }
}
