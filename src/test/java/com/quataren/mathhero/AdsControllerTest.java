/*
 * Checks how AdsController picks a banner size and unit id from a width in pixels, and the banner
 * height it reports. Each test gets a fresh activity and an empty LinearLayout as the hook. Widths
 * are given in dp and multiplied by the screen density.
 */
package com.quataren.mathhero;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

/** Banners for a width. */
@RunWith(RobolectricTestRunner.class)
public class AdsControllerTest {
    private Activity activity;
    private LinearLayout hook;
    private float density;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        hook = new LinearLayout(activity);
        density = activity.getResources().getDisplayMetrics().density;
    }

    @After
    public void clearConfig() {
        // The configured banner id is a static field, so it outlives the test; resetting it keeps
        // one test's value out of the next.
        ConfigController.admob_standard_banner_id = "";
    }

    /**
     * Converts dp to pixels, the unit generateAds expects.
     */
    private AdView banner(int dp) {
        return AdsController.generateAds(activity, hook, dp * density);
    }

    @Test
    public void widestStandardBannerThatFitsWithTheConfiguredUnitId() {
        // 728 dp is the edge for LEADERBOARD: exactly 728 gets it, and one dp less falls to
        // FULL_BANNER.
        assertSame(AdSize.LEADERBOARD, banner(728).getAdSize());
        assertSame(AdSize.FULL_BANNER, banner(727).getAdSize());
        // With no configured id the unit id is the admob_id string resource.
        assertEquals(activity.getString(R.string.admob_id), banner(468).getAdUnitId());
        // After three calls the hook holds one child, not three.
        assertEquals(1, hook.getChildCount());
        // A non-empty configured id takes over from the resource.
        ConfigController.admob_standard_banner_id = "configured";
        AdView small = banner(320);
        assertSame(AdSize.BANNER, small.getAdSize());
        assertEquals("configured", small.getAdUnitId());
        hook.removeAllViews();
        // Below 320 dp no size fits, so null comes back and nothing is added to the emptied hook.
        assertNull(banner(319));
        assertEquals(0, hook.getChildCount());
    }

    @Test
    public void bannerHeightFollowsTheWidthTable() {
        View plain = new View(activity);
        // Heights follow the width: 728 dp gives 90 dp, 500 dp gives 60 dp, and 320 dp or less
        // gives 50 dp, each truncated to int.
        assertEquals((int) (90 * density), AdsController.getAdsHeight(plain, activity, 728 * density));
        assertEquals((int) (60 * density), AdsController.getAdsHeight(plain, activity, 500 * density));
        assertEquals((int) (50 * density), AdsController.getAdsHeight(plain, activity, 320 * density));
        assertEquals((int) (50 * density), AdsController.getAdsHeight(plain, activity, 100 * density));
        // A null view gives a raw 50, not scaled by density, whatever the width.
        assertEquals(50, AdsController.getAdsHeight(null, activity, 728 * density));
        // A real AdView reports its own size's height, even with a width of 0.
        assertEquals(AdSize.LEADERBOARD.getHeightInPixels(activity), AdsController.getAdsHeight(banner(728), activity, 0));
    }

    @Test
    public void unloadedBannerIsSmartWithoutAWidthAndNoneWithoutAUnitId() {
        // The overload with an explicit unit id gives SMART_BANNER for width 0 and does not add it
        // to the hook; an empty id gives null even with a width.
        AdView smart = AdsController.generateAds(activity, hook, 0, "unit");
        assertSame(AdSize.SMART_BANNER, smart.getAdSize());
        assertEquals(0, hook.getChildCount());
        assertNull(AdsController.generateAds(activity, hook, 400 * density, ""));

        ConfigController.admob_standard_banner_id = "configured";
        // The loaded smart banner uses the resource id even though a configured id is set.
        AdsController.generateSmartBanner(activity, hook);
        AdView loaded = (AdView) hook.getChildAt(0);
        assertSame(AdSize.SMART_BANNER, loaded.getAdSize());
        assertEquals(activity.getString(R.string.admob_id), loaded.getAdUnitId());
    }
}
