/*
 * Holds two flags for a request controller. Per AdRequestControllerTest, retainOnUse keeps a
 * polled config in the queue.
 */
package com.appodeal.ads;

public class AdRequestParams {

    private final boolean cacheEnabled;
    private final boolean retainOnUse;

    public AdRequestParams(boolean cacheEnabled, boolean retainOnUse) {
        this.cacheEnabled = cacheEnabled;
        this.retainOnUse = retainOnUse;
    }

    public boolean isCacheEnabled() {
        return cacheEnabled;
    }

    public boolean isRetainOnUse() {
        return retainOnUse;
    }
}
