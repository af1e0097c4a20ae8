/*
 * Base fragment for the game's screens that sets up shared services across the lifecycle.
 * onActivityCreated loads config, measures the screen, and checks Google Play services and the
 * network. It then creates the GameHelper, which onStart and onStop drive. Ads go through
 * checkGDPR, which gathers consent when configured and leads to initializeMobileAdsSdk, and
 * through generateAds, which builds a banner from ads_id once a subclass has set it and
 * adView_wrapper. Sound effects play from the shared SoundPool through SoundRunnable on worker
 * threads, and onDestroy releases the banner, the view tree and the pool.
 */
package com.quataren.mathhero;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class FragmentClass extends Fragment {
    final protected String TAG = "MathHero";
    final protected String ADS_TAG = "MathHero Ads";
    /**
     * Stays null unless onActivityCreated finds a network, the game flag and Play services
     * together, so every use checks it first.
     */
    public GameHelper mHelper;
    protected String ads_id;
    /**
     * Shared by every consent path in checkGDPR so that MobileAds.initialize is reached at most
     * once per fragment instance.
     */
    final protected AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    protected ViewGroup adView_wrapper;
    protected View parent_view;
    protected boolean isLarge = false;
    protected boolean isExtraLarge = false;
    protected AdView adView;
    protected boolean google_play_services_available;
    /**
     * Plays up to two streams at once on the music stream; created in onCreate and released in
     * onDestroy.
     */
    protected SoundPool sp;
    protected float screen_w;
    protected float screen_h;
    protected float screenDensity;
    public static final int RATE_NOW = 100;
    public static final int FB_SHARE = 200;
    public static final int REQUEST_GAME = 300;
    protected String interstitial_id;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "Fragment onCreate");
        isLarge = false;
        isExtraLarge = false;
        sp = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
    }

    @Override
    public void onResume() {
        // adView is null until generateAds builds a banner, so the catch also covers the case
        // where none exists yet.
        try {
            adView.resume();
        } catch (Exception e) {
        }
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (google_play_services_available) {
            if (mHelper != null)
                mHelper.onStop();
        }
    }

    @Override
    public void onPause() {
        try {
            adView.pause();
        } catch (Exception e) {
        }
        Log.i(TAG, "Fragment Pause");
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.i(TAG, "Fragment onSaveInstanceState");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "Fragment onDestroy");
        // Teardown order: destroy the banner, strip background callbacks and children from the
        // inflated tree, drop the view references, then release the sound pool.
        if (adView != null)
            adView.destroy();
        Typefaces.unbindDrawables(parent_view);
        parent_view = null;
        adView_wrapper = null;
        adView = null;
        if (sp != null)
            sp.release();
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (google_play_services_available) {
            if (mHelper != null)
                mHelper.onStart(getActivity());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        try {
            // Any failure to load the config is swallowed and setup continues.
            ConfigController.loadConfig(getActivity());
        } catch (Exception e) {
        }
        try {
            // isLarge turns true only when this layout inflates without throwing; any failure
            // leaves it false, and the same holds for isExtraLarge below.
            View present = getActivity().getLayoutInflater().inflate(R.layout.large, null);
            if (present != null)
                isLarge = true;
        } catch (Exception e) {
        }
        try {
            View present2 = getActivity().getLayoutInflater().inflate(R.layout.extra_large, null);
            if (present2 != null)
                isExtraLarge = true;
        } catch (Exception e) {
        }
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(metrics);
        screen_w = metrics.widthPixels;
        screen_h = metrics.heightPixels;
        screenDensity = metrics.density;
        boolean is_googleplay_support = true;
        // Play services count as unavailable only when disabled, invalid or missing; any other
        // result, such as an update being required, still counts as available.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SERVICE_DISABLED)
            is_googleplay_support = false;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SERVICE_INVALID)
            is_googleplay_support = false;
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(getActivity()) == ConnectionResult.SERVICE_MISSING)
            is_googleplay_support = false;
        google_play_services_available = is_googleplay_support;
        boolean has_game = true;
        // Without a "game" extra the helper is allowed; with one, the extra's value decides.
        if (getActivity().getIntent().hasExtra("game"))
            has_game = getActivity().getIntent().getBooleanExtra("game", true);
        ConnectivityManager conMgr = (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] nets = conMgr.getAllNetworkInfo();
        boolean has_net = false;
        // Any single connected network is enough, so the loop stops at the first one.
        for (NetworkInfo net : nets) {
            if (net.isConnected()) {
                has_net = true;
                break;
            }
        }
        if (has_net && has_game && google_play_services_available) {
            // All three conditions must hold; otherwise mHelper stays null and onStart and onStop
            // skip it.
            mHelper = new GameHelper(getActivity(), 1);
            mHelper.setup();
        }
    }

    protected String getShareLink() {
        return getString(R.string.share_link);
    }

    ConsentInformation consentInformation;

    public void checkGDPR() {
        // With GDPR asking off, ads initialize at once; otherwise a consent update is requested
        // asynchronously, the form is shown if required, and initialization follows once the form
        // closes with ads allowed.
        if (ConfigController.isAskGDPR) {
            ConsentRequestParameters params = new ConsentRequestParameters
                    .Builder()
                    .setTagForUnderAgeOfConsent(false)
                    .build();
            consentInformation = UserMessagingPlatform.getConsentInformation(getActivity());
            consentInformation.requestConsentInfoUpdate(
                    getActivity(),
                    params,
                    () -> {
                        UserMessagingPlatform.loadAndShowConsentFormIfRequired(
                                getActivity(),
                                formError -> {
                                    // Consent has been gathered.
                                    if(consentInformation != null && consentInformation.canRequestAds()) {
                                        initializeMobileAdsSdk();
                                    }
                                });
                    },
                    formError -> {

                    });
            // Also checked right away, so consent already stored from an earlier run lets ads
            // start without waiting for the update callback.
            if(consentInformation.canRequestAds()) {
                initializeMobileAdsSdk();
            }
        } else {
            initializeMobileAdsSdk();
        }
    }

    /**
     * Only the first call from any consent path gets past isMobileAdsInitializeCalled; a missing
     * or finishing activity then stops it before MobileAds.initialize.
     */
    protected void initializeMobileAdsSdk() {
        // Initialize the Mobile Ads SDK.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        if(getActivity() == null) return;
        if(getActivity().isFinishing()) return;

        MobileAds.initialize(getActivity());
    }

    protected void generateAds() {
        // The consent gate applies only when GDPR asking is on and checkGDPR has fetched consent
        // information; otherwise the banner is built without it.
        if (ConfigController.isAskGDPR && consentInformation != null) {
            if (!consentInformation.canRequestAds()) {
                return;
            }
        }
        // Returns early until a subclass has set adView_wrapper and ads_id, and while the activity
        // is detached or finishing.
        if (adView_wrapper == null) return;
        if(getActivity() == null) return;
        if(getActivity().isFinishing()) return;
        if (ads_id == null) return;
        adView = null;
        Log.i(TAG, "generateAds " + ads_id);
        if (adView != null) {
            Log.i(TAG, "generateAds adView");
            adView.loadAd(AdsController.getAdRequest());
        } else {
            Log.i(TAG, "generateAds adView create");
            // A new banner is built from the screen width and ads_id; MainFragment's override then
            // attaches a listener and starts its load.
            adView = AdsController.generateAds(getActivity(), adView_wrapper, screen_w, ads_id);
        }
        adView_wrapper.setVisibility(View.VISIBLE);
    }

    protected void logFlurryEvent(String event, Map<String, String> map) {
    }

    protected class SoundRunnable implements Runnable {
        int sound_id;

        public SoundRunnable(int sound_id) {
            this.sound_id = sound_id;
        }

        @Override
        public void run() {
            // Runs on a worker thread, so it stops if the fragment has already detached.
            if (getActivity() == null)
                return;
            try {
                int mSoundId = sp.load(getActivity(), sound_id, 1);
                // play returns 0 while the sample from the asynchronous load is not ready, so the
                // loop keeps retrying until a stream starts.
                while (sp.play(mSoundId, 1f, 1f, 1, 0, 1f) == 0) {
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
