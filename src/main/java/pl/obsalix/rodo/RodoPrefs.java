/*
 * Keeps the user's privacy-consent choices in a private SharedPreferences file as one boolean per
 * key, and turns them into the forms other code consumes. Setters write with apply, and getters
 * read with per-key defaults: the first and third flags default to true and all others default to
 * false. The same stored flags are read by isStateAccepted, buildQuery, getConsentLevel and
 * getTrackingParams, so each of them reflects whatever setters ran last. One shared instance is
 * created lazily by getInstance.
 */
package pl.obsalix.rodo;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;

public class RodoPrefs {
    /**
     * Volatile is what makes the double-checked locking in getInstance valid: without it another
     * thread could see a non-null reference to a half-built object.
     */
    public static volatile RodoPrefs instance;
    public SharedPreferences prefs;

    /**
     * The constructor is public, so a caller can bypass getInstance, but any such instance still
     * reads and writes the same "rodo_preferences" file.
     */
    public RodoPrefs(Context context) {
        prefs = context.getSharedPreferences("rodo_preferences", Context.MODE_PRIVATE);
    }

    /**
     * The context is used only by the call that creates the instance. Every later call ignores its
     * argument and returns that first instance.
     */
    public static RodoPrefs getInstance(Context context) {
        if (instance == null) {
            synchronized (RodoPrefs.class) {
                if (instance == null) {
                    instance = new RodoPrefs(context);
                }
            }
        }

        return instance;
    }

    public void markFirstTimeDisplayed() {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // getter called right after sees the new value.
        prefs.edit().putBoolean("first_time_display", true).apply();
    }

    public void markAccepted() {
        prefs.edit().putBoolean("accept_clicked", true).apply();
    }

    public void setThirdChecked(boolean selected) {
        prefs.edit().putBoolean("third_checked", selected).apply();
    }

    public void markCheckboxChanged() {
        prefs.edit().putBoolean("is_checkbox_changed", true).apply();
    }

    public void markRemindLater() {
        prefs.edit().putBoolean("remind_later_clicked", true).apply();
    }

    public void setFirstChecked(boolean selected) {
        prefs.edit().putBoolean("first_checked", selected).apply();
    }

    public void setSecondChecked(boolean selected) {
        prefs.edit().putBoolean("second_checked", selected).apply();
    }

    public void setProfilingChecked(boolean selected) {
        prefs.edit().putBoolean("profiling_checked", selected).apply();
    }

    public void setVoiceAssistantChecked(boolean selected) {
        prefs.edit().putBoolean("voice_assistant_checked", selected).apply();
    }

    /**
     * Writes the same key as markRemindLater, but can also set it back to false.
     */
    public void setRemindLater(boolean val) {
        prefs.edit().putBoolean("remind_later_clicked", val).apply();
    }

    public boolean isCheckboxChanged() {
        return prefs.getBoolean("is_checkbox_changed", false);
    }

    public boolean isVoiceAssistantChecked() {
        return prefs.getBoolean("voice_assistant_checked", false);
    }

    public boolean isFirstChecked() {
        // Defaults to true, so on a fresh install the first consent reads as given even though
        // nothing was stored.
        return prefs.getBoolean("first_checked", true);
    }

    public boolean isSecondChecked() {
        return prefs.getBoolean("second_checked", false);
    }

    public boolean isThirdChecked() {
        return prefs.getBoolean("third_checked", true);
    }

    public boolean isProfilingChecked() {
        return prefs.getBoolean("profiling_checked", false);
    }

    public boolean isAcceptClicked() {
        return prefs.getBoolean("accept_clicked", false);
    }

    public boolean isRemindLaterClicked() {
        return prefs.getBoolean("remind_later_clicked", false);
    }

    public void setShouldAdjustLang(boolean val) {
        prefs.edit().putBoolean("should_adjust_lang", val).apply();
    }

    public boolean shouldAdjustLang() {
        return prefs.getBoolean("should_adjust_lang", false);
    }

    // True when every consent required by the given state is checked
    public boolean isStateAccepted(RodoAppConnector.RodoState state) {
        // On fresh prefs the third and first flags are true and the second is false, so
        // PARTNERS_ANALYTICS gives false while ANALYTICS gives true. The assistant variants test
        // the same flags as their plain states and ignore the voice-assistant flag. Any state not
        // listed counts as accepted.
        switch (state) {
            case ANALYTICS:
                return isThirdChecked();
            case ANALYTICS_ASSISTANT:
                return isThirdChecked();
            case PARTNERS_ANALYTICS:
                return isThirdChecked() && isFirstChecked() && isSecondChecked();
            case PARTNERS_ANALYTICS_PROFILING:
                return isThirdChecked() && isFirstChecked() && isSecondChecked() && isProfilingChecked();
            case PARTNERS_ANALYTICS_PROFILING_ASSISTANT:
                return isThirdChecked() && isFirstChecked() && isSecondChecked() && isProfilingChecked();
            case POCZTA_INT:
                return isThirdChecked();
            case POCZTA_INT_ASSISTANT:
                return isThirdChecked();
            default:
                return true;
        }
    }

    public void clear() {
        // Removes every key in this file, so each getter falls back to its default afterwards.
        prefs.edit().clear().apply();
    }

    public String buildQuery(RodoAppConnector.RodoState state) {
        // The result has no leading '?', and it is empty for states not listed. On fresh prefs,
        // PARTNERS_ANALYTICS gives "mi=1&mp=0&an=1" and ANALYTICS_ASSISTANT gives "an=1&va=0".
        StringBuffer query = new StringBuffer();

        switch (state) {
            default:
                break;
            case ANALYTICS:
                query.append("an=");
                query.append(toInt(isThirdChecked()));
                break;
            case ANALYTICS_ASSISTANT:
                query.append("an=");
                query.append(toInt(isThirdChecked()));
                query.append("&va=");
                query.append(toInt(isVoiceAssistantChecked()));
                break;
            case PARTNERS_ANALYTICS:
                query.append("mi=");
                query.append(toInt(isFirstChecked()));
                query.append("&mp=");
                query.append(toInt(isSecondChecked()));
                query.append("&an=");
                query.append(toInt(isThirdChecked()));
                break;
            case PARTNERS_ANALYTICS_PROFILING:
                query.append("mi=");
                query.append(toInt(isFirstChecked()));
                query.append("&mp=");
                query.append(toInt(isSecondChecked()));
                query.append("&an=");
                query.append(toInt(isThirdChecked()));
                query.append("&pf=");
                query.append(toInt(isProfilingChecked()));
                break;
            case PARTNERS_ANALYTICS_PROFILING_ASSISTANT:
                query.append("mi=");
                query.append(toInt(isFirstChecked()));
                query.append("&mp=");
                query.append(toInt(isSecondChecked()));
                query.append("&an=");
                query.append(toInt(isThirdChecked()));
                query.append("&pf=");
                query.append(toInt(isProfilingChecked()));
                query.append("&va=");
                query.append(toInt(isVoiceAssistantChecked()));
                break;
            case POCZTA_INT:
                query.append("an=");
                query.append(toInt(isThirdChecked()));
                break;
            case POCZTA_INT_ASSISTANT:
                query.append("an=");
                query.append(toInt(isThirdChecked()));
                query.append("&va=");
                query.append(toInt(isVoiceAssistantChecked()));
                break;
        }

        return query.toString();
    }

    /**
     * Once the checkbox-changed flag is set, only the first two flags decide the level. For
     * example, first true and second false gives "2", and both false gives "4". Without that flag,
     * an accept click gives "1", and every other case gives "5" whether or not remind-later was
     * clicked.
     */
    public String getConsentLevel() {
        if (isCheckboxChanged()) {
            if (isFirstChecked() && isSecondChecked())
                return "1";
            else if (isFirstChecked())
                return "2";
            else if (isSecondChecked())
                return "3";
            else
                return "4";
        } else if (isAcceptClicked())
            return "1";
        else if (isRemindLaterClicked())
            return "5";
        else if (!isAcceptClicked() && !isRemindLaterClicked())
            return "5";
        else
            return "";
    }

    public final int toInt(boolean b) {
        return b ? 1 : 0;
    }

    public List<Pair<String, String>> getTrackingParams() {
        // Each value is the string "true" or "false", and the five pairs always come in the same
        // order.
        return new ArrayList<Pair<String, String>>() {{
            add(new Pair<>("adOwn", String.valueOf(isFirstChecked())));
            add(new Pair<>("adPartners", String.valueOf(isSecondChecked())));
            add(new Pair<>("analytics", String.valueOf(isThirdChecked())));
            add(new Pair<>("profiling", String.valueOf(isProfilingChecked())));
            add(new Pair<>("voiceAssistant", String.valueOf(isVoiceAssistantChecked())));
        }};
    }

}
