package com.appodeal.ads;

import android.text.TextUtils;

public class StatusFormatter {

    /**
     * A network's status as configs give it, made readable: "admob" becomes "Admob" and
     * "my_network" becomes "My network".
     */
    public static String formatStatus(String status) {
        if (TextUtils.isEmpty(status)) {
            return status;
        }
        return Character.toUpperCase(status.charAt(0)) + status.substring(1).replace('_', ' ');
    }
}
