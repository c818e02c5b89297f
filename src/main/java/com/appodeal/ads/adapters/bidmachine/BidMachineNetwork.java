/*
 * Connects the BidMachine SDK to the unified banner callback. A configurer sets a unit's placement
 * id on a request builder, and toAdInfo turns an auction result into the map passed to
 * onAdInfoRequested. BidMachine errors are forwarded as message and code, and mapError maps them
 * to the SDK's loading errors.
 */
package com.appodeal.ads.adapters.bidmachine;

import com.appodeal.ads.LoadingError;
import com.appodeal.ads.unified.UnifiedBannerCallback;

import java.util.HashMap;
import java.util.Map;

import io.bidmachine.banner.BannerRequest;
import io.bidmachine.models.AuctionResult;
import io.bidmachine.utils.BMError;

public class BidMachineNetwork {

    /**
     * Sets a BidMachine banner unit's request parameters, its placement id, on a request.
     */
    public static class BannerRequestConfigurer {

        private final String placementId;

        public BannerRequestConfigurer(String placementId) {
            this.placementId = placementId;
        }

        public void configureRequest(BannerRequest.Builder builder) {
            // The placement id comes from the unit's config; BannerExample passes its "unit"
            // value.
            builder.setPlacementId(placementId);
        }
    }

    /**
     * Builds a fresh map with two keys, auction_id and placement_id; RecordingCallback reads only
     * the second.
     */
    public static Map<String, String> toAdInfo(AuctionResult auctionResult) {
        Map<String, String> adInfo = new HashMap<>();
        adInfo.put("auction_id", auctionResult.getId());
        adInfo.put("placement_id", auctionResult.getPlacementId());
        return adInfo;
    }

    /**
     * Passes BidMachine's message and code through unchanged to printError, which in BannerExample
     * goes on to the controller's logErrorMessage.
     */
    public static void reportError(UnifiedBannerCallback callback, BMError error) {
        callback.printError(error.getMessage(), error.getCode());
    }

    public static LoadingError mapError(BMError error) {
        // The error must not be null, since its code is read at once. For example, TIMEOUT gives
        // TimeoutError, recorded as TimeOutReached, and any code not listed gives InternalError.
        switch (error.getCode()) {
            case BMError.NO_CONTENT:
                return LoadingError.NoFill;
            case BMError.CONNECTION:
                return LoadingError.ConnectionError;
            case BMError.TIMEOUT:
                return LoadingError.TimeoutError;
            case BMError.INCORRECT_AD_UNIT:
                return LoadingError.IncorrectAdunit;
            default:
                return LoadingError.InternalError;
        }
    }
}
