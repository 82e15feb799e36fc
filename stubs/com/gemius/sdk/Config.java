/* Stand-in for the Gemius audience SDK (not served here): it records what it is given. */
package com.gemius.sdk;

public class Config {
    private static boolean loggingEnabled;
    private static String appName;
    private static String appVersion;

    /**
     * The flag is only stored here; no logging is switched on.
     */
    public static void setLoggingEnabled(boolean enabled) {
        loggingEnabled = enabled;
    }

    public static void setAppInfo(String name, String version) {
        appName = name;
        appVersion = version;
    }

    public static String getAppName() {
        return appName;
    }
}
