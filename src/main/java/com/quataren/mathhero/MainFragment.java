/*
 * Start screen: a splash overlay fades out a second after creation, the title text blinks, a
 * banner ad is shown, and a tap on the wrapper plays a sound and hands over to TrainerActivity.
 * onCreate sets defaults, and onCreateView inflates the layout and wires the tap.
 * onActivityCreated relies on FragmentClass having loaded config and measured the screen. It picks
 * the ad id and the sound setting, tints the logos, schedules the splash fade and calls
 * generateAds. A timer thread passes control to handler so the fade does not run on the timer
 * thread.
 */
package com.quataren.mathhero;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class MainFragment extends FragmentClass {

    boolean has_sound;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        has_sound = true;
        // Default banner id; onActivityCreated replaces it when the config provides a non-empty
        // one.
        ads_id = getString(R.string.admob_id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_main, container, false);
        parent_view = root;
        // Setting adView_wrapper here is what later lets FragmentClass.generateAds go ahead.
        adView_wrapper = root.findViewById(R.id.adView);
        root.findViewById(R.id.wrapper).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playSound(R.raw.pop);
                Intent i = new Intent(getActivity(), TrainerActivity.class);
                // The "game" extra passes on whether a signed-in games session exists; without
                // Play services or a helper it is false.
                boolean has_game = false;
                if (google_play_services_available)
                    if (mHelper != null)
                        has_game = mHelper.isSignedIn();
                i.putExtra("game", has_game);
                getActivity().startActivity(i);
                getActivity().finish();
            }
        });
        return root;
    }

    @Override
    protected void generateAds() {
        // super either builds a fresh banner or returns early with adView unchanged; the listener
        // is attached before loadAd so the callbacks of the first load are seen.
        super.generateAds();
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adView.setVisibility(View.VISIBLE);
                    adView_wrapper.setVisibility(View.VISIBLE);
                    // A refreshed banner loads again while it is already in the wrapper.
                    if (adView.getParent() == null)
                        adView_wrapper.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AdsController.getAdsHeight(adView, getActivity(), screen_w)));
                }
            });
            adView.loadAd(AdsController.getAdRequest());
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // super.onActivityCreated runs ConfigController.loadConfig, so it must come first for the
        // configured banner id to be read.
        super.onActivityCreated(savedInstanceState);
        if(ConfigController.admob_standard_banner_id.length() > 0)
            ads_id = ConfigController.admob_standard_banner_id;
        SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Silent and vibrate mute the effects, and a normal ringer uses the saved "has_sound"
        // preference with a default of true; any other mode keeps the true set in onCreate.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                has_sound = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                has_sound = preference.getBoolean("has_sound", true);
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                has_sound = false;
                break;
            default:
                break;
        }
        ImageView sign = parent_view.findViewById(R.id.sign);
        // Both images get erudite_color with click off, so only a plain color filter is applied
        // and no touch listeners are added.
        Typefaces.setTint(getActivity(), sign, R.drawable.sign,  R.color.erudite_color, R.color.erudite_color, R.color.erudite_color, false);
        ImageView logo = parent_view.findViewById(R.id.logo);
        Typefaces.setTint(getActivity(), logo, R.drawable.logo,  R.color.erudite_color, R.color.erudite_color, R.color.erudite_color, false);
        Timer timer = new Timer();
        // TimerTask runs on the timer's own thread, which cannot touch views, so it hands off to
        // handler. The timer ends its thread once its one task has run.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                Message msg = new Message();
                msg.what = 0;
                handler.sendMessage(msg);
            }
        }, 1000);
        // Typefaces caches the font by asset name and returns null when the asset cannot be
        // loaded.
        Typeface font = Typefaces.get(getActivity(), "fonts/Arial.mp3");
        TextView tv = parent_view.findViewById(R.id.main_text1);
        tv.setTypeface(font);
        // tv is reassigned, so only main_text2 gets the blinking animation.
        tv = parent_view.findViewById(R.id.main_text2);
        tv.setTypeface(font);
        // Alpha goes from 0 to 1 over 2000 ms after a 20 ms offset, then reverses, repeating
        // without end.
        Animation anim = new AlphaAnimation(0.0f, 1.0f);
        anim.setDuration(2000); //You can manage the blinking time with this parameter
        anim.setStartOffset(20);
        anim.setRepeatMode(Animation.REVERSE);
        anim.setRepeatCount(Animation.INFINITE);
        tv.startAnimation(anim);
        // Runs last, after ads_id may have been replaced by the configured id.
        generateAds();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Reports one session round through logFlurryEvent, with the key and event names taken
        // from string resources.
        Map<String, String> map = new HashMap<>();
        map.put(getString(R.string.event_key_session_round), "1");
        logFlurryEvent(getString(R.string.event_session_rounds), map);
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment, and
     * handleMessage runs there when the timer task posts.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // The message arrives a second after scheduling, so the fragment or its view may
            // already be gone.
            if (getActivity() == null)
                return;
            if (parent_view == null)
                return;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The animator is created with this handler as its target, and setTarget then
                // switches it to the splash view, whose alpha fades from 1 to 0 over 500 ms.
                ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
                anim.setDuration(500);
                anim.setTarget(parent_view.findViewById(R.id.splash));
                anim.start();
                anim.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Once the fade ends, the splash is set to GONE so it leaves the layout;
                        // the checks cover a view already destroyed or one without a splash.
                        if (parent_view == null)
                            return;
                        if (parent_view.findViewById(R.id.splash) != null)
                            parent_view.findViewById(R.id.splash).setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationStart(Animator animation) {
                    }
                });
                anim.start();

            } else {
                // Older platforms hide the splash at once without a fade.
                if (parent_view.findViewById(R.id.splash) != null)
                    parent_view.findViewById(R.id.splash).setVisibility(View.GONE);
            }
        }
    };

    private void playSound(int sound_id) {
        if (getActivity() == null)
            return;
        if (!has_sound)
            return;
        AudioManager audio = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // The ringer mode is read again at play time because it may have changed since
        // onActivityCreated; other modes fall through and play.
        switch (audio.getRingerMode()) {
            case AudioManager.RINGER_MODE_NORMAL:
                break;
            case AudioManager.RINGER_MODE_SILENT:
                return;
            case AudioManager.RINGER_MODE_VIBRATE:
                return;
        }
        // Each sound gets its own thread because SoundRunnable loads the sample and then loops
        // until it plays.
        Thread t = new Thread(new SoundRunnable(sound_id));
        t.start();
    }
}
