/*
 * Connects the AdMob banner adapter to the SDK. A config object carries what one unit needs to
 * load, and mapError turns AdMob's load error codes into the SDK's loading errors, each of which
 * carries the request result to record.
 */
package com.appodeal.ads.adapters.admob;

import com.appodeal.ads.LoadingError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;

public class AdmobNetwork {

    /**
     * What an AdMob banner unit's config gives the adapter.
     */
    public static class AdmobBannerConfig {

        /**
         * Unit id taken from the unit's config; BannerExample passes its "unit" value here, which
         * may be empty.
         */
        public final String adUnitId;
        public final boolean adaptive;
        public final boolean smart;
        public final AdRequest adRequest;

        public AdmobBannerConfig(String adUnitId, boolean adaptive, boolean smart, AdRequest adRequest) {
            this.adUnitId = adUnitId;
            this.adaptive = adaptive;
            this.smart = smart;
            this.adRequest = adRequest;
        }
    }

    /**
     * A null error, or a code without its own meaning, is an internal error.
     */
    public static LoadingError mapError(LoadAdError error) {
        if (error == null) {
            return LoadingError.InternalError;
        }
        // For example, ERROR_CODE_NO_FILL gives NoFill, recorded as NoFill, while
        // ERROR_CODE_INVALID_REQUEST gives IncorrectAdunit, which is recorded as Exception.
        switch (error.getCode()) {
            case AdRequest.ERROR_CODE_INVALID_REQUEST:
                return LoadingError.IncorrectAdunit;
            case AdRequest.ERROR_CODE_NETWORK_ERROR:
                return LoadingError.ConnectionError;
            case AdRequest.ERROR_CODE_NO_FILL:
                return LoadingError.NoFill;
            default:
                return LoadingError.InternalError;
        }
    }
}
