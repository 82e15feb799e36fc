/* Stand-in for the Google Mobile Ads SDK (not served here): there is no ad server, so no ad ever loads. */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
