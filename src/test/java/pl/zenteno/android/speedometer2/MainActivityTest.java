/*
 * Exercises MainActivity end to end: tab switching, settings applied at creation, back handling,
 * the checks before a trip starts, and a recorded trip from first fix to stop. startTrip grants
 * location, turns GPS on and taps START. It then builds BackgroundLocationService from the very
 * intent the activity sent, because Robolectric only records started services. Fixes go through
 * TestSupport.fix and the digit panels are read as text. The controller field keeps the activity
 * controller so a test can recreate the activity mid-trip.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.speedometer2.TestSupport.app;
import static pl.zenteno.android.speedometer2.TestSupport.fix;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import pl.zenteno.android.speedometer2.activities.MainActivity;
import pl.zenteno.android.speedometer2.services.BackgroundLocationService;
import pl.zenteno.android.speedometer2.views.GradientTextView;
import unnamed.SettingsStorage;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    @Before
    public void setUp() {
        TestSupport.acceptConsent();
    }

    /**
     * Set by start; tripShowsProgressThenReadouts recreates the activity through it.
     */
    private ActivityController<MainActivity> controller;

    private void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Lets work posted during creation run before any assertion.
        ShadowLooper.idleMainLooper();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Joins the three digit texts of a speed panel with bars, so 36 reads "|3|6" with the blank
     * leading digit kept.
     */
    private String digits(int panel) {
        View view = activity.findViewById(panel);
        return ((TextView) view.findViewById(R.id.speed_digit_1)).getText() + "|"
                + ((TextView) view.findViewById(R.id.speed_digit_2)).getText() + "|"
                + ((TextView) view.findViewById(R.id.speed_digit_3)).getText();
    }

    /** START with permission and GPS on, then the recording service runs as Android starts it. */
    private ServiceController<BackgroundLocationService> startTrip() {
        TestSupport.grantLocation();
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        start();
        click(R.id.start_measure);
        // The pages count the trip as running at once: the GPS interval is locked.
        assertFalse(activity.findViewById(R.id.settings_update_interval).isEnabled());
        Intent service = shadowOf(app()).getNextStartedService();
        assertEquals(BackgroundLocationService.class.getName(), service.getComponent().getClassName());
        ServiceController<BackgroundLocationService> controller =
                Robolectric.buildService(BackgroundLocationService.class, service).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        return controller;
    }

    @Test
    public void startsWithoutConsentScreenOnceAcceptedAndTabsSwitchPages() {
        start();
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Page indices do not follow the tab order: history is 1, settings 2 and HUD 3.
        assertEquals(0, activity.viewPager.getCurrentItem());
        click(R.id.gotoHistoryTab);
        assertEquals(1, activity.viewPager.getCurrentItem());
        // The current tab is drawn at full opacity and the others at 0.3.
        assertEquals(1f, activity.findViewById(R.id.gotoHistoryTab).getAlpha(), 0f);
        assertEquals(0.3f, activity.findViewById(R.id.gotoStartTab).getAlpha(), 0f);
        click(R.id.gotoHUDTab);
        assertEquals(3, activity.viewPager.getCurrentItem());
        click(R.id.gotoSettingsTab);
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertEquals(0.3f, activity.findViewById(R.id.gotoHistoryTab).getAlpha(), 0f);
    }

    @Test
    public void appStartConfiguresAnalyticsConsentAndCrashLog() throws Exception {
        // The analytics, consent and crash log setup runs when the application object is created,
        // before any activity, so no start() is needed.
        assertEquals(app().getString(R.string.gemius_id), com.gemius.sdk.Config.getAppName());
        assertEquals("localhost", com.gemius.sdk.audience.AudienceConfig.getSingleton().getHitCollectorHost());
        assertEquals("SpeedometerPRO", pl.obsalix.iwamobilesdk.IWA.INSTANCE.appName);
        assertEquals(pl.obsalix.rodo.RodoAppConnector.RodoClient.ZENTENO,
                pl.obsalix.rodo.RodoAppConnector.getInstance(app()).getRodoClient());
        assertTrue(pl.obsalix.rodo.RodoPrefs.getInstance(app()).shouldAdjustLang());
        assertTrue(((App) app()).getDatabase() != null);

        unnamed.LogUtils.logInfo("Test", "kept line");
        unnamed.LogUtils.logDebug("Test", "dropped line");
        String log = new String(java.nio.file.Files.readAllBytes(new java.io.File(app().getFilesDir(), "crash.log").toPath()));
        assertTrue(log.contains("kept line"));
        // Info lines reach crash.log in the files directory, while debug lines are dropped.
        assertFalse(log.contains("dropped line"));
    }

    @Test
    public void secondBackWithinFourSecondsExits() {
        start();
        activity.onBackPressed();
        // The first press only warns with a toast; the second, straight after, finishes the
        // activity.
        assertFalse(activity.isFinishing());
        assertEquals(activity.getString(R.string.exitInfo), ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void storedBrightnessAndOrientationApplyAtCreation() {
        SettingsStorage.setBrightness(app(), 0.4f);
        SettingsStorage.setOrientation(app(), ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        start();
        // Brightness and orientation come from stored settings as the activity is created.
        assertEquals(0.4f, activity.getWindow().getAttributes().screenBrightness, 0f);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void startWithoutPermissionAsksForIt() {
        start();
        click(R.id.start_measure);
        // Without permission, START only requests it, with code 101, and no service starts.
        assertEquals(101, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void startWithGpsOffOpensLocationSettings() {
        TestSupport.grantLocation();
        shadowOf(app().getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        start();
        click(R.id.start_measure);
        // With GPS off, START sends the user to location settings instead of recording.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(app()).getNextStartedService());
    }

    @Test
    public void tripShowsProgressThenReadouts() throws Exception {
        startTrip();
        Dialog progress = ShadowDialog.getLatestDialog();
        // A progress dialog shows until the first fix arrives.
        assertTrue(progress.isShowing());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_panel).getVisibility());

        fix(0, 52.0, 21.0, 10f);
        assertFalse(progress.isShowing());
        // 10 m/s is 36 km/h, and the first fix is both the current and the max speed.
        assertEquals("|3|6", digits(R.id.speed_panel));
        assertEquals("|3|6", digits(R.id.max_speed_panel));

        // After recreation the activity still shows the last readout and the pause panel, so the
        // trip state outlives the activity.
        activity = controller.recreate().get();
        ShadowLooper.idleMainLooper();
        assertEquals("|3|6", digits(R.id.speed_panel));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.pause_panel).getVisibility());
    }

    @Test
    public void speedOverTheAlertLimitWarns() throws Exception {
        // The fixes at 16 and 14 sit on either side of the limit of 15.
        SettingsStorage.setSpeedAlertEnabled(app(), true);
        SettingsStorage.setSpeedAlertLimit(app(), 15f);
        startTrip();
        GradientTextView digit = activity.findViewById(R.id.speed_panel).findViewById(R.id.speed_digit_3);
        fix(0, 52.0, 21.0, 16f);
        assertTrue(digit.isWarn());
        fix(0, 52.001, 21.0, 14f);
        assertFalse(digit.isWarn());
    }

    @Test
    public void pauseContinueAndStop() throws Exception {
        ServiceController<BackgroundLocationService> service = startTrip();
        fix(0, 52.0, 21.0, 10f);
        View dash = activity.findViewById(R.id.layout_dash);

        click(R.id.toggle_measure_button);
        assertEquals(0.3f, dash.getAlpha(), 0f);
        // Pausing dims the dashboard and turns navigation off in the service.
        assertFalse(service.get().navigationActive);
        fix(0, 52.1, 21.0, 30f);
        // A fix arriving during the pause leaves the readout at 36.
        assertEquals("|3|6", digits(R.id.speed_panel));

        click(R.id.toggle_measure_button);
        assertEquals(1f, dash.getAlpha(), 0f);
        assertTrue(service.get().navigationActive);

        click(R.id.stop_measure);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(BackgroundLocationService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
        assertEquals(503, activity.navigationState);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_buttons_panel).getVisibility());
    }

    @Test
    public void notificationCloseActionStopsTheTrip() {
        startTrip();
        // The "close" action from the notification stops the trip without the confirmation dialog.
        activity.onNewIntent(new Intent(activity, MainActivity.class).setAction("close"));
        assertEquals(503, activity.navigationState);
        assertEquals(BackgroundLocationService.class.getName(),
                shadowOf(app()).getNextStoppedService().getComponent().getClassName());
    }
}
