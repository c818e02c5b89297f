// Stand-in for BidMachine's BannerListener (not the real SDK).
package io.bidmachine.banner;

import io.bidmachine.utils.BMError;

public interface BannerListener {

    void onAdLoaded(BannerView bannerView);

    void onAdLoadFailed(BannerView bannerView, BMError bmError);

    void onAdImpression(BannerView bannerView);

    void onAdClicked(BannerView bannerView);

    void onAdExpired(BannerView bannerView);

    void onAdShown(BannerView bannerView);
}
