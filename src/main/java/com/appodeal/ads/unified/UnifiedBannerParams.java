package com.appodeal.ads.unified;

import android.content.Context;

/**
 * The app's banner settings; the SDK's core hands them in.
 */
public interface UnifiedBannerParams {

    boolean useSmartBanners(Context context);

    /**
     * In dp.
     */
    int getMaxWidth(Context context);

    boolean needLeaderBoard(Context context);
}
