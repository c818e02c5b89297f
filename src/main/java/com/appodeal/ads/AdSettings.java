package com.appodeal.ads;

import android.content.Context;

public class AdSettings {

    /**
     * Decides whether an ad of this eCPM may be shown; the SDK's core hands it in.
     */
    public interface EcpmChecker {

        boolean isEcpmAllowed(Context context, AdType adType, double ecpm);
    }
}
