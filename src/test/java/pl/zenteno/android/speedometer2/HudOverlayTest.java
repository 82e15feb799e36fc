/*
 * Checks the HUD page and the floating speed window against location fixes fed through
 * TestSupport.fix while BackgroundLocationService runs. The HUD tests open MainActivity on the HUD
 * tab and start the service by hand, because Robolectric only records the services an app starts.
 * The overlay tests toggle the draw-over-apps permission through ShadowSettings and watch which
 * service or activity the app starts. The window is also checked for dragging, and for stopping
 * when a status event arrives on the default EventBus.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.speedometer2.TestSupport.app;
import static pl.zenteno.android.speedometer2.TestSupport.fix;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

import pl.zenteno.android.speedometer2.activities.MainActivity;
import pl.zenteno.android.speedometer2.services.BackgroundLocationService;
import pl.zenteno.android.speedometer2.services.SpeedOverlayWindow;
import pl.zenteno.android.speedometer2.views.GradientTextView;
import unnamed.LocationServiceStatusEvent;
import unnamed.SettingsEvent;
import unnamed.SettingsStorage;

@RunWith(RobolectricTestRunner.class)
public class HudOverlayTest {
    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        // The permission is static shadow state, so it is turned off again before the next test.
        ShadowSettings.setCanDrawOverlays(false);
        TestSupport.reset();
    }

    @Before
    public void setUp() {
        TestSupport.acceptConsent();
        TestSupport.grantLocation();
    }

    private void openHud() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.gotoHUDTab).performClick();
        ShadowLooper.idleMainLooper();
        // startCommand(0, 1) passes no flags and start id 1, the way Android delivers a first
        // start.
        Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
    }

    /**
     * Joins the texts of the given views, each followed by a bar, so a blank digit shows as an
     * empty field, as in "||9|".
     */
    private static String digits(View parent, int... ids) {
        StringBuilder text = new StringBuilder();
        for (int id : ids) text.append(((TextView) parent.findViewById(id)).getText()).append('|');
        return text.toString();
    }

    @Test
    public void hudShowsEachFixInTheUnitAndWarnsOverTheLimit() throws Exception {
        // Unit 1 shows as mph on screen.
        SettingsStorage.setUnit(app(), 1);
        SettingsStorage.setSpeedAlertEnabled(app(), true);
        SettingsStorage.setSpeedAlertLimit(app(), 20f);
        openHud();
        View hud = activity.findViewById(R.id.speedNumbers);
        assertEquals("mph", ((TextView) activity.findViewById(R.id.unit)).getText().toString());

        fix(0, 52.0, 21.0, 50f);
        // 50 m/s is about 111.8 mph, shown as 112 and over the limit of 20.
        assertEquals("1|1|2|", digits(hud, R.id.t1, R.id.t2, R.id.t3));
        assertTrue(((GradientTextView) hud.findViewById(R.id.t3)).isWarn());
        fix(0, 52.001, 21.0, 4f);
        // 4 m/s is about 8.9 mph, shown as 9 with the leading digits blank.
        assertEquals("||9|", digits(hud, R.id.t1, R.id.t2, R.id.t3));
        assertFalse(((GradientTextView) hud.findViewById(R.id.t3)).isWarn());
        fix(0, 52.002, 21.0, 500f);
        // 500 m/s is over 1,100 mph, which is held at 999 in three digits.
        assertEquals("9|9|9|", digits(hud, R.id.t1, R.id.t2, R.id.t3));
    }

    @Test
    public void pauseOnTheStartPageDimsTheHud() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.start_measure).performClick();
        Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        ShadowLooper.idleMainLooper();
        // A pause made on the start page must carry over to the HUD page opened afterwards.
        activity.findViewById(R.id.toggle_measure_button).performClick();
        activity.findViewById(R.id.gotoHUDTab).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0.3f, activity.findViewById(R.id.speed_container).getAlpha(), 0f);
        // Toggling again resumes the trip and brings the HUD back to full opacity.
        activity.findViewById(R.id.toggle_measure_button).performClick();
        assertEquals(1f, activity.findViewById(R.id.speed_container).getAlpha(), 0f);
    }

    @Test
    public void overlayEntryWithPermissionStartsTheWindowAndCloses() {
        ShadowSettings.setCanDrawOverlays(true);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.gotoSettingsTab).performClick();
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.settings_gps).performClick();
        // With the permission granted, the settings entry starts SpeedOverlayWindow and finishes
        // the activity, so only the window remains.
        assertEquals(SpeedOverlayWindow.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void overlayEntryWithoutPermissionAsksForIt() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // SettingsEvent(105) reaches the same command directly, without going through the settings
        // page.
        activity.onCommand(new SettingsEvent(105));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals(activity.getString(R.string.overlayInfo), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());

        // A cancelled result with the permission still missing starts nothing.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(null, shadowOf(app()).getNextStartedService());
        ShadowSettings.setCanDrawOverlays(true);
        // The same cancelled result starts the window once the permission is present, so the
        // permission decides, not the result code.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(SpeedOverlayWindow.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void floatingWindowShowsSpeedMovesOpensAndCloses() throws Exception {
        ServiceController<SpeedOverlayWindow> controller = Robolectric.buildService(SpeedOverlayWindow.class).create();
        SpeedOverlayWindow window = controller.get();
        Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        fix(0, 52.0, 21.0, 10f);
        // 10 m/s is 36 km/h in the default unit, shown with the first digit blank.
        assertEquals("|3|6|", digits(window.speedView, R.id.speed_digit_1, R.id.speed_digit_2, R.id.speed_digit_3));

        // A tap on the window opens MainActivity.
        window.overlayLayout.performClick();
        Intent open = shadowOf(app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        window.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        window.overlayLayout.performLongClick();
        window.overlayLayout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 150, 120, 0));
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.overlayLayout.getLayoutParams();
        // The window moves by the finger's offset from the down point: 150 minus 100 gives 50, and
        // 120 minus 100 gives 20.
        assertEquals(50, params.x);
        assertEquals(20, params.y);

        window.speedView.getRootView().findViewById(R.id.ivCancelWidget).performClick();
        // The close button makes the service stop itself.
        assertTrue(shadowOf(window).isStoppedBySelf());
    }

    @Test
    public void floatingWindowEndsWithTheTrip() {
        SpeedOverlayWindow window = Robolectric.buildService(SpeedOverlayWindow.class).create().get();
        EventBus.getDefault().post(new LocationServiceStatusEvent(501));
        // Status 501 leaves the window open; 503, the state MainActivity holds after a trip is
        // stopped, closes it.
        assertFalse(shadowOf(window).isStoppedBySelf());
        EventBus.getDefault().post(new LocationServiceStatusEvent(503));
        assertTrue(shadowOf(window).isStoppedBySelf());
    }
}
