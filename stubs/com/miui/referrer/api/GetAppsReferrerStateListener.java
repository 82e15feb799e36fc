/*
 * Stand-in for the Xiaomi install-referrer listener (not served here). AppsFlyer names this
 * interface in a class it loads at init; without the referrer client it skips Xiaomi's referrer.
 */
package com.miui.referrer.api;

public interface GetAppsReferrerStateListener {
    void onGetAppsReferrerSetupFinished(int responseCode);

    void onGetAppsServiceDisconnected();
}
