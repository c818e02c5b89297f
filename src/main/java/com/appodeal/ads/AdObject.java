package com.appodeal.ads;

import com.appodeal.ads.unified.UnifiedBanner;

import java.util.List;

/**
 * One network ad: the adapter that loads it, the request that records it, its placements and
 * its eCPM. Its id is its request's id.
 */
public class AdObject {

    private final AdRequest2 request;
    private final UnifiedBanner<?> unifiedAd;
    private final List<?> placements;
    private final double ecpm;

    public AdObject(AdRequest2 request, UnifiedBanner<?> unifiedAd, List<?> placements, double ecpm) {
        this.request = request;
        this.unifiedAd = unifiedAd;
        this.placements = placements;
        this.ecpm = ecpm;
    }

    public AdRequest2 getRequest() {
        return request;
    }

    public String getId() {
        return request.getId();
    }

    public boolean hasPlacements() {
        return placements != null && !placements.isEmpty();
    }

    public List<?> getPlacements() {
        return placements;
    }

    public double getEcpm() {
        return ecpm;
    }

    /**
     * Releases the network ad through its adapter.
     */
    public void destroy() {
        unifiedAd.onDestroy();
    }
}
