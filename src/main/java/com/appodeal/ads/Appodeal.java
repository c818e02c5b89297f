/*
 * Shares one app context statically; tests set it before use.
 */
package com.appodeal.ads;

import android.content.Context;

public class Appodeal {

    public static Context context;
}
