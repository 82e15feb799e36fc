/*
 * Collects about-screen settings in one Bundle through chained setters and turns them into an
 * intent for AboutUsActivity. Each setter writes one extra under the same key AboutUsConnector
 * uses and returns the builder. Calls can therefore come in any order, and repeating one
 * overwrites the earlier value. build copies the bundle into a new intent without starting it, so
 * the caller must pass the result to startActivity.
 */
package pl.zenteno.android.aboutUs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import pl.zenteno.android.aboutUs.ui.AboutUsActivity;

import kotlin.jvm.internal.Intrinsics;

/**
 * Intent builder that's capable of launching the AboutUs activity.
 *
 * @see pl.zenteno.android.aboutUs.ui.AboutUsActivity
 */
public final class AboutUsIntentBuilder {
    /**
     * Keys never set stay absent, so the activity falls back to its defaults. No setter writes the
     * multilanguage flag, so the activity reads its default of true unless the caller adds that
     * extra to the built intent.
     */
    private final Bundle mExtras = new Bundle();

    public final AboutUsIntentBuilder appName(String appName) {
        Intrinsics.checkNotNullParameter(appName, "appName");
        mExtras.putString("pl.zenteno.android.aboutUs.APP_NAME", appName);
        return this;
    }

    public final AboutUsIntentBuilder versionName(String versionName) {
        Intrinsics.checkNotNullParameter(versionName, "versionName");
        mExtras.putString("pl.zenteno.android.aboutUs.APP_VERSION_NAME", versionName);
        return this;
    }

    public final AboutUsIntentBuilder versionCode(int versionCode) {
        mExtras.putInt("pl.zenteno.android.aboutUs.APP_VERSION_CODE", versionCode);
        return this;
    }

    public final AboutUsIntentBuilder withWhiteLogo(boolean logoColorWhite) {
        mExtras.putBoolean("pl.zenteno.android.aboutUs.LOGO_COLOR_WHITE", logoColorWhite);
        return this;
    }

    public final AboutUsIntentBuilder withColorLine(String colorLine) {
        Intrinsics.checkNotNullParameter(colorLine, "colorLine");
        mExtras.putString("pl.zenteno.android.aboutUs.COLOR_LINE", colorLine);
        return this;
    }

    public final AboutUsIntentBuilder withContentPart3(String contentPart3) {
        Intrinsics.checkNotNullParameter(contentPart3, "contentPart3");
        mExtras.putString("pl.zenteno.android.aboutUs.CONTENT_PART3", contentPart3);
        return this;
    }

    public final AboutUsIntentBuilder withLegalIssuesContentPart2(String legalIssuesContentPart2) {
        Intrinsics.checkNotNullParameter(legalIssuesContentPart2, "legalIssuesContentPart2");
        mExtras.putString("pl.zenteno.android.aboutUs.LEGAL_ISSUES_CONTENT2", legalIssuesContentPart2);
        return this;
    }

    public final Intent build(Activity activity) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intent intent = new Intent(activity, AboutUsActivity.class);
        intent.putExtras(mExtras);
        return intent;
    }
}
