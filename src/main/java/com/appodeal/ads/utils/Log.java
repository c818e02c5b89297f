package com.appodeal.ads.utils;

public class Log {

    public static final String TAG = "AdSdk";

    /**
     * Writes one line, e.g. "Banner [Network Error] Admob - (3) No fill".
     */
    public static void log(String adType, String event, String message) {
        android.util.Log.d(TAG, adType + " [" + event + "] " + message);
    }

    public static void log(Throwable throwable) {
        android.util.Log.e(TAG, "Error", throwable);
    }
}
