/* Stand-in for the Google Mobile Ads SDK (not served here): there is no ad server, so no ad ever loads. */
package com.google.android.gms.ads.admanager;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

public class AdManagerAdView extends FrameLayout {
    private AdListener adListener;
    private AdManagerAdRequest lastRequest;

    public AdManagerAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        this.adListener = listener;
    }

    public AdManagerAdRequest getLastRequest() {
        return lastRequest;
    }

    /** The request fails once the caller's current turn ends, as a request to an absent server would. */
    public void loadAd(AdManagerAdRequest request) {
        // No ad unit or ad size is needed or checked, unlike the SDK, which requires both before
        // loading.
        lastRequest = request;
        post(() -> {
            if (adListener != null) {
                adListener.onAdFailedToLoad(new LoadAdError(LoadAdError.ERROR_CODE_NO_FILL, "No ad server"));
            }
        });
    }
}
