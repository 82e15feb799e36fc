/*
 * Assembles privacy-page URLs from a fixed host, the client's path prefix, a page path, and
 * trailing segments written as ",key,value". The checked digits come from RodoPrefs and the color
 * from a field that setColor normalizes. The language segment is added only when the RodoPrefs
 * singleton allows it and the device locale is not Polish.
 */
package pl.obsalix.rodo;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

public class RodoUrlBuilder {
    public Context context;
    /**
     * Holds hex digits without '#'. colorParam appends the value as it is, so after setColor it
     * normally has six digits.
     */
    public String color = "2599b9";

    public RodoUrlBuilder(Context context) {
        this.context = context;
    }

    public String buildOptOutUrl(RodoPrefs prefs, RodoAppConnector.RodoState state, RodoAppConnector.RodoClient client) {
        final StringBuilder url = new StringBuilder("https://privacy.example/app" + client.getUrlPrefix() + "/cookies/privacy-policy-action");
        // When the state's flag is true, buildCheckedParam forces the first, second and profiling
        // digits to 1, while analytics and voice assistant keep their stored values.
        url.append(buildCheckedParam(prefs, state.withOnlyAnalyticsToAccept()));
        url.append(getAppSuffix());
        url.append(colorParam());
        url.append(langParam());

        return url.toString();
    }

    public String getTermsUrl() {
        return "http://company.example/regulamin-aplikacje" + langParam();
    }

    public String buildPrivacyUrl(RodoPrefs prefs, RodoAppConnector.RodoState state, RodoAppConnector.RodoClient client) {
        // Passes false, so every digit shows the stored choice. Unlike the other URLs, it also
        // appends the state id as a type segment.
        return "https://privacy.example/app" + client.getUrlPrefix() +
                "/cookies/privacy-policy" + buildCheckedParam(prefs, false) +
                getAppSuffix() + colorParam() + typeParam(state) + langParam();
    }

    public String buildSplashUrl(RodoAppConnector.RodoState state, RodoAppConnector.RodoClient client) {
        String prefix;

        // Only the two profiling states get the splash3 page; every other state gets splash2.
        if (state == RodoAppConnector.RodoState.PARTNERS_ANALYTICS_PROFILING || state == RodoAppConnector.RodoState.PARTNERS_ANALYTICS_PROFILING_ASSISTANT)
            prefix = "/cookies/splash3";
        else
            prefix = "/cookies/splash2";

        return "https://privacy.example/app" + client.getUrlPrefix() +
                prefix + getAppSuffix() + colorParam() + langParam();
    }

    public final String buildCheckedParam(RodoPrefs prefs, boolean onlyAnalytics) {
        // Gives five digits in a fixed order: first, second, third, profiling, voice assistant. On
        // fresh prefs with onlyAnalytics false this yields ",checked,10100", and with
        // onlyAnalytics true it yields ",checked,11110".
        return ",checked,"
                + toInt(onlyAnalytics || prefs.isFirstChecked())
                + toInt(onlyAnalytics || prefs.isSecondChecked())
                + toInt(prefs.isThirdChecked())
                + toInt(onlyAnalytics || prefs.isProfilingChecked())
                + toInt(prefs.isVoiceAssistantChecked());
    }

    public final String getAppSuffix() {
        return ",app,android";
    }

    public final String colorParam() {
        return ",color," + color;
    }

    public final String langParam() {
        // Reads the flag through the RodoPrefs singleton, not through any instance passed in. An
        // empty return leaves the language to the page.
        if (RodoPrefs.getInstance(context).shouldAdjustLang() && !Locale.getDefault().getLanguage().equals("pl"))
            return ",lang,en";
        else
            return "";
    }

    public final int toInt(boolean b) {
        return b ? 1 : 0;
    }

    public final String typeParam(RodoAppConnector.RodoState state) {
        return ",type," + state.getStateId();
    }

    // Drops a leading '#' and, for 8-digit ARGB values, the alpha part
    public void setColor(String newColor) {
        // For example, "#FF2599B9" becomes "FF2599B9" and then "2599B9". "#2599b9" becomes
        // "2599b9", and any length other than 8 is kept whole.
        if (newColor.startsWith("#")) {
            this.color = newColor.substring(1);
        } else {
            this.color = newColor;
        }

        if (color.length() == 8) this.color = color.substring(2);

        Log.d("RODO_URL_MANAGER", "setColor: " + color);
    }
}
