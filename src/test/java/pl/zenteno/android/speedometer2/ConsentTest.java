/*
 * Robolectric tests of the consent flow around MainActivity: a fresh start must open RodoActivity
 * for a result, and only an accepted result may start the app, ads and analytics. setUp builds
 * MainActivity and takes the request it started, and consentScreen builds RodoActivity from that
 * same intent so its result can be fed back with receiveResult. Later tests check the stored
 * choices, the query strings and URLs built from them, and the library's own test screen.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.speedometer2.TestSupport.app;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import pl.obsalix.iwamobilesdk.IWA;
import pl.obsalix.rodo.R;
import pl.obsalix.rodo.RodoActivity;
import pl.obsalix.rodo.RodoAppConnector;
import pl.obsalix.rodo.RodoAppConnector.RodoState;
import pl.obsalix.rodo.RodoPrefs;
import pl.obsalix.rodo.RodoUrlBuilder;
import pl.obsalix.rodo.TestActivity;
import pl.zenteno.android.speedometer2.activities.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class ConsentTest {
    private MainActivity main;
    private ShadowActivity.IntentForResult request;

    @After
    public void tearDown() throws Exception {
        // Runs after each test, pass or fail, to reset shared state through TestSupport.
        TestSupport.reset();
    }

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is null when MainActivity started nothing for a result, as for a device that
        // already accepted.
        request = shadowOf(main).getNextStartedActivityForResult();
    }

    private RodoActivity consentScreen() {
        return Robolectric.buildActivity(RodoActivity.class, request.intent).setup().get();
    }

    @Test
    public void freshStartOpensTheConsentScreen() {
        assertEquals(RodoActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(2131100311, request.intent.getIntExtra(RodoAppConnector.EXTRA_ACCEPT_COLOR, 0));
        // The app is not started while consent is pending.
        assertFalse(App.started);
    }

    @Test
    public void acceptStoresConsentStartsAdsAndIsNotAskedAgain() {
        RodoActivity consent = consentScreen();
        consent.findViewById(R.id.rodo_accept).performClick();
        assertTrue(consent.isFinishing());
        // Accepting finishes the screen with RESULT_OK, the result that MainActivity later
        // receives.
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());
        assertTrue(RodoPrefs.getInstance(app()).isAcceptClicked());
        // The consent screen writes rodo_id "1" into the analytics_tracker preferences and logs
        // its own page view.
        assertEquals("1", app().getSharedPreferences("analytics_tracker", 0).getString("rodo_id", null));
        assertTrue(IWA.INSTANCE.pageViews.contains("speedometer_pro_rodo"));

        // Feeds the consent screen's result back to MainActivity as onActivityResult would receive
        // it; idling the looper then runs the pending main-thread work before the checks.
        shadowOf(main).receiveResult(request.intent, shadowOf(consent).getResultCode(), null);
        ShadowLooper.idleMainLooper();
        assertTrue(App.started);
        assertTrue(MobileAds.isInitialized());
        assertEquals(main.getString(R.string.app_id), app().getSharedPreferences("analytics_tracker", 0).getString("app_id", null));
        AdManagerAdView banner = main.findViewById(R.id.adView);
        // The banner's last ad request carries the same "1" under the consent targeting key, while
        // the view itself stays GONE.
        assertEquals("1", banner.getLastRequest().getCustomTargeting().getString(RodoAppConnector.TARGETING_KEY));
        assertEquals(View.GONE, banner.getVisibility());

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A second start finds consent stored and opens no consent screen.
        assertNull(shadowOf(second).getNextStartedActivityForResult());
    }

    @Test
    public void backOnTheConsentScreenClosesTheApp() {
        RodoActivity consent = consentScreen();
        // Leaving by back returns that result to MainActivity, which then finishes instead of
        // starting the app.
        consent.onBackPressed();
        shadowOf(main).receiveResult(request.intent, shadowOf(consent).getResultCode(), null);
        assertTrue(main.isFinishing());
        assertFalse(App.started);
    }

    @Test
    public void storedChoicesDriveTheQueryLevelAndUrls() {
        RodoActivity consent = consentScreen();
        ((CheckBox) consent.findViewById(R.id.rodo_first)).setChecked(false);
        ((CheckBox) consent.findViewById(R.id.rodo_second)).setChecked(true);
        // "Later", with the first box cleared and the second checked, still ends with RESULT_OK
        // and stores these choices.
        consent.findViewById(R.id.rodo_later).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(consent).getResultCode());

        RodoPrefs prefs = RodoPrefs.getInstance(app());
        // The state chooses which keys appear: three for PARTNERS_ANALYTICS and two for
        // ANALYTICS_ASSISTANT, from the same stored choices.
        assertEquals("mi=0&mp=1&an=1", prefs.buildQuery(RodoState.PARTNERS_ANALYTICS));
        assertEquals("an=1&va=0", prefs.buildQuery(RodoState.ANALYTICS_ASSISTANT));
        assertEquals("3", prefs.getConsentLevel());
        RodoUrlBuilder urls = new RodoUrlBuilder(app());
        // The flag or state passed in changes the digits produced from the same stored choices.
        assertEquals(",checked,01100", urls.buildCheckedParam(prefs, false));
        assertEquals(",checked,11110", urls.buildCheckedParam(prefs, RodoState.ANALYTICS.withOnlyAnalyticsToAccept()));
        assertTrue(urls.buildPrivacyUrl(prefs, RodoState.PARTNERS_ANALYTICS_PROFILING, RodoAppConnector.RodoClient.ZENTENO)
                .endsWith("/zenteno/cookies/privacy-policy,checked,01100,app,android,color,2599b9,type,4,lang,en"));

        consent.findViewById(R.id.rodo_privacy_policy).performClick();
        Intent link = shadowOf(consent).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        // The link actually opened uses the upper-case colour and type 1, while buildPrivacyUrl
        // above gave lower case and type 4 for its state.
        assertTrue(link.getDataString().contains(",checked,01100,app,android,color,2599B9,type,1"));
        assertTrue(new RodoUrlBuilder(app()).buildSplashUrl(RodoState.PARTNERS_ANALYTICS_PROFILING, RodoAppConnector.RodoClient.OBSALIX)
                .contains("/cookies/splash3"));
    }

    @Test
    public void testScreenAppliesStatesAndClients() {
        TestActivity test = Robolectric.buildActivity(TestActivity.class).setup().get();
        // The test screen opens the consent screen as soon as it is created.
        assertEquals(RodoActivity.class.getName(), shadowOf(test).getNextStartedActivityForResult().intent.getComponent().getClassName());
        RodoAppConnector connector = RodoAppConnector.getInstance(app());
        int[] buttons = {R.id.pl_obsalix_rodosdk_state_1, R.id.pl_obsalix_rodosdk_state2, R.id.pl_obsalix_rodosdk_state4,
                R.id.pl_obsalix_rodosdk_state5, R.id.pl_obsalix_rodosdk_state6, R.id.pl_obsalix_rodosdk_state7};
        int[] ids = {1, 2, 4, 5, 6, 7};
        for (int i = 0; i < ids.length; i++) {
            test.findViewById(buttons[i]).performClick();
            // Each state button sets the connector's state and shows "state = N"; the loop covers
            // states 1, 2, 4, 5, 6 and 7.
            assertEquals("state = " + ids[i], ((TextView) test.findViewById(R.id.pl_obsalix_rodosdk_stateInfoTextView)).getText());
            assertEquals(ids[i], connector.getRodoState().getStateId());
        }
        ((Spinner) test.findViewById(R.id.pl_obsalix_rodosdk_clientSpinner)).setSelection(1);
        // Runs the spinner's pending selection callback before the client is read.
        ShadowLooper.idleMainLooper();
        assertEquals(RodoAppConnector.RodoClient.OBSALIX, connector.getRodoClient());

        RodoPrefs.getInstance(app()).markAccepted();
        // Clearing data drops the accepted flag that markAccepted just set.
        test.findViewById(R.id.pl_obsalix_rodosdk_buttonClearData).performClick();
        assertFalse(RodoPrefs.getInstance(app()).isAcceptClicked());
        test.findViewById(R.id.pl_obsalix_rodosdk_buttonRodoRegulations).performClick();
        // The regulations button opens exactly the connector's regulations URL.
        assertEquals(connector.getRegulationsUrl(), shadowOf(test).getNextStartedActivity().getDataString());
        test.findViewById(R.id.pl_obsalix_rodosdk_buttonRodoSettings).performClick();
        assertEquals(RodoActivity.class.getName(), shadowOf(test).getNextStartedActivity().getComponent().getClassName());
    }
}
