/*
 * Loads a BidMachine banner for the unified banner flow and relays its events through the supplied
 * callback. load builds a request from the network configurer, picks a size, creates a view with a
 * listener and starts loading. The nested listener forwards load, failure, click and expiry
 * events, reporting the chosen size as width and height. onDestroy releases the request and view
 * kept in fields by load.
 */
package com.appodeal.ads.adapters.bidmachine.adunits;

import android.app.Activity;

import com.appodeal.ads.adapters.bidmachine.BidMachineNetwork;
import com.appodeal.ads.unified.UnifiedBanner;
import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;

import io.bidmachine.banner.BannerListener;
import io.bidmachine.banner.BannerRequest;
import io.bidmachine.banner.BannerSize;
import io.bidmachine.banner.BannerView;
import io.bidmachine.utils.BMError;

public class BidMachineBannerAdapter extends UnifiedBanner<BidMachineNetwork.BannerRequestConfigurer> {

    private BannerView bannerView;

    private BannerRequest bannerRequest;

    @Override
    public void load(Activity activity, UnifiedBannerParams params, BidMachineNetwork.BannerRequestConfigurer configurer, UnifiedBannerCallback callback) throws Exception {
        // A leaderboard-capable screen gets 728x90; otherwise the banner falls back to 320x50.
        BannerSize bannerSize = params.needLeaderBoard(activity) ? BannerSize.Size_728x90 : BannerSize.Size_320x50;
        BannerRequest.Builder builder = new BannerRequest.Builder();

        // Apply the network-level request parameters before the size is set
        configurer.configureRequest(builder);

        bannerRequest = builder.setSize(bannerSize)
                .build();
        bannerView = new BannerView(activity);
        // The listener is attached before load so no load event is missed, and it carries the size
        // so a 320x50 banner reports 320 by 50.
        bannerView.setListener(new BannerCallbackListener(callback, bannerSize));
        bannerView.load(bannerRequest);
    }

    @Override
    public void onDestroy() {
        // onDestroy may run before load or more than once; the null checks and resets skip already
        // released objects.
        if (bannerRequest != null) {
            bannerRequest.destroy();
            bannerRequest = null;
        }
        if (bannerView != null) {
            bannerView.destroy();
            bannerView = null;
        }
    }

    private static class BannerCallbackListener implements BannerListener {

        private final UnifiedBannerCallback callback;
        private final BannerSize size;

        BannerCallbackListener(UnifiedBannerCallback callback, BannerSize bannerSize) {
            this.callback = callback;
            this.size = bannerSize;
        }

        @Override
        public void onAdLoaded(BannerView bannerView) {
            // Auction details are passed on before the loaded view, so they arrive before the load
            // notice.
            callback.onAdInfoRequested(BidMachineNetwork.toAdInfo(bannerView.getAuctionResult()));
            callback.onAdLoaded(bannerView, size.width, size.height);
        }

        @Override
        public void onAdLoadFailed(BannerView bannerView, BMError bmError) {
            // The raw error is reported first, then the mapped error ends the load.
            BidMachineNetwork.reportError(callback, bmError);
            callback.onAdLoadFailed(BidMachineNetwork.mapError(bmError));
        }

        @Override
        public void onAdImpression(BannerView bannerView) {

        }

        @Override
        public void onAdClicked(BannerView bannerView) {
            callback.onAdClicked();
        }

        @Override
        public void onAdExpired(BannerView bannerView) {
            callback.onAdExpired();
        }

        @Override
        public void onAdShown(BannerView bannerView) {

        }
    }
}
