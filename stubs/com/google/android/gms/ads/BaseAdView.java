// Stand-in for Google Mobile Ads (play-services-ads, not served here): a banner view. A request
// with a unit id is filled and answered with onAdLoaded on the main thread; without one it fails.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public abstract class BaseAdView extends ViewGroup {
    private String adUnitId = "";
    private AdSize adSize;
    private AdListener adListener;
    private final Handler main = new Handler(Looper.getMainLooper());

    protected BaseAdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public AdSize getAdSize() {
        return adSize;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        main.post(() -> {
            if (adListener == null) return;
            if (adUnitId == null || adUnitId.isEmpty())
                adListener.onAdFailedToLoad(new LoadAdError(1, "Invalid request: no ad unit id."));
            else
                adListener.onAdLoaded();
        });
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        main.removeCallbacksAndMessages(null);
        adListener = null;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
    }
}
