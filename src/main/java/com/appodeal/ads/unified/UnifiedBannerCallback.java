package com.appodeal.ads.unified;

import android.view.View;

import com.appodeal.ads.LoadingError;

import java.util.Map;

/**
 * Told what a banner adapter's load gives; the SDK's core hands it in.
 */
public interface UnifiedBannerCallback {

    void onAdLoaded(View view, int width, int height);

    void onAdLoadFailed(LoadingError error);

    void onAdClicked();

    void onAdExpired();

    void printError(String message, Object code);

    void onAdInfoRequested(Map<String, String> adInfo);
}
