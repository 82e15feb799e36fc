/*
 * Deprecated callback for reporting that a mediation banner adapter failed to receive an ad, with
 * its error code.
 */
package unnamed;

import androidx.annotation.RecentlyNonNull;

import com.google.ads.AdRequest;
import com.google.ads.mediation.MediationBannerAdapter;

@Deprecated
public interface BannerAdErrorListener {
    void onFailedToReceiveAd(@RecentlyNonNull MediationBannerAdapter<?, ?> mediationBannerAdapter, @RecentlyNonNull AdRequest.ErrorCode errorCode);
}
