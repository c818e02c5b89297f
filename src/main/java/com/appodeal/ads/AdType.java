/*
 * Lists the ad types the request code handles, each with a display name.
 */
package com.appodeal.ads;

public enum AdType {
    Banner("Banner");

    private final String displayName;

    AdType(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }
}
