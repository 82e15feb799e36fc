/*
 * Drives the settings page of MainActivity through its real views and dialogs. Each test checks
 * that a choice lands in SettingsStorage and takes effect on screen, in the theme, in the window
 * or in the location service. setUp accepts consent, builds the activity and opens the settings
 * tab. click then drains the main looper, so dialogs and posted work are ready before the next
 * assertion. Dialogs are found through ShadowDialog's latest dialog, so each step reads whichever
 * dialog the last click opened; TestSupport.reset clears singletons and the database afterwards.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.zenteno.android.speedometer2.TestSupport.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.graphics.ColorUtils;

import com.google.android.material.textfield.TextInputLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import pl.zenteno.android.aboutUs.ui.AboutUsActivity;
import pl.zenteno.android.speedometer2.activities.MainActivity;
import pl.zenteno.android.speedometer2.activities.TrackActivity;
import pl.zenteno.android.speedometer2.services.BackgroundLocationService;
import unnamed.AnalyticsTracker;
import unnamed.SettingsEvent;
import unnamed.SettingsStorage;
import unnamed.SpeedCalculator;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Reassigned by the reset test, which needs an activity built after its trip was saved.
     */
    private MainActivity activity;

    @After
    public void tearDown() throws Exception {
        TestSupport.reset();
    }

    /**
     * Kept so the theme test can fetch the instance that replaces the activity after it is
     * recreated.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // Consent is recorded before the activity is built, so it is already accepted at creation.
        TestSupport.acceptConsent();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        click(R.id.gotoSettingsTab);
    }

    private void click(int id) {
        // Idling after the click runs whatever the click posted, such as showing a dialog or
        // switching pages.
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private AlertDialog dialog() {
        // Returns only the most recently shown dialog, so a stale one is read if the last click
        // opened none.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void unitIsStoredOnOkAndEveryPageShowsIt() {
        click(R.id.settings_units);
        // Picking item 2 and then cancelling stores nothing. The unit stays 0, and reopening the
        // list shows 0 checked.
        dialog().getListView().performItemClick(null, 2, 2);
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0, SettingsStorage.getUnit(app()));

        click(R.id.settings_units);
        assertEquals(0, dialog().getListView().getCheckedItemPosition());
        // Item 1 with OK stores 1. The new label shows on the settings row, the unit view and the
        // start tab's speed label.
        dialog().getListView().performItemClick(null, 1, 1);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, SettingsStorage.getUnit(app()));
        assertEquals("mph", text(R.id.settings_units_value));
        assertEquals("mph", text(R.id.unit));
        click(R.id.gotoStartTab);
        assertEquals("mph", text(R.id.speed_unit_label));
    }

    @Test
    public void themeChoiceRestartsOnTheSettingsPage() {
        click(R.id.settings_theme);
        // The theme list applies its choice on the tap alone, with no OK button, and the activity
        // is recreated.
        dialog().getListView().performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals(R.style.AppTheme_Light, SpeedCalculator.getThemeRes(app()));

        // controller.get now returns the replacement. It reopens on page 2, the settings page, and
        // resolves the light accent color.
        MainActivity restarted = controller.get();
        assertTrue(restarted != activity);
        assertEquals(2, restarted.viewPager.getCurrentItem());
        TypedValue accent = new TypedValue();
        restarted.getTheme().resolveAttribute(R.attr.c_accent, accent, true);
        assertEquals(restarted.getColor(R.color.accent_light), accent.data);
        // The new background has luminance above 0.5, while the replaced activity stays below it.
        // Row text on it keeps a contrast ratio above 4.5.
        assertTrue(ColorUtils.calculateLuminance(background(restarted)) > 0.5);
        assertTrue(ColorUtils.calculateLuminance(background(activity)) < 0.5);
        TextView label = (TextView) ((ViewGroup) restarted.findViewById(R.id.settings_units)).getChildAt(0);
        assertTrue(ColorUtils.calculateContrast(label.getCurrentTextColor(), background(restarted)) > 4.5);
        // A freshly built activity still opens on page 0, so landing on settings comes only from
        // the theme restart.
        assertEquals(0, Robolectric.buildActivity(MainActivity.class).setup().get().viewPager.getCurrentItem());

        // The trip detail screen must also keep its values readable on the light background.
        Intent trip = new Intent(app(), TrackActivity.class).putExtra("pl.zenteno.android.speedometer2.TRACE_ID", HistoryTest.saveTrip(1, 1000, 100_000, 20));
        TrackActivity details = Robolectric.buildActivity(TrackActivity.class, trip).setup().get();
        TextView value = details.findViewById(R.id.traceDistanceValueTv);
        assertTrue(ColorUtils.calculateContrast(value.getCurrentTextColor(), background(details)) > 4.5);
    }

    private static int background(Activity activity) {
        // Assumes the window background is a plain ColorDrawable; any other drawable makes this
        // cast throw.
        return ((ColorDrawable) activity.getWindow().getDecorView().getBackground()).getColor();
    }

    @Test
    public void speedAlertSwitchAndLimitDialog() {
        // This switch drives the speed-alert flag. It is marked pressed before clicking, and each
        // click then flips the stored value.
        SwitchCompat alert = activity.findViewById(R.id.settings_switch_night_mode);
        alert.setPressed(true);
        alert.performClick();
        assertTrue(SettingsStorage.isSpeedAlertEnabled(app()));
        alert.performClick();
        assertFalse(SettingsStorage.isSpeedAlertEnabled(app()));

        click(R.id.settings_custom);
        AlertDialog limit = dialog();
        // The limit dialog is titled in km/h and opens with 60.01, with OK disabled for that text.
        assertEquals("Speed alert limit (km/h)", ((TextView) limit.findViewById(R.id.alertTitle)).getText().toString());
        EditText field = limit.findViewById(R.id.dialog_custom_value_edit);
        TextInputLayout layout = limit.findViewById(R.id.dialog_custom_value_layout);
        assertEquals("60.01", field.getText().toString());
        assertFalse(limit.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        // Rejected inputs keep OK disabled: empty text, which also sets an error, 1234, a comma
        // decimal and three decimals. Then 90 enables OK and clears the error.
        field.setText("");
        assertFalse(limit.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertNotNull(layout.getError());
        field.setText("1234");
        assertFalse(limit.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        field.setText("12,5");
        assertFalse(limit.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        field.setText("80.255");
        assertFalse(limit.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        field.setText("90");
        assertTrue(limit.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        assertNull(layout.getError());
        limit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // 90 is stored as 25, which is 90 divided by 3.6. Saving also turns the alert on and
        // checks the switch, and the row shows 90.0.
        assertEquals(25f, SettingsStorage.getSpeedAlertLimit(app()), 0.001f);
        assertTrue(SettingsStorage.isSpeedAlertEnabled(app()));
        assertEquals("90.0", text(R.id.settings_custom_value));
        assertTrue(alert.isChecked());
    }

    @Test
    public void brightnessSliderAndAutomatic() {
        click(R.id.settings_brightness);
        SeekBar slider = dialog().findViewById(R.id.brightnessSeekBar);
        CheckBox automatic = dialog().findViewById(R.id.brightnessAutoCheckBox);
        // Brightness starts automatic, which disables the slider.
        assertTrue(automatic.isChecked());
        assertFalse(slider.isEnabled());

        automatic.setChecked(false);
        slider.setProgress(7);
        // The stop-touch callback is invoked by hand, as when a drag ends. Progress 7 gives 0.7,
        // which is stored and applied to the window at once.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals(0.7f, SettingsStorage.getBrightness(app()), 0.001f);
        assertEquals(0.7f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

        // Turning automatic back on stores -1 and disables the slider again.
        automatic.setChecked(true);
        assertEquals(-1f, SettingsStorage.getBrightness(app()), 0f);
        assertFalse(slider.isEnabled());
    }

    @Test
    public void orientationLock() {
        SwitchCompat lock = activity.findViewById(R.id.settings_switch_landscape);
        // Locking stores sensor portrait and applies it to the activity; unlocking stores -1.
        lock.setChecked(true);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, SettingsStorage.getOrientation(app()));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        lock.setChecked(false);
        assertEquals(-1, SettingsStorage.getOrientation(app()));
    }

    @Test
    public void gpsIntervalIsLockedWhileRecording() {
        Spinner interval = activity.findViewById(R.id.settings_update_interval);
        // Spinner position 2 stores an interval of 3. A service started afterwards requests GPS
        // updates every 3000 ms.
        interval.setSelection(2);
        ShadowLooper.idleMainLooper();
        assertEquals(3, SettingsStorage.getUpdateInterval(app()));
        TestSupport.grantLocation();
        Robolectric.buildService(BackgroundLocationService.class).create().startCommand(0, 1);
        LocationManager locations = app().getSystemService(LocationManager.class);
        assertEquals(3000, shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        // SettingsEvent 102 disables the interval spinner and the reset row; 106 enables both
        // again.
        activity.onCommand(new SettingsEvent(102));
        assertFalse(interval.isEnabled());
        assertFalse(activity.findViewById(R.id.settings_reset).isEnabled());
        activity.onCommand(new SettingsEvent(106));
        assertTrue(interval.isEnabled());
        assertTrue(activity.findViewById(R.id.settings_reset).isEnabled());
    }

    @Test
    public void resetAsksThenEmptiesTheHistory() {
        // The trip is saved before a new activity is built, so the history has an entry and the
        // empty message is hidden.
        HistoryTest.saveTrip(1, 1000, 100_000, 20);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(R.id.gotoSettingsTab);
        assertEquals(View.GONE, activity.findViewById(R.id.no_logs_message).getVisibility());
        // Confirming the reset dialog removes every trace and brings the empty message back.
        click(R.id.settings_reset);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AnalyticsTracker.getTraces(app()).isEmpty());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_logs_message).getVisibility());
    }

    @Test
    public void rateAndMoreAppsUseTheStoreOrTheWeb() {
        // By default the shadow application records any started intent, so the store URIs are read
        // back as built.
        click(R.id.settings_rate);
        assertEquals("market://details?id=" + app().getPackageName(), shadowOf(activity).getNextStartedActivity().getDataString());
        click(R.id.settings_more_apps);
        assertEquals("market://search?q=pub:ExampleDev", shadowOf(activity).getNextStartedActivity().getDataString());

        // With checkActivities on, an intent that nothing resolves throws, and the rate row then
        // opens the web page instead. The browser entry registered below resolves that page.
        shadowOf(app()).checkActivities(true);
        String web = "https://play.google.com/store/apps/details?id=" + app().getPackageName();
        shadowOf(app().getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser());
        click(R.id.settings_rate);
        assertEquals(web, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    private static ResolveInfo browser() {
        // Just enough activity info for the shadow package manager to report the web intent as
        // resolvable.
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        return info;
    }

    @Test
    public void aboutOpensTheAboutScreen() {
        // The about screen receives the app name and version name as extras.
        click(R.id.settings_about);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(AboutUsActivity.class.getName(), about.getComponent().getClassName());
        assertEquals("Speedometer", about.getStringExtra("pl.zenteno.android.aboutUs.APP_NAME"));
        assertEquals("1.0", about.getStringExtra("pl.zenteno.android.aboutUs.APP_VERSION_NAME"));
    }
}
