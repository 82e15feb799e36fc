/* Stand-in for the Google Mobile Ads SDK (not served here): there is no ad server, so no ad ever loads. */
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    private static boolean initialized;

    /**
     * This only sets a flag; nothing is started.
     */
    public static void initialize(Context context) {
        initialized = true;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
