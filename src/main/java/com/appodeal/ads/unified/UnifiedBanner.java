package com.appodeal.ads.unified;

import android.app.Activity;

/**
 * A network's banner adapter; the SDK's core creates it and hands it the params and callback.
 */
public abstract class UnifiedBanner<NetworkParams> {

    private boolean refreshOnRotate;

    public abstract void load(Activity activity, UnifiedBannerParams params, NetworkParams networkParams, UnifiedBannerCallback callback) throws Exception;

    public abstract void onDestroy();

    public void setRefreshOnRotate(boolean refreshOnRotate) {
        this.refreshOnRotate = refreshOnRotate;
    }

    public boolean isRefreshOnRotate() {
        return refreshOnRotate;
    }
}
