/*
 * Robolectric tests of the About screen library as the app drives it. The connector's overloads
 * and the intent builder must put the right extras, keyed by KEY plus a name, and AboutUsActivity
 * must show them. A host Activity starts the screen, the test takes the recorded intent from the
 * host's shadow, and then builds AboutUsActivity from that intent. The fragment path is checked
 * through its options object and a parcel round trip.
 */
package pl.zenteno.android.speedometer2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;

import pl.zenteno.android.aboutUs.AboutUsConnector;
import pl.zenteno.android.aboutUs.AboutUsIntentBuilder;
import pl.zenteno.android.aboutUs.R;
import pl.zenteno.android.aboutUs.connector.AboutUsOptions;
import pl.zenteno.android.aboutUs.ui.AboutUsActivity;
import pl.zenteno.android.aboutUs.ui.AboutUsFragment;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {
    private static final String KEY = "pl.zenteno.android.aboutUs.";

    @After
    public void tearDown() throws Exception {
        // Runs after every test, pass or fail, to reset shared test state through TestSupport.
        TestSupport.reset();
    }

    private static Intent started(Activity host) {
        // Robolectric records the intents passed to startActivity; this takes the oldest one off
        // that queue, so each call returns the next start.
        return shadowOf(host).getNextStartedActivity();
    }

    @Test
    public void aboutScreenShowsNameVersionAndContents() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Positional arguments: name, version name, version code, two flags, line colour, third
        // content part and second legal part.
        AboutUsConnector.startAboutUsActivity(host, "Speedo", "2.1", 21, false, true, "#b29168", "part three", "legal two");
        Intent intent = started(host);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        // Runs the tasks queued on the main thread, so views filled later are in place before the
        // assertions.
        ShadowLooper.idleMainLooper();
        // With the flags given here the title is "O aplikacji"; the builder test, which sets no
        // flags, sees "About the app".
        assertEquals("O aplikacji", about.getSupportActionBar().getTitle());
        assertEquals(Color.parseColor("#b29168"), ((ColorDrawable) about.findViewById(R.id.line_toolbar).getBackground()).getColor());
        assertEquals("Speedo", ((TextView) about.findViewById(R.id.aboutUs_appName)).getText().toString());
        // The version line joins the version name and code: "2.1" and 21 give "Version 2.1 (21)".
        assertEquals("Version 2.1 (21)", ((TextView) about.findViewById(R.id.aboutUs_version)).getText().toString());
        assertEquals("part three", ((TextView) about.findViewById(R.id.aboutUs_contentPart3)).getText().toString());
        assertEquals("legal two", ((TextView) about.findViewById(R.id.aboutUs_legalIssuesContentPart2)).getText().toString());

        // The toolbar's home item finishes the screen.
        about.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(about.isFinishing());
    }

    @Test
    public void everyOverloadOpensTheAboutScreenWithItsExtras() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        AboutUsConnector.startAboutUsActivity(host, "A", "1", 1, true, false);
        Intent plain = started(host);
        assertEquals(AboutUsActivity.class.getName(), plain.getComponent().getClassName());
        // The overload without a colour still puts COLOR_LINE, as an empty string, since
        // getStringExtra would give null for a missing extra.
        assertEquals("", plain.getStringExtra(KEY + "COLOR_LINE"));
        assertTrue(plain.getBooleanExtra(KEY + "IS_MULTILANGUAGE", false));

        AboutUsConnector.startAboutUsActivity(host, "A", "1", 1, true, false, "#000000");
        assertEquals("#000000", started(host).getStringExtra(KEY + "COLOR_LINE"));

        AboutUsConnector.startAboutUsActivity(host, "A", "1", 1, true, false, "c3", "l2");
        Intent contents = started(host);
        assertEquals("", contents.getStringExtra(KEY + "COLOR_LINE"));
        assertEquals("c3", contents.getStringExtra(KEY + "CONTENT_PART3"));
        assertEquals("l2", contents.getStringExtra(KEY + "LEGAL_ISSUES_CONTENT2"));
    }

    @Test
    public void builderIntentCarriesOnlyTheExtrasSet() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        Intent intent = new AboutUsIntentBuilder().appName("B").versionCode(7).build(host);
        Bundle extras = intent.getExtras();
        // Only appName and versionCode were set, so exactly two extras exist.
        assertEquals(2, extras.size());
        assertEquals("B", extras.getString(KEY + "APP_NAME"));
        assertEquals(7, extras.getInt(KEY + "APP_VERSION_CODE"));

        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("About the app", about.getSupportActionBar().getTitle());
        assertEquals("B", ((TextView) about.findViewById(R.id.aboutUs_appName)).getText().toString());
    }

    @Test
    public void returnedFragmentCarriesItsOptionsThroughAParcel() {
        Fragment fragment = AboutUsConnector.returnFragment("C", "3.0", 30, false, true, "x", "y");
        assertTrue(fragment instanceof AboutUsFragment);
        AboutUsOptions options = fragment.requireArguments().getParcelable(AboutUsFragment.ARG_OPTIONS);
        // The seven arguments come back as an equal AboutUsOptions stored under ARG_OPTIONS.
        assertEquals(new AboutUsOptions("C", "3.0", 30, false, true, "x", "y"), options);

        Parcel parcel = Parcel.obtain();
        options.writeToParcel(parcel, 0);
        // Writing leaves the position at the end; rewinding to 0 lets createFromParcel read from
        // the start.
        parcel.setDataPosition(0);
        assertEquals(options, AboutUsOptions.CREATOR.createFromParcel(parcel));
        AboutUsOptions defaults = new AboutUsOptions("D", "1", 1);
        // The three-argument constructor defaults to multilanguage on and white logo off.
        assertTrue(defaults.isMultilanguage());
        assertFalse(defaults.getLogoWhite());
    }
}
