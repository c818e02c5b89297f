/*
 * Records, as one text line per event, what a banner adapter reports, and keeps the loaded view;
 * tests read both after a load. It also builds banner params that return fixed values.
 */
package com.appodeal.ads;

import android.content.Context;
import android.view.View;

import com.appodeal.ads.unified.UnifiedBannerCallback;
import com.appodeal.ads.unified.UnifiedBannerParams;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Records what a banner adapter reports, one line per event, and keeps the loaded view.
 */
public class RecordingCallback implements UnifiedBannerCallback {

    public final List<String> events = new ArrayList<>();
    /**
     * Stays null until onAdLoaded runs, and after that holds only the last loaded view.
     */
    public View view;

    @Override
    public void onAdLoaded(View view, int width, int height) {
        this.view = view;
        // For example, width 320 and height 50 record "loaded 320x50".
        events.add("loaded " + width + "x" + height);
    }

    @Override
    public void onAdLoadFailed(LoadingError error) {
        events.add("failed " + error);
    }

    @Override
    public void onAdClicked() {
        events.add("clicked");
    }

    @Override
    public void onAdExpired() {
        events.add("expired");
    }

    @Override
    public void printError(String message, Object code) {
        events.add("error " + code + " " + message);
    }

    @Override
    public void onAdInfoRequested(Map<String, String> adInfo) {
        // Records only placement_id, one of the two keys BidMachineNetwork.toAdInfo sets; a map
        // without it records "info null".
        events.add("info " + adInfo.get("placement_id"));
    }

    /**
     * Each getter ignores the context and returns the value fixed here.
     */
    public static UnifiedBannerParams params(boolean smart, int maxWidth, boolean leaderBoard) {
        return new UnifiedBannerParams() {
            @Override
            public boolean useSmartBanners(Context context) {
                return smart;
            }

            @Override
            public int getMaxWidth(Context context) {
                return maxWidth;
            }

            @Override
            public boolean needLeaderBoard(Context context) {
                return leaderBoard;
            }
        };
    }
}
