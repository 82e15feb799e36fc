/*
 * Launches the about screen activity, or builds its fragment, from a fixed set of app details.
 * Each public static overload null-checks the arguments it takes and fills the values it lacks
 * with empty strings. It then delegates to the single private launchActivity, which packs
 * everything into intent extras under the keys AboutUsActivity reads in onCreate. The fragment
 * overloads instead hand their values to AboutUsFragments.fragmentFactory, with no color line.
 */
package pl.zenteno.android.aboutUs;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import pl.zenteno.android.aboutUs.ui.AboutUsActivity;

import kotlin.jvm.internal.Intrinsics;
import unnamed.LogUtils;

/**
 * <h1>AboutUs Connector</h1>
 * Its used to launch an AboutUs activity (android.app.Activity) or to create the AboutUs fragment.
 *
 * <p>
 * <ul>
 * <li><code> appName </code> - app's name</li>
 * <li><code> appVersionName</code> - app's version name (ie: 1.0.2)</li>
 * <li><code> versionCode </code> - app's version code (as integer - ie: 1020)</li>
 * <li><code> colorLine </code> - color of the line under the toolbar (e.g. #b29168)</li>
 * <li><code> isMultilanguage </code> - app is multi-language</li>
 * <li><code> logoColorWhite </code> - set info logo white</li></ul>
 * </p>
 **/

public final class AboutUsConnector {

    private static String logTag = "AboutUsConnector->";

    /**
     * Private, so INSTANCE is the only object, and the static methods reach launchActivity through
     * it.
     */
    private AboutUsConnector() {
    }

    /**
     * Extra keys must match the strings AboutUsActivity reads. A mismatch quietly gives that
     * activity's defaults: true for multilanguage, 0 for version code, false for white logo and
     * null for strings. Empty strings are stored as real values, and the activity treats an empty
     * color line as no color.
     */
    private void launchActivity(Activity activity, String appNameP, String versionNameP, int versionCodeP, boolean isMultilanguageP, boolean logoColorWhiteP, String colorLineP, String contentPart3, String legalIssuesContentPart2) {
        LogUtils.logDebug(logTag, "startActivity");
        Intent intent = new Intent(activity, AboutUsActivity.class);
        intent.putExtra("pl.zenteno.android.aboutUs.APP_NAME", appNameP);
        intent.putExtra("pl.zenteno.android.aboutUs.APP_VERSION_NAME", versionNameP);
        intent.putExtra("pl.zenteno.android.aboutUs.APP_VERSION_CODE", versionCodeP);
        intent.putExtra("pl.zenteno.android.aboutUs.IS_MULTILANGUAGE", isMultilanguageP);
        intent.putExtra("pl.zenteno.android.aboutUs.CONTENT_PART3", contentPart3);
        intent.putExtra("pl.zenteno.android.aboutUs.LEGAL_ISSUES_CONTENT2", legalIssuesContentPart2);
        intent.putExtra("pl.zenteno.android.aboutUs.COLOR_LINE", colorLineP);
        intent.putExtra("pl.zenteno.android.aboutUs.LOGO_COLOR_WHITE", logoColorWhiteP);

        activity.startActivity(intent);
    }

    /**
     * Built during class initialization, so it exists before any static method below can use it.
     */
    public static final AboutUsConnector INSTANCE = new AboutUsConnector();

    /**
     * Shortest form: color line, content part and legal part all go through as empty strings. A
     * null activity, appName or appVersionName fails at the Intrinsics check before anything is
     * launched.
     */
    public static final void startAboutUsActivity(Activity activity, String appName, String appVersionName, int versionCodeP, boolean isMultilanguageP, boolean logoColorWhiteP) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(appName, "appName");
        Intrinsics.checkNotNullParameter(appVersionName, "appVersionName");
        INSTANCE.launchActivity(activity, appName, appVersionName, versionCodeP, isMultilanguageP, logoColorWhiteP, "","","");
    }

    /**
     * Adds a toolbar line color such as #b29168. The activity passes it to Color.parseColor, so a
     * string that call rejects makes the activity throw while setting up its toolbar.
     */
    public static final void startAboutUsActivity(Activity activity, String appName, String appVersionName, int versionCodeP, boolean isMultilanguageP, boolean logoColorWhiteP, String colorLine) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(appName, "appName");
        Intrinsics.checkNotNullParameter(appVersionName, "appVersionName");
        Intrinsics.checkNotNullParameter(colorLine, "colorLine");
        INSTANCE.launchActivity(activity, appName, appVersionName, versionCodeP, isMultilanguageP, logoColorWhiteP, colorLine,"","");
    }

    /**
     * Supplies the extra content and legal text but leaves the color line empty, so the activity
     * skips coloring the toolbar line.
     */
    public static final void startAboutUsActivity(Activity activity, String appName, String appVersionName, int versionCodeP, boolean isMultilanguageP, boolean logoColorWhiteP, String content_part3, String legal_issues_content_part2) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(appName, "appName");
        Intrinsics.checkNotNullParameter(appVersionName, "appVersionName");
        Intrinsics.checkNotNullParameter(content_part3, "content_part3");
        Intrinsics.checkNotNullParameter(legal_issues_content_part2, "legal_issues_content_part2");
        INSTANCE.launchActivity(activity, appName, appVersionName, versionCodeP, isMultilanguageP, logoColorWhiteP, "",content_part3,legal_issues_content_part2);
    }


    /**
     * Full form. Every string argument is null-checked, so a caller omitting one part must pass an
     * empty string, not null.
     */
    public static final void startAboutUsActivity(Activity activity, String appName, String appVersionName, int versionCodeP, boolean isMultilanguageP, boolean logoColorWhiteP, String colorLine, String content_part3, String legal_issues_content_part2) {
        Intrinsics.checkNotNullParameter(activity, "activity");
        Intrinsics.checkNotNullParameter(appName, "appName");
        Intrinsics.checkNotNullParameter(appVersionName, "appVersionName");
        Intrinsics.checkNotNullParameter(colorLine, "colorLine");
        Intrinsics.checkNotNullParameter(content_part3, "content_part3");
        Intrinsics.checkNotNullParameter(legal_issues_content_part2, "legal_issues_content_part2");
        INSTANCE.launchActivity(activity, appName, appVersionName, versionCodeP, isMultilanguageP, logoColorWhiteP, colorLine,content_part3,legal_issues_content_part2);
    }


    /**
     * Returns the fragment for the caller's own layout. Both content parts reach the factory as
     * empty strings.
     */
    public static final Fragment returnFragment(String appName, String appVersionName, int versionCodeP, boolean isMultilanguageP, boolean logoColorWhiteP) {
        Intrinsics.checkNotNullParameter(appName, "appName");
        Intrinsics.checkNotNullParameter(appVersionName, "appVersionName");
        return AboutUsFragments.fragmentFactory.newInstance(appName, appVersionName, versionCodeP, isMultilanguageP, logoColorWhiteP, "","");
    }

    /**
     * Same as above but with the caller's content parts. There is no color line, because the
     * factory call takes none.
     */
    public static final Fragment returnFragment(String appName, String appVersionName, int versionCodeP, boolean isMultilanguageP, boolean logoColorWhiteP, String content_part3, String legal_issues_content_part2) {
        Intrinsics.checkNotNullParameter(appName, "appName");
        Intrinsics.checkNotNullParameter(appVersionName, "appVersionName");
        Intrinsics.checkNotNullParameter(content_part3, "content_part3");
        Intrinsics.checkNotNullParameter(legal_issues_content_part2, "legal_issues_content_part2");
        return AboutUsFragments.fragmentFactory.newInstance(appName, appVersionName, versionCodeP, isMultilanguageP, logoColorWhiteP, content_part3, legal_issues_content_part2);
    }
}
