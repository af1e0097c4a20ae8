/*
 * Plays rounds on the real game screen through the Game helper and checks what the player sees:
 * the countdown, scoring and wrong-answer feedback, level-up, time-out and best score, replay, the
 * hero rescue's rising price, and the sound key. Tests wait on fragment fields such as
 * allow_answer and score, and read private ones through ReflectionHelpers.
 */
package com.quataren.mathhero;

import android.app.Dialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A round on the game screen. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Game game;

    @After
    public void close() {
        if (game != null) game.close();
    }

    @Test
    public void countdownShowsThreeTwoOneThenTheFirstQuestion() {
        game = new Game();
        // Stops after create and start so the watcher is attached before the rest of the lifecycle
        // runs and no countdown text is missed.
        game.controller = org.robolectric.Robolectric.buildActivity(TrainerActivity.class, game.intent).create().start();
        TextView timer = game.controller.get().findViewById(R.id.timer);
        List<String> shown = new ArrayList<>();
        timer.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int a, int b, int c) {
            }

            public void onTextChanged(CharSequence s, int a, int b, int c) {
                // Each non-empty text is recorded once, so setting the same digit again or
                // clearing the view adds nothing.
                if (s.length() > 0 && !shown.contains(s.toString())) shown.add(s.toString());
            }

            public void afterTextChanged(android.text.Editable s) {
            }
        });
        game.controller.postCreate(null).resume().visible();
        game.activity = game.controller.get();
        game.fragment = (TrainerFragment) game.activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        Game.waitFor(() -> game.fragment.allow_answer);

        // Exactly 3, 2, 1 in that order, with nothing between them.
        assertEquals(List.of("3", "2", "1"), shown);
        assertNotNull(((CircleView) game.activity.findViewById(R.id.circle_view)).anim);
        assertEquals(View.GONE, game.activity.findViewById(R.id.start_timer_container).getVisibility());
        TextView question = game.activity.findViewById(R.id.question);
        // The question reads digits, a space, one of the four operators, a space, digits.
        assertTrue(question.getText().toString().matches("\\d+ [+\\-×÷] \\d+"));
        // The question's label is fitted to its view.
        assertTrue(question.getPaint().measureText(question.getText().toString()) <= question.getWidth());
        assertTrue(question.getPaint().getFontSpacing() <= question.getHeight());
        assertEquals(View.VISIBLE, game.activity.findViewById(R.id.progress_question).getVisibility());
        assertNotNull(game.activity.findViewById(R.id.question_timer).getAnimation());
    }

    @Test
    public void rightAnswerScoresWrongOneShakesAndClearsAcClears() {
        game = Game.play();
        String first = game.text(R.id.question);
        game.answerRight();
        assertEquals("1", game.text(R.id.score));
        assertNotEquals(first, game.text(R.id.question));
        assertEquals("", game.text(R.id.answer));

        String right = "" + game.fragment.answer;
        // Builds a wrong answer of the same length by raising the first digit, with 9 going to 1:
        // 37 becomes 47, 9 becomes 1 and 90 becomes 10. The first digit always changes, so it
        // never equals the right answer.
        String wrong = "" + (right.charAt(0) == '9' ? 1 : right.charAt(0) - '0' + 1) + right.substring(1);
        game.enter(wrong);
        // A wrong answer shakes the trainer container and vibrates for 200 ms.
        assertNotNull(game.activity.findViewById(R.id.trainer_container).getAnimation());
        Vibrator vibrator = (Vibrator) game.activity.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(200, shadowOf(vibrator).getMilliseconds());
        // The field is cleared and input reopens with the score still 1.
        Game.waitFor(() -> game.text(R.id.answer).isEmpty() && game.fragment.allow_answer);
        assertEquals(1, game.fragment.score);

        // With the answer set to 12, the single digit 1 stays in the field unjudged, so AC has
        // something to clear.
        game.fragment.answer = 12;
        game.enter("1");
        assertEquals("1", game.text(R.id.answer));
        game.tap(R.id.btn_ac);
        assertEquals("", game.text(R.id.answer));
    }

    @Test
    public void fourRightAnswersRaiseTheLevel() {
        game = Game.play();
        // Four right answers move to level 1, reset total_q to 0, set standard_game_time to 2400,
        // turn the question to the medium color and play the narrow sound.
        for (int i = 0; i < 4; i++) game.answerRight();
        assertEquals(1, game.fragment.current_lv);
        assertEquals(0, game.fragment.total_q);
        assertEquals(2400, game.fragment.standard_game_time);
        int medium = game.activity.getResources().getColor(R.color.medium_color);
        assertEquals(medium, game.fragment.question_tv.getCurrentTextColor());
        Game.waitFor(() -> shadowOf(game.fragment.sp).wasResourcePlayed(R.raw.narrow));
    }

    @Test
    public void timeOutEndsTheRoundAndSavesTheBestScore() {
        game = Game.play();
        game.answerRight();
        game.answerRight();
        // Built before the time-out from the last question's fields, to compare with the solved
        // line shown after game over.
        String solved = game.fragment.first + " " + game.activity.getResources().getStringArray(R.array.operator_list)[game.fragment.operator]
                + " " + game.fragment.second + " = " + game.fragment.answer;
        game.waitForGameOver();
        assertEquals(solved, game.text(R.id.question));
        assertEquals("2", game.text(R.id.current_score));
        assertEquals("2", game.text(R.id.best_score));
        // The score of 2 is shown as both current and best and saved as best_score.
        assertEquals(2, PreferenceManager.getDefaultSharedPreferences(game.activity).getInt("best_score", 0));
        assertEquals(View.VISIBLE, game.activity.findViewById(R.id.result_container).getVisibility());
        // The banner comes with the result; a refresh loads it again and it stays the one child.
        ViewGroup banner = game.activity.findViewById(R.id.adView);
        // The banner is the adView container's one child, and reloading it does not add a second.
        assertEquals(1, banner.getChildCount());
        game.fragment.adView.loadAd(AdsController.getAdRequest());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getChildCount());
    }

    @Test
    public void replayStartsANewRoundFromLevelZero() {
        game = Game.play();
        game.answerRight();
        game.waitForGameOver();
        game.tap(R.id.btn_replay);
        // Waits for game_start too, since allow_answer alone could still be true from the old
        // round.
        Game.waitFor(() -> game.fragment.allow_answer && game.fragment.game_start);
        assertEquals(View.GONE, game.activity.findViewById(R.id.result_container).getVisibility());
        assertEquals(0, game.fragment.score);
        assertEquals(0, game.fragment.current_lv);
        // No '=' means a fresh question rather than the solved line from the last round.
        assertFalse(game.text(R.id.question).contains("="));
    }

    @Test
    public void heroRescueShowsTheAdAndPlaysOn() {
        game = Game.play();
        for (int i = 0; i < 5; i++) game.answerRight();
        TextView hero = game.activity.findViewById(R.id.btn_hero).findViewById(R.id.btn_text);
        // After five right answers the hero key shows the flag2 text and is enabled.
        assertEquals(game.activity.getString(R.string.flag2), hero.getText().toString());
        assertTrue(game.activity.findViewById(R.id.btn_hero).isEnabled());

        game.tap(R.id.btn_hero);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) dialog.findViewById(R.id.wrapper_content)).getChildAt(0).performClick();
        Game.waitFor(() -> game.fragment.allow_answer && game.fragment.question_tv.getVisibility() == View.VISIBLE);
        // Accepting raises the price from 5 to 10 and leaves the score at 5.
        assertEquals(10, (int) ReflectionHelpers.getField(game.fragment, "hero_trigger_count"));
        assertEquals(5, game.fragment.score);

        // The next rescue costs 10 right answers, the one after 15.
        for (int i = 0; i < 10; i++) game.answerRight();
        game.tap(R.id.btn_hero);
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.wrapper_content)).getChildAt(0).performClick();
        Game.waitFor(() -> game.fragment.allow_answer && game.fragment.question_tv.getVisibility() == View.VISIBLE);
        // The second rescue raises the price to 15.
        assertEquals(15, (int) ReflectionHelpers.getField(game.fragment, "hero_trigger_count"));
    }

    @Test
    public void speakerKeyTogglesAndSavesTheSound() {
        game = Game.play();
        game.tap(R.id.btn_speak);
        // The first tap mutes, saves has_sound as false and shows the mute icon; the second saves
        // true again.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(game.activity).getBoolean("has_sound", true));
        assertEquals(R.drawable.mute, shadowOf(((android.widget.ImageView) game.activity.findViewById(R.id.btn_speak_img)).getDrawable()).getCreatedFromResId());
        game.tap(R.id.btn_speak);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game.activity).getBoolean("has_sound", false));

        // A silent ringer mutes without changing the saved choice.
        AudioManager audio = (AudioManager) game.activity.getSystemService(Context.AUDIO_SERVICE);
        // With a silent ringer the key shows the mute icon but has_sound stays true.
        audio.setRingerMode(AudioManager.RINGER_MODE_SILENT);
        game.tap(R.id.btn_speak);
        assertEquals(R.drawable.mute, shadowOf(((android.widget.ImageView) game.activity.findViewById(R.id.btn_speak_img)).getDrawable()).getCreatedFromResId());
        assertTrue(PreferenceManager.getDefaultSharedPreferences(game.activity).getBoolean("has_sound", false));
    }
}
