/*
 * Runs a timed arithmetic game screen: a 3-2-1 countdown, then a stream of generated questions
 * answered on an on-screen keypad, each against a per-level deadline, ending in a result panel
 * with an animated score count-up. Timer threads and animation listeners do no view work
 * themselves; they post numbered messages to three Handlers, and game_handler turns them into the
 * next question, a reset, the first-question start, a timed-out question and so on. Level, score,
 * hero counters and the current question live in fields that every path shares. onActivityCreated
 * builds the animation chain the handlers rely on and then calls reset, which starts the
 * countdown. Once enough correct answers have been given in a row and an interstitial has loaded,
 * a timeout can be survived by watching the ad, and each use raises the number of answers needed
 * for the next one.
 */
package com.quataren.mathhero;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class TrainerFragment extends FragmentClass {
    /**
     * Milliseconds used three ways: the vibration on a wrong or timed-out answer, the shake
     * animation's duration, and the delay before message -2 clears a wrong entry. Changing it
     * retimes all three together.
     */
    private static final int vibrate_time = 200;
    /**
     * Milliseconds per unit of times[]: a level's question time is times[current_lv] * timer_time,
     * and each countdown digit fade lasts half of it (500 ms). So one countdown digit takes a full
     * timer_time.
     */
    private static final int timer_time = 1000;
    private static final int courseType = 31;
    /**
     * Correct answers that must follow a reset before the continue option is offered.
     * hero_trigger_value starts at this and grows by it each time an interstitial is dismissed or
     * fails to show, e.g. 5, then 10, then 15.
     */
    private static final int hero_trigger_add = 5;
    private static float hero_time = 1f;
    private static float time_lapse = 0.1f;

    public EditText answer_tv;
    AutoResizeTextView question_tv;
    TextView score_tv, current_score_tv, best_score_tv, timer_tv;
    View trainer_view, panel, question_timer, timer_bottom, btn_replay, btn_rate, btn_privacy, bg_controller,
            result_container, progressbar_question, progress_question, btn_speak, start_timer_container, btn_share,
            app_title,btn_leaderboard;
    Animation question_timer_animation, fade_in_animation, fade_in_animation2, start_timer_fade_in_animation,
            show_animation, hide_animation, shake_animation, rotate_animation, timer_fade_in_animation,
            timer_fade_out_animation, fade_out_animation;
    /**
     * answer, first, second and operator describe the question on screen, with -1 meaning none
     * yet; getTrainingQuestion reads them to avoid repeating the last answer. total_q counts
     * correct answers within the current level and is zeroed by updateLevelUI. count_time is the
     * countdown digit, 3 down to 1. total_round counts replays since the last onSaveInstanceState.
     */
    public int current_lv, score, best_score, total_q, answer, first, second, operator,
            total_round, count_time;
    /**
     * hero_trigger_count is how many more correct answers are needed before the continue option
     * unlocks; each correct answer lowers it, floored at 0. hero_trigger_value is the full count
     * it was last set to, and it serves as the denominator of the hero key's progress arc.
     */
    private int hero_trigger_count, hero_trigger_value;
    /**
     * game_start is set by reset, cleared on game over, and gates the answer watcher. allow_answer
     * gates keypad and watcher input; it drops while a wrong entry is shown, a dialog is open or
     * time has run out. hero_ready is set by showHeroView only after an interstitial has loaded,
     * and cleared by hideHeroView.
     */
    public boolean use_hero, game_start, allow_answer, hero_ready;
    /**
     * visible is true between onResume and onSaveInstanceState and gates sounds, vibration and the
     * shake. correct is set once the current question is answered right. Until startAnswer clears
     * it, timeout, wrong-entry and continue handling ignore late messages.
     */
    boolean visible, correct;
    /**
     * Seconds per question for each level, multiplied by timer_time (level 0: 3900 ms). times,
     * questions, colors, status_bar_colors and btn_colors are indexed by current_lv and must all
     * have six entries; the level wraps to 0 at colors.length.
     */
    public float[] times = {3.9f, 2.4f, 1.9f, 1.4f, 5.9f, 2.9f};
    public int[] questions = {4, 4, 4, 4, 4, 4};
    public int[] colors = {R.color.easy_color, R.color.medium_color, R.color.medium_color, R.color.hard_color,
            R.color.extreme_color, R.color.extreme_color};
    public int[] status_bar_colors = {R.color.easy_color3, R.color.medium_color3, R.color.medium_color3,
            R.color.hard_color3, R.color.extreme_color3, R.color.extreme_color3};
    public int[] btn_colors = {R.color.button_color_easy, R.color.button_color_medium, R.color.button_color_medium,
            R.color.button_color_hard, R.color.button_color_extreme, R.color.button_color_extreme};
    /**
     * Keypad view ids in the same order as R.array.control_button_list, whose entries become the
     * labels and tags; that array needs at least btns.length (12) entries.
     */
    public int[] btns = {R.id.btn_1, R.id.btn_2, R.id.btn_3, R.id.btn_4, R.id.btn_5, R.id.btn_6, R.id.btn_7, R.id.btn_8, R.id.btn_9,
            R.id.btn_hero, R.id.btn_0, R.id.btn_ac};
    /**
     * Each Handler is made with the no-argument constructor inside the fragment's constructor, so
     * it delivers on the looper of the thread that creates the fragment. Timer tasks post here
     * rather than touching views from their own threads.
     */
    Handler score_handler, game_handler, timer_handler;
    /**
     * Milliseconds spread over the score count-up; the first step waits score_time / score.
     */
    private static final int score_time = 1000;
    private Dialog share_dialog;
    /**
     * Full path of the score.png capture, chosen in onActivityCreated. It is deleted whenever a
     * countdown starts and in onDestroy, written by getScreen, and attached to the share intent by
     * message 4.
     */
    private String screenshot_filepath;
    private InterstitialAd interstitial_adview;
    private String[] operators;
    boolean has_sound;
    /**
     * Becomes true only when an interstitial has loaded; until then showHeroView returns at once,
     * so the hero key stays hidden without an ad ready.
     */
    boolean interstitial_ready;
    private LinkedHashMap<String, String> share_map;
    private int question_h, answer_h;
    /**
     * standard_game_time is one question's full time at the current level, in ms. total_game_time
     * is the delay before q_timer declares a timeout, and timer_animate_time is the shrinking
     * bar's duration. game_start_time is when q_timer last started. game_time is how far into the
     * question play was paused by the continue dialog, 0 for a fresh question. game_time_count
     * sums the planned time of each fresh question for the session event.
     */
    long standard_game_time;
    long total_game_time;
    long timer_animate_time;
    long game_start_time;
    long game_time;
    long game_time_count;
    /**
     * One-shot deadline for the current question. startAnswer replaces it each time, and it is
     * cancelled on a correct answer, timeout, pause or reset.
     */
    Timer q_timer;
    private static final String screenshot_filename = "score.png";
    /**
     * Schedules the 5 s retry (message -3) of an interstitial load after no network or a failed
     * load; cancelled when a new load starts or an ad arrives.
     */
    Timer ads_timer;

    /**
     * Intent extra keys from the Custom Tabs protocol. They are put on the privacy-link intent so
     * a browser that supports it can show the page as a custom tab with a colored toolbar.
     */
    final String EXTRA_CUSTOM_TABS_SESSION = "android.support.customtabs.extra.SESSION";
    final String EXTRA_CUSTOM_TABS_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR";

    /**
     * Builds the three message handlers. The views and animations they touch are bound later in
     * onCreateView and onActivityCreated, so each handler depends on those having run before it
     * gets a message.
     */
    public TrainerFragment() {
        correct = false;
        has_sound = true;
        interstitial_ready = false;
        total_round = 1;
        // Drives the end-of-game count-up. Each message carries the number to show, and the
        // handler reschedules itself with what + 1 until it reaches score. It then fades in the
        // best score, and when that fade ends, the result buttons.
        score_handler = new Handler() {
            public void handleMessage(Message msg) {
                if (getActivity() == null) return;
                if (getActivity().isFinishing()) {
                    return;
                }
                current_score_tv.setText("" + msg.what);
                // Reached at once for a score of 0, because show_animation sends 0 directly, or
                // when the count-up arrives at score.
                if (msg.what == score) {
                    best_score_tv.startAnimation(fade_in_animation);
                    fade_in_animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            parent_view.findViewById(R.id.btn_result_container).startAnimation(fade_in_animation2);
                            parent_view.findViewById(R.id.btn_result_container).setVisibility(View.VISIBLE);
                            btn_privacy.startAnimation(fade_in_animation2);
                            btn_privacy.setVisibility(View.VISIBLE);
                            // The leaderboard button appears only when games services are
                            // available and the helper reports a signed-in player.
                            if (google_play_services_available && mHelper != null && mHelper.isSignedIn()) {
                                btn_leaderboard.startAnimation(fade_in_animation2);
                                btn_leaderboard.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    final int value = 1 + msg.what;
                    // Integer division makes each step 1000 / score ms, e.g. 50 ms for a score of
                    // 20. Above a score of 1000 the delay rounds down to 0. Each step's Timer
                    // ends its thread once its one task has run.
                    final Timer step = new Timer();
                    step.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            step.cancel();
                            Message message = new Message();
                            message.what = value;
                            if (score_handler != null) score_handler.sendMessage(message);
                        }

                    }, 1000 / score);
                }
            }
        };

        // Dispatches message codes: 4 opens the share chooser, 3 shows the interstitial, 2 reveals
        // the question bar and starts the first question, and 1 resets. 0 advances after a correct
        // answer, -1 handles a timed-out question, -2 reopens input after a wrong entry, and -3
        // loads an interstitial. Nothing runs once the fragment is detached.
        game_handler = new Handler() {
            public void handleMessage(Message msg) {
                if (getActivity() == null) return;
                if (msg.what == 4) {
                    if (getActivity() != null) {
                        if (getActivity().isFinishing()) {
                            return;
                        }
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.share_title));
                        // share_content's % placeholder is replaced with the score; a score of 17
                        // puts 17 where % was. The store link from getShareLink follows on a new
                        // line.
                        sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.share_content).replace("%", "" + score) + "\n" + getShareLink());

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                            sendIntent.setType("image/*");
                            sendIntent.putExtra(Intent.EXTRA_STREAM,
                                    FileProvider.getUriForFile(
                                            getContext(),
                                            "com.quataren.mathhero.fileProvider",
                                            new File(screenshot_filepath)));
                        } else {
                            sendIntent.setType("image/*");
                            sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + screenshot_filepath));
                        }
                        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);// temp permission for receiving app to read this file
                        Intent shareIntent = Intent.createChooser(sendIntent, getResources().getString(R.string.share));
                        getActivity().startActivity(shareIntent);
                    }
                } else if (msg.what == 3) {
                    // Sent when the player accepts the continue offer; the ad's full-screen
                    // callback in loadInterstitial then serves a fresh question. question_tv was
                    // hidden by showHero and is shown again here.
                    if (interstitial_adview != null) interstitial_adview.show(getActivity());
                    question_tv.setVisibility(View.VISIBLE);
                } else if (msg.what == 2) {
                    // Fades the question progress bar in and grows its height from 0 to
                    // question_bar_height over 300 ms. The update listener copies each frame's
                    // "height" value into the layout params so the layout actually changes.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
                        anim.setDuration(300);
                        anim.setTarget(progress_question);
                        anim.start();

                        ObjectAnimator anim2 = ObjectAnimator.ofInt(this, "height", 0, (int) getResources().getDimension(R.dimen.question_bar_height));
                        anim2.setDuration(300);
                        anim2.setTarget(progress_question);

                        anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                if (progress_question == null) return;
                                //This will update the layout param of the image every time the frame is updated
                                ViewGroup.LayoutParams layoutParams = progress_question.getLayoutParams();
                                layoutParams.height = (int) valueAnimator.getAnimatedValue("height");
                                progress_question.setLayoutParams(layoutParams);
                            }
                        });
                        anim2.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animator) {
                                if (progress_question != null)
                                    progress_question.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onAnimationEnd(Animator animator) {

                            }

                            @Override
                            public void onAnimationCancel(Animator animator) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animator) {

                            }
                        });
                        anim2.start();
                    } else {
                        if (progress_question != null)
                            progress_question.setVisibility(View.VISIBLE);
                    }
                    // Input and the first deadline begin only here, because message 2 is sent
                    // after the countdown panel's fade-out has run its full duration.
                    allow_answer = true;
                    game_time = 0;
                    startAnswer(false);
                } else if (msg.what == 1) {
                    // Sent by hide_animation once the result panel has gone, starting a new round
                    // with its countdown.
                    reset();
                } else if (msg.what == 0) {
                    // Correct answer: the entry clears, the score rises, the continue counter
                    // moves one step toward 0 and the hero arc is redrawn.
                    answer_tv.setText("");
                    score++;
                    score_tv.setText("" + score);
                    hero_trigger_count = Math.max(hero_trigger_count - 1, 0);
                    showHeroView();
                    total_q++;
                    // Level-up when the level's quota is met, which is the fourth correct answer
                    // at every level since questions holds only 4s. After the last level (index 5)
                    // play wraps to level 0 and unlocks the all-levels achievement.
                    if (total_q == questions[current_lv]) {
                        current_lv++;
                        if (current_lv >= colors.length) {
                            if (google_play_services_available && mHelper != null && mHelper.isSignedIn()) {
                                try {
                                    mHelper.unlockAchievements(getString(R.string.acheivement_all));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            current_lv = 0;
                        } else {
                            // current_lv already holds the new level here. Reaching 1 unlocks the
                            // easy achievement for finishing level 0, and so on up to 4; reaching
                            // 5 unlocks nothing.
                            if (google_play_services_available && mHelper != null && mHelper.isSignedIn()) {
                                try {
                                    if (current_lv == 1) {
                                        mHelper.unlockAchievements(getString(R.string.acheivement_easy));
                                    } else if (current_lv == 2) {
                                        mHelper.unlockAchievements(getString(R.string.acheivement_medium));
                                    } else if (current_lv == 3) {
                                        mHelper.unlockAchievements(getString(R.string.acheivement_hard));
                                    } else if (current_lv == 4) {
                                        mHelper.unlockAchievements(getString(R.string.acheivement_extreme));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Fills the progress bar to progress_question's full width in 200 ms, and
                        // the end listener snaps the width back to 0 for the new level.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator anim = ObjectAnimator.ofInt(this, "width", 0, progress_question.getWidth());
                            anim.setDuration(200);
                            anim.setTarget(progressbar_question);
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    if (progressbar_question == null) return;
                                    //This will update the layout param of the image every time the frame is updated
                                    ViewGroup.LayoutParams layoutParams = progressbar_question.getLayoutParams();
                                    layoutParams.width = (int) valueAnimator.getAnimatedValue("width");
                                    progressbar_question.setLayoutParams(layoutParams);
                                }
                            });

                            anim.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if (progressbar_question == null) return;
                                    ViewGroup.LayoutParams layoutParams = progressbar_question.getLayoutParams();
                                    layoutParams.width = 0;
                                    progressbar_question.setLayoutParams(layoutParams);
                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            anim.start();
                        } else {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) progressbar_question.getLayoutParams();
                            param.width = 0;
                            progressbar_question.setLayoutParams(param);
                        }


                        // Level sound for the new level: 0 to 2 play narrow, 3 and 5 play alert, 4
                        // plays space.
                        if (current_lv <= 2) {
                            playSound(R.raw.narrow);
                        } else if (current_lv == 3 || current_lv == 5) {
                            playSound(R.raw.alert);
                        } else if (current_lv == 4) {
                            playSound(R.raw.space);
                        }
                        // Zeroes total_q, recolors for the new level and sets standard_game_time,
                        // which startAnswer below uses for the next deadline.
                        updateLevelUI();
                    } else {
                        // Within a level the bar grows to total_q / quota of the track width over
                        // 100 ms; 2 of 4 on an 800-pixel track gives 400 pixels.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator anim = ObjectAnimator.ofInt(this, "width", progressbar_question.getWidth(), (int) ((1f * total_q / questions[current_lv]) * progress_question.getWidth()));
                            anim.setDuration(100);
                            anim.setTarget(progressbar_question);
                            anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    if (progressbar_question == null) return;
                                    //This will update the layout param of the image every time the frame is updated
                                    ViewGroup.LayoutParams layoutParams = progressbar_question.getLayoutParams();
                                    layoutParams.width = (int) valueAnimator.getAnimatedValue("width");
                                    progressbar_question.setLayoutParams(layoutParams);
                                }
                            });

                            anim.start();
                        } else {
                            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) progressbar_question.getLayoutParams();
                            param.width = (int) ((1f * total_q / questions[current_lv]) * progress_question.getWidth());
                            progressbar_question.setLayoutParams(param);
                        }
                    }

                    // Next question, with game_time 0 so startAnswer gives it the full level time
                    // and adds that time to game_time_count.
                    getTrainingQuestion();
                    updateQuestion();
                    game_time = 0;
                    startAnswer(false);

                } else if (msg.what == -1) {
                    // A timeout arriving after a correct answer is ignored.
                    if (correct) {
                        return;
                    }
                    if (ads_timer != null)
                        ads_timer.cancel();
                    if (q_timer != null) q_timer.cancel();
                    question_timer.clearAnimation();
                    // The game ends unless continuing is possible. Continuing needs a score above
                    // 0, hero_ready from a loaded interstitial, and no correct answers still owed.
                    // Otherwise the else branch offers the continue dialog.
                    if (score == 0 || !hero_ready || hero_trigger_count > 0) {
                        playSound(R.raw.bomb);
                        if (visible) {
                            Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                            v.vibrate(vibrate_time);
                            trainer_view.clearAnimation();
                            trainer_view.startAnimation(shake_animation);
                        }

                        // A new best is saved at once through updateBestScore.
                        if (score > best_score) {
                            best_score = score;
                            updateBestScore();
                        }

                        showAnswer();

                        // Clearing game_start stops the watcher from judging input behind the
                        // result screen.
                        game_start = false;
                        Log.i(TAG, question_tv.getHeight() + " height");
                        // The hidden title gets the question's height. The share screenshot swaps
                        // the question for the title, so the layout keeps the same size.
                        app_title.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, question_tv.getHeight()));
                        parent_view.findViewById(R.id.btn_result_container).setVisibility(View.INVISIBLE);
                        // show_animation's end listener starts the score count-up.
                        result_container.startAnimation(show_animation);
                        result_container.setVisibility(View.VISIBLE);

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
                            anim.setDuration(300);
                            anim.setTarget(progress_question);
                            anim.start();

                            ObjectAnimator anim2 = ObjectAnimator.ofInt(this, "height", progress_question.getHeight(), 0);
                            anim2.setDuration(300);
                            anim2.setTarget(progress_question);
                            anim2.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                                @Override
                                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                                    if (progress_question == null) return;
                                    //This will update the layout param of the image every time the frame is updated
                                    ViewGroup.LayoutParams layoutParams = progress_question.getLayoutParams();
                                    layoutParams.height = (int) valueAnimator.getAnimatedValue("height");
                                    progress_question.setLayoutParams(layoutParams);
                                }
                            });
                            anim2.addListener(new Animator.AnimatorListener() {
                                @Override
                                public void onAnimationStart(Animator animator) {

                                }

                                @Override
                                public void onAnimationEnd(Animator animator) {
                                    if (progress_question != null)
                                        progress_question.setVisibility(View.GONE);

                                }

                                @Override
                                public void onAnimationCancel(Animator animator) {

                                }

                                @Override
                                public void onAnimationRepeat(Animator animator) {

                                }
                            });
                            anim2.start();
                        } else {
                            if (progress_question != null)
                                progress_question.setVisibility(View.GONE);
                        }
                        generateAds();
                        if (google_play_services_available && mHelper != null && mHelper.isSignedIn()) {
                            try {
                                mHelper.submitScore(getString(R.string.leaderboard_id), score);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // With the counter at 0 and an ad ready, the timeout opens the continue
                        // dialog instead of ending the game.
                        if (hero_trigger_count == 0 && !correct) {
                            playSound(R.raw.pop);
                            showHero();
                        }
                    }
                } else if (msg.what == -2) {
                    // Message -2 comes vibrate_time after a wrong entry. It clears that entry and
                    // reopens input unless the question has been marked correct.
                    if (correct) return;
                    answer_tv.setText("");
                    allow_answer = true;
                } else if (msg.what == -3) {
                    // -3 comes from the 5 s retry timers and from the continue dialog's Cancel
                    // button.
                    loadInterstitial();
                }
                super.handleMessage(msg);
            }
        };
        // Advances the 3-2-1 countdown. Each timer_fade_in_animation end posts the current digit.
        // Above 1, the handler steps down and fades the next digit in, which posts again. At 1, it
        // fades the score in and fades the countdown panel out, and that fade's start listener
        // begins play.
        timer_handler = new Handler() {
            public void handleMessage(Message msg) {
                if (getActivity() == null) return;
                if (count_time == 1) {
                    score_tv.startAnimation(fade_in_animation2);
                    score_tv.setVisibility(View.VISIBLE);
                    start_timer_container.startAnimation(fade_out_animation);
                    if (parent_view != null) {
                        ((CircleView) parent_view.findViewById(R.id.circle_view)).expand(fade_out_animation.getDuration());
                    }
                } else if (count_time > 1) {
                    count_time--;
                    timer_tv.setText("" + count_time);
                    timer_tv.clearAnimation();
                    timer_tv.startAnimation(timer_fade_in_animation);
                }

                super.handleMessage(msg);
            }
        };
    }


    /**
     * Sets game state to starting values; answer, first, second and operator use -1 for no
     * question yet. Also loads the operator symbols that updateQuestion indexes by operator, 0 to
     * 3.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ads_id = getString(R.string.admob_id);
        current_lv = 0;
        score = 0;
        hero_trigger_count = 0;
        hero_trigger_value = 0;
        total_q = 0;
        answer = -1;
        first = -1;
        second = -1;
        operator = -1;
        use_hero = false;
        game_start = false;
        allow_answer = false;
        hero_ready = false;
        correct = false;
        operators = getResources().getStringArray(R.array.operator_list);
    }

    /**
     * Opens the non-cancelable continue dialog and pauses the current question. It records how
     * long the question had run in game_time, so Cancel resumes the deadline with only the
     * remaining time. OK shows the interstitial through message 3. Does nothing after a correct
     * answer or while answers are still owed.
     */
    private void showHero() {
        if (correct) {
            return;
        }
        if (hero_trigger_count > 0) {
            return;
        }
        try {
            // Time since startAnswer last started q_timer, e.g. 1500 ms into a 4000 ms level-0
            // question.
            game_time = System.currentTimeMillis() - game_start_time;
            LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View contentView = inflater.inflate(R.layout.center_dialog, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setView(contentView);
            builder.setTitle(R.string.hero_title);
            contentView.findViewById(R.id.dialog_title).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_spacer).setVisibility(View.GONE);
            contentView.findViewById(R.id.dialog_msg).setVisibility(View.GONE);
            ViewGroup wrapper = contentView.findViewById(R.id.wrapper_content);

            final AlertDialog alertDialog = builder.create();

// add OK button
            Button btn_ok = (Button) inflater.inflate(R.layout.btn, null, false);
            btn_ok.setText(R.string.hero_content);
            btn_ok.setTextColor(getActivity().getResources().getColor(R.color.button_color_hard));
            btn_ok.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    alertDialog.dismiss();
                    logFlurryEvent(getString(R.string.event_hero_trigger), null);
                    Message message = new Message();
                    message.what = 3;
                    game_handler.sendMessage(message);
                }
            });
            wrapper.addView(btn_ok);
// add Cancel button
            Button btn_cancel = (Button) inflater.inflate(R.layout.btn, null, false);
            // When the pause came at or after the deadline, Cancel ends the game at once, so the
            // button reads game over. For example, game_time 4050 at level 0 gives 100 + 3900 -
            // 4050 = -50, which startAnswer clamps to 0.
            if (game_time >= total_game_time) {
                btn_cancel.setText(R.string.game_over);
            } else {
                btn_cancel.setText(R.string.cancel);
            }
            btn_cancel.setTextColor(getActivity().getResources().getColor(R.color.button_color_medium));
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    logFlurryEvent(getString(R.string.event_hero_cancel), null);
                    alertDialog.dismiss();
                    Message message = new Message();
                    message.what = -3;
                    game_handler.sendMessage(message);
                    // Restoring the counter to its full value makes the next timeout end the game.
                    // startAnswer then resumes with the remaining time, e.g. 100 + 3900 - 1500 =
                    // 2500 ms.
                    hero_trigger_count = hero_trigger_value;
                    question_tv.setVisibility(View.VISIBLE);
                    startAnswer(false);
                }
            });
            wrapper.addView(btn_cancel);

            alertDialog.setCancelable(false);

            // Checked again just before showing, so a question already marked correct never gets
            // the dialog.
            if (correct) return;
            if (alertDialog != null) alertDialog.show();

        } catch (Exception e) {
            e.printStackTrace();
        }
        // Pauses play: the hero key hides, input and the question are hidden, and the deadline
        // timer and bar stop. They stay stopped until a dialog button or the ad callback restarts
        // them.
        if (!correct) {
            hideHeroView();
            allow_answer = false;
            question_tv.setVisibility(View.INVISIBLE);
            Log.i(TAG, "game_time=" + game_time + " game_start_time=" + game_start_time);
            question_timer.clearAnimation();
            if (q_timer != null) q_timer.cancel();
            logFlurryEvent(getString(R.string.event_trigger_hero), null);
        }
    }

    public @Override
    View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View stateView = inflater.inflate(R.layout.fragment_trainer, container, false);
        // Binds views and click handlers only. Fonts, sizes, the keypad and all animations are set
        // up in onActivityCreated.
        parent_view = stateView;

        parent_view.setDrawingCacheEnabled(true);
        bg_controller = parent_view.findViewById(R.id.wrapper);
        timer_bottom = parent_view.findViewById(R.id.timer_bottom);
        question_timer = parent_view.findViewById(R.id.question_timer);
        start_timer_container = parent_view.findViewById(R.id.start_timer_container);
        result_container = parent_view.findViewById(R.id.result_container);
        trainer_view = parent_view.findViewById(R.id.trainer_container);
        progressbar_question = parent_view.findViewById(R.id.progressbar_question);
        progress_question = parent_view.findViewById(R.id.progress_question);
        adView_wrapper = stateView.findViewById(R.id.adView);
        app_title = stateView.findViewById(R.id.app_title);

        // The empty listeners make the countdown and result overlays clickable, so taps on them
        // are consumed and don't reach views underneath.
        start_timer_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        result_container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        btn_replay = parent_view.findViewById(R.id.btn_replay);
        btn_share = stateView.findViewById(R.id.btn_share);
        btn_rate = parent_view.findViewById(R.id.btn_rate);
        // Replay only counts the round and starts hide_animation. That animation's start listener
        // sends message 1 after its duration, which resets the game.
        btn_replay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                total_round++;
                playSound(R.raw.pop);
                result_container.startAnimation(hide_animation);
            }
        });
        btn_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                generateShareDialog();
            }
        });

        ((TextView) btn_replay.findViewById(R.id.btn_text)).setText(R.string.again);
        ((TextView) btn_rate.findViewById(R.id.btn_text)).setText(R.string.rate);
        ((TextView) btn_share.findViewById(R.id.btn_text)).setText(R.string.share);
        ((ImageView) btn_replay.findViewById(R.id.btn_icon)).setImageResource(R.drawable.resume);
        ((ImageView) btn_rate.findViewById(R.id.btn_icon)).setImageResource(R.drawable.star);
        ((ImageView) btn_share.findViewById(R.id.btn_icon)).setImageResource(R.drawable.action);
        btn_rate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                try {
                    // Opens the store listing built from market_link plus this package. If no
                    // activity can take that URI, the web link from getShareLink is tried instead.
                    getActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getActivity().getString(R.string.market_link) + getActivity().getPackageName())), RATE_NOW);
                } catch (Exception e2) {
                    getActivity().startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(getShareLink())), RATE_NOW);
                }

            }
        });

        btn_privacy = parent_view.findViewById(R.id.btn_privacy);
        btn_leaderboard = stateView.findViewById(R.id.btn_leaderboard);
        btn_speak = parent_view.findViewById(R.id.btn_speak);
        btn_privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.privacy_link)));

                    // Custom tabs extras
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                        Bundle extras = new Bundle();
                        extras.putBinder(EXTRA_CUSTOM_TABS_SESSION, null);
                        intent.putExtra(EXTRA_CUSTOM_TABS_TOOLBAR_COLOR, getResources().getColor(R.color.erudite_color));
                        intent.putExtras(extras);
                    }

                    startActivity(intent);
                } catch (Exception e2) {
                }
            }
        });

        btn_leaderboard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    if (mHelper != null && mHelper.isSignedIn()) {
                        mHelper.showLeaderboard(getString(R.string.leaderboard_id));
                    }
                } catch (Exception e2) {
                }
            }
        });


        // The toggle flips has_sound and saves it only when the ringer is normal. In silent or
        // vibrate mode it forces sound off without saving, so the saved choice returns the next
        // time onActivityCreated reads it under a normal ringer.
        btn_speak.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
                switch (audioManager.getRingerMode()) {
                    case AudioManager.RINGER_MODE_SILENT:
                        has_sound = false;
                        break;
                    case AudioManager.RINGER_MODE_VIBRATE:
                        has_sound = false;

                        break;
                    case AudioManager.RINGER_MODE_NORMAL:
                        if (has_sound) {
                            has_sound = false;

                        } else {
                            has_sound = true;
                        }
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        SharedPreferences.Editor editor = sharedPreferences.edit();
                        editor.putBoolean("has_sound", has_sound);
                        editor.commit();
                        break;
                }
                ImageView iv = parent_view.findViewById(R.id.btn_speak_img);
                if (has_sound) {
                    iv.setImageResource(R.drawable.speaker);
                } else {
                    iv.setImageResource(R.drawable.mute);
                }
            }
        });
        question_tv = parent_view.findViewById(R.id.question);
        answer_tv = parent_view.findViewById(R.id.answer);
        score_tv = parent_view.findViewById(R.id.score);
        current_score_tv = parent_view.findViewById(R.id.current_score);
        best_score_tv = parent_view.findViewById(R.id.best_score);
        answer_tv.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable edit_s) {
                String s = edit_s.toString();

                // Input is judged only once it has as many characters as the answer; shorter input
                // is a prefix still being typed. For an answer of 12, "1" waits and "13" is wrong.
                // Empty text, produced by AC and by message -2, is never judged.
                if (game_start && allow_answer) {
                    Log.i(TAG, answer + " input=" + s);
                    String answer_s = "" + answer;
                    boolean wrong = false;
                    if (s.length() > 0 && s.length() <= answer_s.length()) {
                        if (answer_s.length() == s.length()) {
                            if (answer_s.equals(s)) {
                                if (q_timer != null) q_timer.cancel();
                                question_timer.clearAnimation();
                                allow_answer = false;
                                correct = true;
                                playSound(R.raw.beep);
                                // Message 0 follows 200 ms later. Until startAnswer runs, correct
                                // stays true, so a timeout or continue request in that gap is
                                // ignored.
                                new Timer().schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        Message message = new Message();
                                        message.what = 0;
                                        game_handler.sendMessage(message);
                                    }
                                }, 200);
                            } else {
                                wrong = true;
                            }
                        }
                        // A wrong entry does not stop the question's deadline; only input is
                        // blocked until message -2 arrives.
                        if (wrong) {
                            if (visible) {
                                Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
                                v.vibrate(vibrate_time);
                                trainer_view.clearAnimation();
                                trainer_view.startAnimation(shake_animation);
                            }
                            allow_answer = false;
                            // After the shake's vibrate_time (200 ms), message -2 clears the entry
                            // and reopens input.
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    Message message = new Message();
                                    message.what = -2;
                                    game_handler.sendMessage(message);
                                }
                            }, vibrate_time);
                            playSound(R.raw.buzzer);
                        }
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

        });

        timer_tv = parent_view.findViewById(R.id.timer);

        panel = parent_view.findViewById(R.id.input_panel);

        start_timer_container.setVisibility(View.VISIBLE);

        return stateView;
    }

    /**
     * Finishes the screen once the views exist. It loads saved settings, sizes the question and
     * answer rows from the screen height, and styles the text and keypad. It then builds every
     * animation and its listener chain and, on a fresh start, calls reset to begin the first
     * countdown.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // A non-empty banner id from ConfigController replaces the admob_id string set in
        // onCreate.
        if (ConfigController.admob_standard_banner_id.length() > 0) {
            ads_id = ConfigController.admob_standard_banner_id;
        }


        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // Read from the same key that updateBestScore writes.
        best_score = sharedPreferences.getInt("best_score", 0);

        // The capture goes in the app's external data directory when storage is mounted, which is
        // the external files path with "/files" removed. Otherwise it goes in internal files.
        // Either way the name is score.png.
        if (Environment.MEDIA_MOUNTED.equals(android.os.Environment.getExternalStorageState())) {
            screenshot_filepath = Environment.getExternalStorageDirectory() + "/Android/data/" + getActivity().getPackageName();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
                screenshot_filepath = getActivity().getExternalFilesDir(null).getPath().replace("/files", "") + File.separator;
        } else {
            screenshot_filepath = getActivity().getFilesDir() + File.separator;
        }

        screenshot_filepath += screenshot_filename;

        // Silent and vibrate ringers force sound off; a normal ringer uses the saved choice,
        // defaulting to on.
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:
                has_sound = false;
                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                has_sound = false;
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                has_sound = sharedPreferences.getBoolean("has_sound", true);
                break;
        }

        // Question and answer rows each get 20% of 80% of the screen height, less the action bar.
        // With screen_h 1920 and a 168 px bar: (1536 - 168) * 0.2 = 273 px. On large screens the
        // bar counts 1.5 times.
        float h1 = 0.8f * screen_h;

        int actionBarHeight = 0;
        final TypedValue value = new TypedValue();
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, value, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        // Falls back to the app's own actionBarSize attribute when the platform one resolves to
        // nothing.
        if (actionBarHeight == 0) {
            if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize, value, true))
                actionBarHeight = TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
        }

        if (isLarge) {
            actionBarHeight *= 1.5f;
        }

        question_h = (int) ((h1 - actionBarHeight) * 0.2);
        answer_h = (int) ((h1 - actionBarHeight) * 0.2);

        Log.i(TAG, "h=" + question_h);
        Log.i(TAG, "h2=" + answer_h);
        parent_view.findViewById(R.id.title_bar).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, actionBarHeight));

        Typeface light_face = Typefaces.get(getActivity(), "fonts/HelveticaNeue_Light.mp3");
        Typeface ultra_light_face = Typefaces.get(getActivity(), "fonts/HelveticaNeue_UltraLight.mp3");
        Typeface arial_face = Typefaces.get(getActivity(), "fonts/Arial.mp3");
        Typeface dejavu_face = Typefaces.get(getActivity(), "fonts/DejaVuSans.mp3");
        TextView title = parent_view.findViewById(R.id.title);
        title.setTypeface(light_face);
        title.setPaintFlags(title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        score_tv.setTypeface(light_face);
        score_tv.setPaintFlags(score_tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        score_tv.setText("" + score);
        question_tv.setTypeface(arial_face);
        question_tv.setPaintFlags(question_tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        question_tv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, question_h));

        answer_tv.setTypeface(light_face);
        answer_tv.setPaintFlags(answer_tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

        // The digit 9 is first measured at the EditText's own size. The s values are applied only
        // once shrinking is needed, so a digit that already fits keeps the layout's size.
        Paint answer_tv_p = answer_tv.getPaint();
        Rect boundsTxt = new Rect();
        answer_tv_p.getTextBounds("9", 0, 1, boundsTxt);
        // Starting size and step in dp: 60/2 by default, 80/4 on large, 120/2 on extra large. The
        // digit must fit within 80% of the row height, or 50% on large.
        float s = 60f;
        if (isLarge) {
            s = 80f;
        }
        if (isExtraLarge) {
            s = 120f;
        }

        float increment_s = 2f;
        if (isLarge) increment_s = 4f;
        if (isExtraLarge) increment_s = 2f;
        double total_h = answer_h * 0.8;
        if (isLarge) total_h = answer_h * 0.5;
        if (isExtraLarge) total_h = answer_h * 0.8;
        // Shrink the answer text until a digit fits the available height
        while (boundsTxt.height() > total_h) {
            s -= increment_s;
            answer_tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, s);
            answer_tv_p.getTextBounds("9", 0, 1, boundsTxt);
        }
        answer_tv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, answer_h));
        answer_tv.setText("");

        TextView replay_text = btn_replay.findViewById(R.id.btn_text);
        replay_text.setTypeface(light_face);
        replay_text.setPaintFlags(replay_text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        TextView rate_text = btn_rate.findViewById(R.id.btn_text);
        rate_text.setTypeface(light_face);
        rate_text.setPaintFlags(rate_text.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        TextView current_score_title = parent_view.findViewById(R.id.current_score_title);
        current_score_title.setTypeface(light_face);
        current_score_title.setPaintFlags(current_score_title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        TextView best_score_title = parent_view.findViewById(R.id.best_score_title);
        best_score_title.setTypeface(light_face);
        best_score_title.setPaintFlags(best_score_title.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        TextView app_name = parent_view.findViewById(R.id.app_name);
        app_name.setTypeface(light_face);
        app_name.setPaintFlags(app_name.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        current_score_tv.setTypeface(arial_face);
        current_score_tv.setPaintFlags(current_score_tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        best_score_tv.setTypeface(arial_face);
        best_score_tv.setPaintFlags(best_score_tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        timer_tv.setTypeface(ultra_light_face);
        timer_tv.setPaintFlags(timer_tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);


        String btn_text[] = getResources().getStringArray(R.array.control_button_list);
        for (int i1 = 0; i1 < btns.length; i1++) {
            final View b = panel.findViewById(btns[i1]);
            AutoResizeTextView txt = b.findViewById(R.id.btn_text);
            txt.setVisibility(View.VISIBLE);
            // Each label takes the current level's color state list; if the resource fails to
            // parse, the label keeps its default color.
            try {
                XmlResourceParser parser = getResources().getXml(btn_colors[current_lv]);
                ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
                txt.setTextColor(csl);
            } catch (Exception e) {
            }
            txt.setBtn(true);
            txt.setText(btn_text[i1]);
            // Digits use the light face and "AC" uses the Arial face in a smaller size; any other
            // label, such as the hero key, gets DejaVu Sans.
            if (Character.isDigit(btn_text[i1].charAt(0))) {
                txt.setTypeface(light_face);
            } else if (btn_text[i1].equals("AC")) {
                txt.setTypeface(arial_face);
            } else {
                txt.setTypeface(dejavu_face);
            }
            // Only the AC label is drawn smaller.
            if (btn_text[i1].equals("AC")) {
                txt.setSmaller(true);
            }

            txt.setPaintFlags(txt.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);

            // The tag carries the label so the shared click handler can tell digits, AC and the
            // hero key apart.
            b.setTag(btn_text[i1]);

            b.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Digits append to answer_tv, which fires the watcher, and AC empties it. The
                    // remaining key, the hero key, opens the continue dialog once the counter is
                    // 0. Taps do nothing while allow_answer is false.
                    if (v.getTag() != null && allow_answer) {
                        if (Character.isDigit((v.getTag().toString()).charAt(0))) {
                            answer_tv.append(v.getTag().toString());
                        } else if (v.getTag().toString().equals("AC")) {
                            answer_tv.setText("");
                        } else {
                            if (hero_trigger_count == 0) {
                                showHero();
                            }
                        }
                    }
                }
            });
        }

        // Bar that shrinks over the question's time. Its duration starts at times[current_lv] *
        // timer_time, and startAnswer later sets it to the time remaining.
        question_timer_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_question_timer);
        question_timer_animation.setDuration((long) (times[current_lv] * timer_time));
        question_timer_animation.setFillAfter(true);
        question_timer_animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                // With game_time 0 the bar disappears when the animation ends. With game_time set
                // by a pause, it is redrawn at the width left: screen_w * (1 - game_time /
                // timer_animate_time), e.g. 1080 * (1 - 1300 / 3900) = 720 px. The width is 0 once
                // game_time passes timer_animate_time.
                if (game_time == 0) {
                    question_timer.setVisibility(View.GONE);
                } else if (game_time > 0) {
                    question_timer.setVisibility(View.VISIBLE);

                    float w = screen_w;
                    if (game_time > timer_animate_time) {
                        w = 0;
                    } else {
                        w -= w * (game_time * 1.0f / (timer_animate_time * 1.0f));
                    }
                    question_timer.setLayoutParams(new RelativeLayout.LayoutParams((int) w, ViewGroup.LayoutParams.MATCH_PARENT));
                }
            }

        });

        shake_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake_anim);
        shake_animation.setDuration(vibrate_time);
        shake_animation.setFillAfter(false);

        fade_in_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_in);
        fade_in_animation.setFillAfter(true);
        fade_in_animation.setDuration(1000);

        fade_in_animation2 = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_in);
        fade_in_animation2.setFillAfter(true);
        fade_in_animation2.setDuration(1000);

        // Fades the countdown panel in over 500 ms at each reset. Its start removes the previous
        // screenshot, and its end shows the first digit (3) and starts the digit fade that drives
        // timer_handler.
        start_timer_fade_in_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_in);
        start_timer_fade_in_animation.setFillAfter(true);
        start_timer_fade_in_animation.setDuration(500);
        start_timer_fade_in_animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                File file = new File(screenshot_filepath);
                if (file.exists()) {
                    file.delete();
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                timer_tv.setText("" + count_time);
                timer_tv.clearAnimation();
                timer_tv.startAnimation(timer_fade_in_animation);
                timer_tv.setVisibility(View.VISIBLE);
            }

        });

        // Runs when the countdown reaches 1. The trainer view and first question appear as the
        // panel fades over 500 ms, and message 2 is sent after that same duration to start input
        // and the deadline.
        fade_out_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_out);
        fade_out_animation.setFillAfter(true);
        fade_out_animation.setDuration(500);
        fade_out_animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                trainer_view.setVisibility(View.VISIBLE);
                updateQuestion();
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 2;
                        game_handler.sendMessage(message);
                    }

                }, arg0.getDuration());
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                start_timer_container.clearAnimation();
                start_timer_container.setVisibility(View.GONE);

            }

        });

        // Result panel entrance. On start it hides the live score and sound button and fills in
        // the best score. On end it starts the count-up at 0, with the first step after score_time
        // / score ms (1000 / 8 = 125 ms for a score of 8). A score of 0 sends 0 at once, which
        // score_handler treats as finished.
        show_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_show);
        show_animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                score_tv.clearAnimation();
                score_tv.setVisibility(View.GONE);
                btn_speak.setVisibility(View.GONE);
                best_score_tv.setText("" + best_score);
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                current_score_tv.setText("0");
                if (score > 0) {
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = 1;
                            if (score_handler != null) score_handler.sendMessage(message);
                        }

                    }, score_time / score);
                } else {
                    Message message = new Message();
                    message.what = 0;
                    if (score_handler != null) score_handler.sendMessage(message);
                }
            }

        });

        // Result panel exit. Message 1 (reset) is sent after the animation's duration, timed to
        // its end, and the end listener hides the result buttons and clears the panel's
        // animations.
        hide_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_hide);
        hide_animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                new Timer().schedule(new TimerTask() {
                    @Override
                    public void run() {
                        Message message = new Message();
                        message.what = 1;
                        game_handler.sendMessage(message);
                    }

                }, arg0.getDuration());
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Log.i(TAG, "hide_animation END " + arg0.hasEnded());
                parent_view.findViewById(R.id.btn_result_container).setVisibility(View.INVISIBLE);
                parent_view.findViewById(R.id.btn_result_container).clearAnimation();
                result_container.clearAnimation();
            }

        });
        hide_animation.setFillEnabled(true);

        timer_fade_out_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_out);
        timer_fade_out_animation.setFillAfter(true);
        timer_fade_out_animation.setDuration(timer_time / 2);
        timer_fade_out_animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                count_time--;
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                timer_tv.setText("" + count_time);
                timer_tv.clearAnimation();
                timer_tv.startAnimation(timer_fade_in_animation);
            }

        });

        // Fades each countdown digit in over half of timer_time and sweeps the circle arc over the
        // same 500 ms. On the first digit (3) it plays the start sound. Its end posts count_time
        // to timer_handler, which continues the countdown.
        timer_fade_in_animation = AnimationUtils.loadAnimation(getActivity(), R.anim.anim_tran_in);
        timer_fade_in_animation.setFillAfter(true);
        timer_fade_in_animation.setDuration(timer_time / 2);
        timer_fade_in_animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation arg0) {
                if (count_time == 3) {
                    playSound(R.raw.twinkles);
                }
                if (parent_view != null) {
                    ((CircleView) parent_view.findViewById(R.id.circle_view)).animateArc(timer_time / 2);
                }
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {

            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                Message message = new Message();
                message.what = count_time;
                timer_handler.sendMessage(message);
            }

        });

        // Only a fresh start calls reset; a recreated fragment does not begin a countdown here.
        if (savedInstanceState == null) {
            parent_view.findViewById(R.id.btn_hero).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                }
            });
            reset();
        }
    }

    /**
     * Requests an interstitial for the continue option. The hero key is hidden while loading and
     * reappears through showHeroView once an ad arrives. With no connected network, or after a
     * failed load, it retries every 5 s through message -3. It returns without retrying when
     * consent forbids ad requests.
     */
    private void loadInterstitial() {
        hideHeroView();
        if (ConfigController.isAskGDPR && consentInformation != null && !consentInformation.canRequestAds()) {
            // Do not request ads when consent does not allow it.
            return;
        }
        if (getActivity() == null) return;
        if (ads_timer != null) ads_timer.cancel();
        // interstitial_ready drops so showHeroView stays inactive until this request succeeds.
        interstitial_ready = false;
        ConnectivityManager cm =
                (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] netInfo = cm.getAllNetworkInfo();
        boolean connectivity_found = false;

        // connectivity_found becomes true if any listed network reports itself connected.
        for (NetworkInfo ni : netInfo) {
            if (ni.isConnected()) {
                connectivity_found = true;
            }
        }

        Log.i(ADS_TAG, " gen Interstitial " + connectivity_found);
        if (connectivity_found) {
            if (interstitial_adview != null) {
                interstitial_adview = null;
            }

            Log.i(ADS_TAG, " gen Interstitial");
            AdRequest adRequest = new AdRequest.Builder()
                    .build();
            // Create a full screen publisher interstitial ad.
            String interstitial_unit_id = getResources().getString(R.string.admob_interstitial_id);

            // A non-empty unit id from ConfigController replaces the string resource.
            if (ConfigController.admob_interstitial_id_ob.length() > 0) {
                interstitial_unit_id = ConfigController.admob_interstitial_id_ob;
            }

            InterstitialAd.load(getActivity(),interstitial_unit_id,adRequest, new InterstitialAdLoadCallback() {
                @Override
                public void onAdLoaded(InterstitialAd ad) {
                    // A load that finishes after the fragment detaches is dropped.
                    if (getActivity() == null) return;
                    interstitial_adview = ad;
                    if (ads_timer != null) ads_timer.cancel();
                    interstitial_ready = true;

                    showHeroView();
                    // Both outcomes of showing the ad resume the game the same way. The counter is
                    // raised to the next larger requirement, e.g. from 5 to 10; a fresh question
                    // starts with its full time; and the next interstitial is requested.
                    interstitial_adview.setFullScreenContentCallback(new FullScreenContentCallback() {
                        @Override
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            if (getActivity() == null) return;
                            playSound(R.raw.beep);
                            game_time = 0;
                            hero_trigger_value += hero_trigger_add;
                            hero_trigger_count = hero_trigger_value;
                            answer_tv.setText("");
                            getTrainingQuestion();
                            updateQuestion();
                            game_time = 0;
                            startAnswer(false);
                            loadInterstitial();
                        }

                        @Override
                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            if (getActivity() == null) return;
                            playSound(R.raw.beep);
                            game_time = 0;
                            hero_trigger_value += hero_trigger_add;

                            hero_trigger_count = hero_trigger_value;
                            answer_tv.setText("");
                            getTrainingQuestion();
                            updateQuestion();
                            game_time = 0;
                            startAnswer(false);
                            loadInterstitial();
                        }

                        @Override
                        public void onAdShowedFullScreenContent() {

                        }
                    });
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    // A failed load hides the hero key and tries again after 5 s.
                    if (getActivity() == null) return;
                    hideHeroView();
                    if (ads_timer != null) ads_timer.cancel();
                    ads_timer = new Timer();
                    ads_timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            Message message = new Message();
                            message.what = -3;
                            game_handler.sendMessage(message);
                        }

                    }, 5000);
                }
            });
        } else {
            ads_timer = new Timer();
            ads_timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    Message message = new Message();
                    message.what = -3;
                    game_handler.sendMessage(message);
                }

            }, 5000);
        }
    }

    /**
     * Marks the screen visible for sounds and vibration and redraws the sound icon from has_sound.
     */
    @Override
    public void onResume() {
        super.onResume();
        visible = true;
        ImageView iv = parent_view.findViewById(R.id.btn_speak_img);
        if (has_sound) {
            iv.setImageResource(R.drawable.speaker);
        } else {
            iv.setImageResource(R.drawable.mute);
        }
    }

    /**
     * Drops view, animation and ad references, cancels the question and retry timers, and deletes
     * the screenshot. score_handler is nulled, so pending count-up tasks, which check it, stop
     * sending. The other handlers return once getActivity() is null.
     */
    @Override
    public void onDestroy() {
        panel = null;
        question_tv = null;
        score_handler = null;
        answer_tv = null;
        bg_controller = null;
        score_tv = null;
        timer_bottom = null;
        question_timer = null;
        if (q_timer != null)
            q_timer.cancel();
        q_timer = null;
        start_timer_container = null;
        result_container = null;
        btn_replay = null;
        btn_rate = null;
        btn_privacy = null;
        btn_speak = null;

        question_timer_animation = null;
        shake_animation = null;
        trainer_view = null;
        current_score_tv = null;
        best_score_tv = null;
        fade_in_animation = null;
        show_animation = null;
        hide_animation = null;
        fade_in_animation2 = null;
        rotate_animation = null;
        timer_tv = null;
        start_timer_fade_in_animation = null;
        fade_out_animation = null;
        interstitial_adview = null;
        app_title = null;
        btn_share = null;
        btn_leaderboard = null;
        share_dialog = null;
        progressbar_question = null;
        progress_question = null;
        timer_fade_in_animation = null;
        timer_fade_out_animation = null;
        File file = new File(screenshot_filepath);
        if (file.exists()) {
            file.delete();
        }
        if (share_map != null) {
            share_map.clear();
        }
        share_map = null;
        if (ads_timer != null) {
            ads_timer.cancel();
        }
        ads_timer = null;
        super.onDestroy();
    }

    /**
     * Applies current_lv: the status bar color on Lollipop and later, background and text colors,
     * keypad color lists and the question time. It also zeroes total_q, so it must run whenever
     * the level changes.
     */
    private void updateLevelUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (getActivity() != null) {
                getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                getActivity().getWindow().setStatusBarColor(getResources().getColor(status_bar_colors[current_lv]));
            }
        }
        total_q = 0;
        // Level 3, for example, gives 1.4 * 1000 = 1400 ms.
        standard_game_time = (long) (times[current_lv] * timer_time);
        bg_controller.setBackgroundResource(colors[current_lv]);
        timer_bottom.setBackgroundResource(colors[current_lv]);
        question_timer.setBackgroundResource(colors[current_lv]);
        start_timer_container.setBackgroundResource(colors[current_lv]);
        result_container.setBackgroundResource(colors[current_lv]);
        // Alpha 230 of 255 leaves the result panel's background about 90% opaque.
        result_container.getBackground().setAlpha(230);

        answer_tv.setTextColor(getResources().getColor(colors[current_lv]));
        question_tv.setTextColor(getResources().getColor(colors[current_lv]));
        for (int i = 0; i < btns.length; i++) {
            final View b = panel.findViewById(btns[i]);
            TextView txt = b.findViewById(R.id.btn_text);
            try {
                XmlResourceParser parser = getResources().getXml(btn_colors[current_lv]);
                ColorStateList csl = ColorStateList.createFromXml(getResources(), parser);
                txt.setTextColor(csl);
            } catch (Exception e) {
            }
        }

        // The arc around the hero key is resized only once the key's label is visible and the key
        // has been laid out. Its square side is the smaller of the key's width and height, plus
        // the key's margins minus the circle's own. Its sweep is (1 - count / value) * 360, e.g. 2
        // of 5 owed gives 216 degrees.
        CircleView2 circle_view = parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_circle);
        if (parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_text).getVisibility() == View.VISIBLE && parent_view.findViewById(R.id.btn_hero).getWidth() > 0) {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parent_view.findViewById(R.id.btn_hero).getLayoutParams();
            RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) circle_view.getLayoutParams();
            lp2.width = parent_view.findViewById(R.id.btn_hero).getWidth() + lp.rightMargin + lp.leftMargin - lp2.rightMargin - lp2.leftMargin;
            lp2.height = parent_view.findViewById(R.id.btn_hero).getHeight() + lp.topMargin + lp.bottomMargin - lp2.topMargin - lp2.bottomMargin;
            lp2.width = Math.min(lp2.width, lp2.height);
            lp2.height = Math.min(lp2.width, lp2.height);
            circle_view.setLayoutParams(lp2);
            circle_view.init(
                    lp2.width,
                    lp2.height,
                    8, 3, colors[current_lv], 270f, (1f - (hero_trigger_count / (hero_trigger_value * 1f))) * 360f);
        }

        if (question_timer_animation != null) {
            question_timer_animation.setDuration((long) (times[current_lv] * timer_time));
        }
    }

    /**
     * Generates the next question into first, second, operator and answer. It draws a random
     * operator and operands from level-dependent ranges and retries until the answer differs from
     * the previous one. At levels 0 and 1 the answer must also be a single digit. Truncating
     * nextFloat() * n + b gives b to b + n - 1, so * 11 + 0 gives 0..10 and * 81 + 20 gives
     * 20..100.
     */
    private void getTrainingQuestion() {
        // This local correct is the loop's acceptance flag and hides the field of the same name.
        boolean correct = false;
        int o = 0, f = 0, s = 0, a = 0;
        float f_f, s_f;
        while (!correct) {
            Random generator = new Random((long) (Math.random() * System.currentTimeMillis()));
            Random generator2 = new Random((long) (Math.random() * System.currentTimeMillis()));
            // 11..14 map to operators 0..3
            o = (int) (4 * Math.random()) + 11;
            // Addition: both operands 0..10 at levels 0 to 3 and 20..100 at levels 4 and 5.
            if (o == 11) {
                switch (current_lv) {
                    case 0:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 1:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 2:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 3:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 4:
                        f_f = (generator.nextFloat() * 81) + 20;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 81) + 20;
                        s = (int) s_f;
                        break;
                    case 5:
                        f_f = (generator.nextFloat() * 81) + 20;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 81) + 20;
                        s = (int) s_f;
                        break;
                }
                a = f + s;
            } else if (o == 12) {
                switch (current_lv) {
                    case 0:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 1:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 2:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 3:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 4:
                        f_f = (generator.nextFloat() * 81) + 20;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 81) + 20;
                        s = (int) s_f;
                        break;
                    case 5:
                        f_f = (generator.nextFloat() * 81) + 20;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 81) + 20;
                        s = (int) s_f;
                        break;
                }
                int ff = f;
                f = Math.max(f, s);
                s = Math.min(ff, s);
                a = f - s;
            } else if (o == 13) {
                switch (current_lv) {
                    case 0:
                        f_f = (generator.nextFloat() * 9) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 9) + 0;
                        s = (int) s_f;
                        break;
                    case 1:
                        f_f = (generator.nextFloat() * 9) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 9) + 0;
                        s = (int) s_f;
                        break;
                    case 2:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 3:
                        f_f = (generator.nextFloat() * 11) + 0;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 4:
                        f_f = (generator.nextFloat() * 11) + 10;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                    case 5:
                        f_f = (generator.nextFloat() * 11) + 10;
                        f = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        s = (int) s_f;
                        break;
                }
                a = f * s;
            } else if (o == 14) {
                // division: pick divisor and quotient, then build the dividend
                switch (current_lv) {
                    // Divisor and quotient: levels 0 and 1 use divisor 1..8 with quotient 0..8;
                    // levels 2 and 3 use 1..10 with 0..10; levels 4 and 5 use 10..20 with 0..10.
                    // The dividend is their product, so each division is exact and the divisor is
                    // never 0.
                    case 0:
                        f_f = (generator.nextFloat() * 8) + 1;
                        s = (int) f_f;
                        s_f = (generator2.nextFloat() * 9) + 0;
                        a = (int) s_f;
                        break;
                    case 1:
                        f_f = (generator.nextFloat() * 8) + 1;
                        s = (int) f_f;
                        s_f = (generator2.nextFloat() * 9) + 0;
                        a = (int) s_f;
                        break;
                    case 2:
                        f_f = (generator.nextFloat() * 10) + 1;
                        s = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        a = (int) s_f;
                        break;
                    case 3:
                        f_f = (generator.nextFloat() * 10) + 1;
                        s = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        a = (int) s_f;
                        break;
                    case 4:
                        f_f = (generator.nextFloat() * 11) + 10;
                        s = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        a = (int) s_f;
                        break;
                    case 5:
                        f_f = (generator.nextFloat() * 11) + 10;
                        s = (int) f_f;
                        s_f = (generator2.nextFloat() * 11) + 0;
                        a = (int) s_f;
                        break;
                }
                f = a * s;
            }
            // Rejects any candidate whose answer equals the previous answer. At levels 0 and 1
            // only one-digit answers pass: 7 + 5 = 12 is drawn again, while 3 + 4 = 7 is accepted.
            if (f == first && s == second && a == answer && o - 11 == operator) {

            } else if (a == answer) {

            } else {
                if (current_lv == 0 || current_lv == 1) {
                    if (("" + a).length() == 1) {
                        correct = true;
                    }
                } else {
                    correct = true;
                }
            }
        }
        // operator is stored as 0 to 3 (add, subtract, multiply, divide), the index used into
        // operators.
        first = f;
        second = s;
        operator = o - 11;
        answer = a;
    }

    /**
     * Shows the stored question with the symbol operators[operator] and resets the deadline bar to
     * full size and visible. getTrainingQuestion must have filled the fields first.
     */
    private void updateQuestion() {

        question_tv.setText(first + " " + operators[operator] + " " + second);
        question_tv.setVisibility(View.VISIBLE);
        Log.i(TAG, "q=" + score);
        question_timer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        question_timer.setVisibility(View.VISIBLE);
    }

    /**
     * Starts or restarts the current question's deadline. For a fresh question (game_time 0) the
     * timeout fires after standard_game_time + 100 ms, e.g. 4000 ms at level 0, while the bar
     * shrinks over 3900 ms. After a pause both times are cut by game_time, and a total below 0
     * fires the timeout at once.
     */
    private void startAnswer(boolean continue_timer) {
        if (continue_timer) {
            game_time = 0;
            question_timer.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            total_game_time = 1000 + standard_game_time + 100;
            timer_animate_time = standard_game_time + 1000;
            question_timer_animation.setFillBefore(false);
            game_time_count += total_game_time;
        } else {
            total_game_time = 100 + standard_game_time - game_time;
            timer_animate_time = standard_game_time - game_time;
            // Only a fresh question's time is added to game_time_count, so a resumed question
            // isn't counted twice.
            if (game_time == 0) {
                question_timer_animation.setFillBefore(true);
                game_time_count += total_game_time;
            }
        }
        Log.i(TAG, game_time_count + " " + timer_animate_time + " " + standard_game_time + " " + game_time);
        if (total_game_time < 0) total_game_time = 0;
        if (timer_animate_time > 0) question_timer_animation.setDuration(timer_animate_time);
        if (q_timer != null) q_timer.cancel();
        question_timer.clearAnimation();
        q_timer = new Timer();
        game_start_time = System.currentTimeMillis();
        // Runs on the Timer's thread and only posts -1. The handler then decides between game over
        // and the continue offer.
        q_timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (getActivity() == null) return;
                if (correct) {
                    return;
                }
                if (!answer_tv.getText().toString().equals(answer)) {
                    allow_answer = false;
                    Message message = new Message();
                    message.what = -1;
                    game_handler.sendMessage(message);
                }
            }

        }, total_game_time);
        // With no time left the bar is not animated.
        if (timer_animate_time > 0) question_timer.startAnimation(question_timer_animation);
        // Input reopens and correct is cleared only after the old timer is cancelled, so the new
        // question accepts answers and timeouts.
        allow_answer = true;
        correct = false;
    }

    /**
     * Reveals the full equation after a game over. It logs the session's score with its planned
     * time: game_time_count in seconds, rounded to two and then one decimal places. Three fresh
     * level-0 questions sum to 12000 ms, which is logged as 12.0.
     */
    private void showAnswer() {
        question_tv.setText(first + " " + operators[operator] + " " + second + " = " + answer);
        question_tv.setVisibility(View.VISIBLE);
        Map<String, String> param = new HashMap<String, String>();
        double session_time = game_time_count * 1.0 / 1000.0;
        DecimalFormat df = new DecimalFormat("#.##");
        session_time = Double.valueOf(df.format(session_time));

        DecimalFormat df1 = new DecimalFormat("#.#");

        param.put(getString(R.string.event_key_session_time), "" + Double.valueOf(df1.format(session_time)));
        param.put(getString(R.string.event_key_session_score), "" + score);
        Log.i(TAG, game_time_count + " " + session_time + " " + Double.valueOf(df1.format(session_time)) + "=" + score);
        logFlurryEvent(getString(R.string.event_session_records), param);
    }

    /**
     * Starts a new round. It requests an interstitial, hiding the hero key meanwhile, clears the
     * result panel, buttons and timers, and starts the countdown panel's fade-in. It then zeroes
     * the level, score and question, sets both hero counters to hero_trigger_add, reapplies level
     * 0 styling, and draws the first question, which the countdown's fade-out shows.
     */
    private void reset() {
        use_hero = false;
        hero_ready = false;
        loadInterstitial();
        game_start = true;
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) progressbar_question.getLayoutParams();
        param.width = 0;
        progressbar_question.setLayoutParams(param);
        Log.i(TAG, "total round=" + total_round);
        result_container.setVisibility(View.GONE);
        trainer_view.setVisibility(View.GONE);
        btn_privacy.clearAnimation();
        btn_leaderboard.clearAnimation();
        btn_leaderboard.setVisibility(View.GONE);
        btn_privacy.setVisibility(View.GONE);
        btn_speak.setVisibility(View.VISIBLE);
        score_tv.clearAnimation();
        if (q_timer != null) q_timer.cancel();
        question_timer.clearAnimation();
        start_timer_container.clearAnimation();
        timer_tv.setText("");
        count_time = 3;
        timer_tv.setVisibility(View.GONE);

        start_timer_container.startAnimation(start_timer_fade_in_animation);
        current_lv = 0;
        score = 0;
        total_q = 0;
        answer = -1;
        first = -1;
        second = -1;
        operator = -1;
        hero_trigger_value = hero_trigger_add;
        hero_trigger_count = hero_trigger_value;
        // current_lv must already be 0 here, because updateLevelUI indexes every per-level array
        // with it.
        updateLevelUI();
        getTrainingQuestion();
        answer_tv.setText("");
        question_tv.setText("");
        score_tv.setText("" + score);
        best_score_tv.setVisibility(View.INVISIBLE);
        best_score_tv.clearAnimation();
        // Session time starts again; the first question's time is added when message 2 calls
        // startAnswer.
        game_time_count = 0;
    }

    /**
     * Persists best_score under the key onActivityCreated reads; commit writes synchronously.
     */
    private void updateBestScore() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt("best_score", best_score);
        editor.commit();
    }

    /**
     * Called once the share layout is in place. It renders parent_view into an ARGB_8888 bitmap
     * and writes it as PNG to screenshot_filepath. It then restores the normal layout and posts
     * message 4 to send the image.
     */
    public void getScreen() {
        // create bitmap screen capture
        File imageFile = new File(screenshot_filepath);
        File f = imageFile.getParentFile();
        // mkdir creates only the last directory level of the path.
        if (!f.exists()) {
            f.mkdir();
        }
        Bitmap b = Bitmap.createBitmap(parent_view.getWidth(), parent_view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        parent_view.draw(c);
        FileOutputStream fos = null;
        try {
            imageFile.createNewFile();
            fos = new FileOutputStream(imageFile);
            // PNG is lossless, so the quality argument has no effect.
            b.compress(Bitmap.CompressFormat.PNG, 100, fos);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        question_tv.setVisibility(View.VISIBLE);
        app_title.setVisibility(View.GONE);
        adView_wrapper.setVisibility(View.VISIBLE);
        Message message = new Message();
        message.what = 4;
        if (game_handler != null) game_handler.sendMessage(message);
    }

    /**
     * Logs how many rounds were played since the last save and starts the count again. Setting
     * visible to false keeps sounds and vibration off until onResume.
     */
    @SuppressWarnings("deprecation")
    public @Override
    void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Map<String, String> param = new HashMap<String, String>();
        param.put(getString(R.string.event_key_session_round), "" + total_round);
        logFlurryEvent(getString(R.string.event_session_rounds), param);
        total_round = 1;
        visible = false;
    }

    /**
     * Maps each app that can handle shareIntent from its label to its package name, in query
     * order. The app whose package matches fb_package is stored under the "facebook" key with
     * fb_name instead. That entry is added even when no such app answered, and apps sharing a
     * label keep only the last one found.
     */
    private LinkedHashMap<String, String> getShareList(Intent shareIntent) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        for (final ResolveInfo app : getActivity().getPackageManager().queryIntentActivities(shareIntent, 0)) {
            if (app.activityInfo.packageName.equals(getString(R.string.fb_package))) {
                map.put("facebook", getString(R.string.fb_name));
            } else {
                String label = (String) getActivity().getPackageManager().getApplicationLabel(app.activityInfo.applicationInfo);
                map.put(label, app.activityInfo.packageName);
            }
        }
        if (!map.containsKey("facebook")) {
            map.put("facebook", getString(R.string.fb_name));
        }
        return map;
    }

    /**
     * True when the package manager knows package_name; a NameNotFoundException means it is not
     * installed.
     */
    private boolean isExist(String package_name) {
        PackageManager pm = getActivity().getPackageManager();
        boolean app_installed;
        try {
            pm.getPackageInfo(package_name, PackageManager.GET_ACTIVITIES);
            app_installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            app_installed = false;
        }
        return app_installed;
    }

    /**
     * Prepares the screenshot layout: hides the question, shows the title and hides the ad space.
     * It waits for a layout pass in which the title is visible with a height before capturing. The
     * listener removes itself first, so getScreen runs once per call.
     */
    private void generateShareDialog() {
        ((View) app_title.getParent()).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (getActivity() == null) return;
                if (app_title.getVisibility() == View.VISIBLE && app_title.getHeight() > 0) {
                    ((View) app_title.getParent()).getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    getScreen();
                }
            }
        });
        question_tv.setVisibility(View.GONE);
        app_title.setVisibility(View.VISIBLE);
        adView_wrapper.setVisibility(View.INVISIBLE);
    }

    /**
     * Decodes a raw resource at reduced size. A bounds-only pass reads its dimensions,
     * calculateInSampleSize picks a power-of-two divisor, and a second decode from a newly opened
     * stream returns the smaller bitmap.
     */
    public Bitmap decodeSampledBitmapFromResource(Resources res, int id, float reqWidth, float reqHeight) {

        InputStream in = res.openRawResource(id);
        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap original = BitmapFactory.decodeStream(in, null, options);
        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        if (original != null && !original.isRecycled()) {
            original.recycle();
            original = null;
            System.gc();
        }
        // The bounds pass read the stream, so the real decode reads a fresh one.
        try {
            in.close();
        } catch (Exception e) {
        }
        in = res.openRawResource(id);
        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        options.inPurgeable = true;
        Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
        try {
            in.close();
        } catch (Exception e) {
        }
        return bitmap;
    }

    /**
     * Picks a sample size from the image's smaller side. A wide image divides height by reqHeight;
     * otherwise width is divided by reqWidth. The result is rounded, then rounded up to a power of
     * two: 1500 x 1000 against 300 x 300 gives round(3.33) = 3, then 4. An image within both
     * limits keeps 1.
     */
    private int calculateInSampleSize(BitmapFactory.Options options, float reqWidth, float reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        }
        // Round up to the nearest power of 2.
        if ((inSampleSize * -1 & inSampleSize) != inSampleSize) {
            // Reached when inSampleSize is not already a power of two. -n & n keeps n's lowest set
            // bit, which equals n only when a single bit is set; here 3 becomes 2^ceil(log2 3) =
            // 4.
            inSampleSize = (int) Math.pow(2d, Math.ceil(Math.log(inSampleSize) / Math.log(2)));
        }
        return inSampleSize;
    }

    /**
     * Plays a clip on a new thread only when the fragment is attached and visible, sound is on and
     * the ringer is normal. Silent and vibrate modes play nothing.
     */
    private void playSound(int id) {
        if (getActivity() == null) return;
        if (!visible) return;
        if (!has_sound) return;
        AudioManager audioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        switch (audioManager.getRingerMode()) {
            case AudioManager.RINGER_MODE_SILENT:

                break;
            case AudioManager.RINGER_MODE_VIBRATE:
                break;
            case AudioManager.RINGER_MODE_NORMAL:
                new Thread(new SoundRunnable(id)).start();
                break;
        }
    }

    /**
     * Redraws the hero key from the counters once an interstitial is ready. At 0 it shows the
     * ready label (flag2), fades the arc out with a chime and enables the key. Between 0 and the
     * full value it shows flag1 and an arc of (1 - count / value) * 360 degrees, e.g. 144 for 3 of
     * 5 owed, fading the arc in if hidden. At the full value it hides label and arc.
     */
    private void showHeroView() {
        if (!interstitial_ready) return;
        Log.i(ADS_TAG, "  showHeroView   " + hero_trigger_count + ", " + hero_trigger_value);
        if (hero_trigger_count == 0) {
            parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_text).setVisibility(View.VISIBLE);
            final CircleView2 circle_view = parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_circle);
            if (circle_view.getVisibility() == View.VISIBLE) {
                circle_view.animateArc((1f - ((hero_trigger_count / (hero_trigger_value * 1f)))) * 360, 100);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
                    anim.setDuration(400);
                    anim.setTarget(circle_view);
                    anim.start();

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {
                            if (circle_view != null)
                                circle_view.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    anim.start();
                } else {
                    circle_view.setVisibility(View.GONE);
                }
                playSound(R.raw.glassbell);
            }
            ((TextView) parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_text)).setText(R.string.flag2);
            parent_view.findViewById(R.id.btn_hero).setEnabled(true);
            hero_ready = true;
        } else if (hero_trigger_count != hero_trigger_value) {
            parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_text).setVisibility(View.VISIBLE);
            final CircleView2 circle_view = parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_circle);
            if (circle_view.getVisibility() != View.VISIBLE) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) parent_view.findViewById(R.id.btn_hero).getLayoutParams();
                RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) circle_view.getLayoutParams();
                lp2.width = parent_view.findViewById(R.id.btn_hero).getWidth() + lp.rightMargin + lp.leftMargin - lp2.rightMargin - lp2.leftMargin;
                lp2.height = parent_view.findViewById(R.id.btn_hero).getHeight() + lp.topMargin + lp.bottomMargin - lp2.topMargin - lp2.bottomMargin;
                lp2.width = Math.min(lp2.width, lp2.height);
                lp2.height = Math.min(lp2.width, lp2.height);
                circle_view.setLayoutParams(lp2);
                circle_view.init(
                        lp2.width,
                        lp2.height,
                        8, 3, colors[current_lv], 270f, 0);
                circle_view.animateArc((1f - ((hero_trigger_count / (hero_trigger_value * 1f)))) * 360, 100);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 0f, 1f);
                    anim.setDuration(400);
                    anim.setTarget(circle_view);

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animator) {
                            if (circle_view != null)
                                circle_view.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onAnimationEnd(Animator animator) {

                        }

                        @Override
                        public void onAnimationCancel(Animator animator) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animator) {

                        }
                    });
                    anim.start();
                } else {
                    circle_view.setVisibility(View.VISIBLE);
                }
            } else {
                circle_view.animateArc((1f - ((hero_trigger_count / (hero_trigger_value * 1f)))) * 360, 100);
            }
            ((TextView) parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_text)).setText(R.string.flag1);
            parent_view.findViewById(R.id.btn_hero).setEnabled(true);
            hero_ready = true;
        } else {
            parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_text).setVisibility(View.INVISIBLE);
            parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_circle).setVisibility(View.INVISIBLE);
            hero_ready = true;
        }
    }

    /**
     * Hides and disables the hero key and fades its arc out over 400 ms. It clears hero_ready, so
     * a timeout ends the game until showHeroView runs again.
     */
    private void hideHeroView() {
        parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_text).setVisibility(View.GONE);
        parent_view.findViewById(R.id.btn_hero).setEnabled(false);
        final CircleView2 circle_view = parent_view.findViewById(R.id.btn_hero).findViewById(R.id.btn_circle);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            ObjectAnimator anim = ObjectAnimator.ofFloat(this, "alpha", 1f, 0f);
            anim.setDuration(400);
            anim.setTarget(circle_view);
            anim.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    if (circle_view != null)
                        circle_view.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            anim.start();
        } else {
            circle_view.setVisibility(View.GONE);
        }
        hero_ready = false;

    }

    /**
     * Attaches a listener to the banner that the superclass creates and requests an ad. The banner
     * is shown and placed in adView_wrapper only once an ad loads, with its height taken from
     * AdsController for the screen width.
     */
    @Override
    protected void generateAds() {
        super.generateAds();
        if (adView != null) {
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(LoadAdError adError) {
                    super.onAdFailedToLoad(adError);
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

                @Override
                public void onAdClicked() {
                }
            });
            adView.loadAd(AdsController.getAdRequest());
        }
    }
}
