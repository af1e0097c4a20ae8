// Stand-in for Google Mobile Ads (play-services-ads, not served here): a failed ad request.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message) {
        super(code, message);
    }
}
