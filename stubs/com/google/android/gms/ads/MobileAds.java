// Stand-in for Google Mobile Ads (play-services-ads, not served here): the SDK's start.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
