package com.quataren.mathhero;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The start, the title screen and ad consent. */
@RunWith(RobolectricTestRunner.class)
public class TitleScreenTest {

    /**
     * The title fragment sits in the activity's content view, so it is found by
     * android.R.id.content; anything else there would fail the cast.
     */
    private static MainFragment fragment(MainActivity activity) {
        return (MainFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void startShowsTheTitleAndSetsUpTheServices() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        ApplicationClass app = (ApplicationClass) activity.getApplication();
        // Setup activates the app-event logger with the application and creates the app tracker.
        assertSame(app, AppEventsLogger.activatedApp);
        assertTrue(app.mTrackers.containsKey(ApplicationClass.TrackerName.APP_TRACKER));
        assertTrue(GoogleAnalytics.getInstance(app).startedActivities.contains(activity));

        assertNotNull(((ImageView) activity.findViewById(R.id.logo)).getDrawable());
        assertNotNull(((ImageView) activity.findViewById(R.id.sign)).getColorFilter());
        assertNotNull(activity.findViewById(R.id.main_text2).getAnimation());
        // The splash hides itself later on a timer, so its GONE state is polled for.
        Game.waitFor(() -> activity.findViewById(R.id.splash).getVisibility() == View.GONE);

        controller.pause().stop();
        assertFalse(GoogleAnalytics.getInstance(app).startedActivities.contains(activity));
        controller.destroy();

        // Consent was given on the first start, so the next start shows a banner.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wrapper must hold exactly one AdView, with the unit id from the admob_id resource.
        ViewGroup banner = again.findViewById(R.id.adView);
        assertEquals(1, banner.getChildCount());
        assertEquals(again.getString(R.string.admob_id), ((AdView) banner.getChildAt(0)).getAdUnitId());
        // A refresh loads the banner again; it stays the wrapper's one child.
        ((AdView) banner.getChildAt(0)).loadAd(AdsController.getAdRequest());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void tapOnTheTitleOpensTheGame() {
        Game game = new Game();
        assertEquals(TrainerActivity.class.getName(), game.intent.getComponent().getClassName());
        assertFalse(game.intent.getBooleanExtra("game", true));
        // The title activity finishes itself once it has started the game.
        assertTrue(game.main.isFinishing());
        game.close();
    }

    @Test
    public void consentIsAskedBeforeAdsAreRequested() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = fragment(activity);
        // canRequestAds reads the stored consent flag, so true here means the consent flow
        // finished during setup.
        assertTrue(fragment.consentInformation.canRequestAds());
        assertTrue(fragment.isMobileAdsInitializeCalled.get());
        // The banner was not requested before consent was given.
        assertNull(fragment.adView);
    }

    @Test
    public void withoutTheConsentQuestionAdsStartAtOnce() {
        // commit writes synchronously, so the flag is off before the activity starts; that skips
        // the consent flow and adds the banner on the first start.
        PreferenceManager.getDefaultSharedPreferences(org.robolectric.RuntimeEnvironment.getApplication())
                .edit().putBoolean(ConfigController.IS_ASK_GDPR, false).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MainFragment fragment = fragment(activity);
        assertNull(fragment.consentInformation);
        assertTrue(fragment.isMobileAdsInitializeCalled.get());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.adView)).getChildCount());
    }
}
