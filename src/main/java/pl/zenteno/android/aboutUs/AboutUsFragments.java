/*
 * Builds AboutUsFragment instances: the given texts and flags are packed into one AboutUsOptions
 * parcelable under AboutUsFragment.ARG_OPTIONS, which the fragment unpacks when its view is
 * created.
 */
package pl.zenteno.android.aboutUs;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import pl.zenteno.android.aboutUs.connector.AboutUsOptions;
import pl.zenteno.android.aboutUs.ui.AboutUsFragment;

/** Makes the About fragment with its options as the argument; a missing text becomes empty. */
public final class AboutUsFragments {
    /**
     * The single shared factory; the private constructor keeps it the only one.
     */
    public static final AboutUsFragments fragmentFactory = new AboutUsFragments();

    private AboutUsFragments() {
    }

    public Fragment newInstance(String appName, String appVersionName, int versionCode, boolean isMultilanguage,
                                boolean logoWhite, String contentPart3, String legalIssuesContentPart2) {
        Bundle args = new Bundle();
        // Null texts become empty strings, so the fragment never sets a null text on its views.
        args.putParcelable(AboutUsFragment.ARG_OPTIONS, new AboutUsOptions(orEmpty(appName), orEmpty(appVersionName),
                versionCode, isMultilanguage, logoWhite, orEmpty(contentPart3), orEmpty(legalIssuesContentPart2)));
        Fragment fragment = new AboutUsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    private static String orEmpty(String text) {
        return text == null ? "" : text;
    }
}
