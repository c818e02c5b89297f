package com.appodeal.ads;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the ad with the highest eCPM among the ready ads and the new ads it was shown, until
 * reset; on equal eCPM the one seen first stays.
 */
public abstract class AdSelectionStrategy<AdObjectType extends AdObject> {

    private AdObjectType selected;

    public void select(AdRequestController<AdObjectType> controller, AdObjectType newAd) {
        List<AdObjectType> candidates = new ArrayList<>(controller.getReadyAds());
        candidates.add(newAd);
        for (AdObjectType ad : candidates) {
            if (ad != null && (selected == null || ad.getEcpm() > selected.getEcpm())) {
                selected = ad;
            }
        }
    }

    public AdObjectType getSelected() {
        return selected;
    }

    public void reset() {
        selected = null;
    }
}
