/*
 * Loads an AdMob banner view and reports its outcome to a callback. load creates the view and
 * chooses an adaptive, smart, leaderboard or standard size with a matching height in dp. It then
 * attaches a listener holding that view and height and starts the load. The listener forwards
 * clicks, failures and successful loads, and onDestroy detaches it and releases the view.
 */
package com.appodeal.ads.adapters.admob.banner;

import android.app.Activity;

import com.appodeal.ads.adapters.admob.AdmobNetwork;
import com.appodeal.ads.unified.UnifiedAdUtils;
import com.appodeal.ads.unified.UnifiedBanner;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;

public class AdmobBanner extends UnifiedBanner<AdmobNetwork.AdmobBannerConfig> {

    private AdView adView;

    @Override
    public void load(final Activity activity,
                     UnifiedBannerParams networkParams,
                     final AdmobNetwork.AdmobBannerConfig adUnitParams,
                     final UnifiedBannerCallback callback) throws Exception {
        adView = new AdView(activity);
        adView.setAdUnitId(adUnitParams.adUnitId);
        float screenHeightInDp = UnifiedAdUtils.getScreenHeightInDp(activity);
        // Height for the standard banner; the adaptive, smart and leaderboard branches overwrite
        // it.
        int adHeight = 50;
        if (adUnitParams.adaptive && networkParams.useSmartBanners(activity)) {
            AdSize adSize = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(
                    activity, networkParams.getMaxWidth(activity));
            adView.setAdSize(adSize);
            adHeight = adSize.getHeight();
        } else if (adUnitParams.smart && networkParams.useSmartBanners(activity)) {
            adView.setAdSize(AdSize.SMART_BANNER);
            // Smart banner height follows screen height: for example 380 dp gives 32, 600 gives 50
            // and 800 gives 90.
            if (screenHeightInDp <= 400) {
                adHeight = 32;
            } else if (screenHeightInDp > 720) {
                adHeight = 90;
            } else {
                adHeight = 50;
            }
        } else {
            if (networkParams.needLeaderBoard(activity)) {
                adView.setAdSize(AdSize.LEADERBOARD);
                adHeight = 90;
            } else {
                adView.setAdSize(AdSize.BANNER);
            }
        }
        // The listener captures this view and the height computed above, and reports both when the
        // load succeeds.
        adView.setAdListener(new AdmobBannerListener(this, callback, adView, adHeight));
        adView.loadAd(adUnitParams.adRequest);
    }

    @Override
    public void onDestroy() {
        if (adView != null) {
            // Clearing the listener before destroying the view keeps it from calling back into a
            // released banner.
            adView.setAdListener(null);
            adView.destroy();
            adView = null;
        }
    }

    static final class AdmobBannerListener extends AdListener {

        private final AdmobBanner owner;
        private final UnifiedBannerCallback callback;
        private final AdView adView;
        private final int height;

        AdmobBannerListener(AdmobBanner owner,
                            UnifiedBannerCallback callback,
                            AdView adView,
                            int height) {
            this.owner = owner;
            this.callback = callback;
            this.adView = adView;
            this.height = height;
        }

        @Override
        public void onAdClicked() {
            super.onAdClicked();
            callback.onAdClicked();
        }

        @Override
        public void onAdFailedToLoad(LoadAdError loadAdError) {
            super.onAdFailedToLoad(loadAdError);
            // The error is printed only when present, but the load failure is always reported,
            // with the error passed through mapError even when null.
            if (loadAdError != null) {
                callback.printError(loadAdError.getMessage(), loadAdError.getCode());
            }
            callback.onAdLoadFailed(AdmobNetwork.mapError(loadAdError));
        }

        @Override
        public void onAdLoaded() {
            super.onAdLoaded();
            // The size is read from the view at load time, so the check covers whatever size load
            // applied.
            AdSize size = adView.getAdSize();
            if (size != AdSize.LEADERBOARD && size != AdSize.BANNER) {
                // Only non-fixed sizes are refreshed on rotation.
                owner.setRefreshOnRotate(true);
            }
            // Reports the height fixed in load rather than one measured from the view.
            callback.onAdLoaded(adView, -1, height);
        }
    }
}
