/*
 * Checks the question ranges getTrainingQuestion draws from at levels 0 to 5, calling it 400 times
 * per level through reflection on a bare TrainerFragment. It also checks the two ways of declining
 * the hero rescue dialog during a live round played through Game.
 */
package com.quataren.mathhero;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

/** The rules the round rests on: the questions per level and the hero rescue's branches. */
@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {
    private Game game;

    @After
    public void close() {
        if (game != null) game.close();
    }

    private static void assertIn(int value, int low, int high) {
        assertTrue(value + " not in " + low + ".." + high, value >= low && value <= high);
    }

    @Test
    public void questionsFollowTheRangesOfEachLevel() {
        TrainerFragment trainer = new TrainerFragment();
        for (int level = 0; level < 6; level++) {
            trainer.current_lv = level;
            // Groups levels two by two into table indexes: levels 0 and 1 give 0, 2 and 3 give 1,
            // and 4 and 5 give 2.
            int pair = level / 2;
            for (int i = 0; i < 400; i++) {
                int previous = trainer.answer;
                ReflectionHelpers.callInstanceMethod(trainer, "getTrainingQuestion");
                int f = trainer.first, s = trainer.second, a = trainer.answer;
                // Two questions in a row never have the same answer.
                assertNotEquals(previous, a);
                // Levels 0 and 1 keep every answer to a single digit.
                if (level <= 1) assertIn(a, 0, 9);
                switch (trainer.operator) {
                    case 0:
                    case 1:
                        // Addition and subtraction draw both operands from 0..10 below level 4 and
                        // from 20..100 from level 4 on. Subtraction keeps first at least second,
                        // so the answer is never negative.
                        assertIn(f, level < 4 ? 0 : 20, level < 4 ? 10 : 100);
                        assertIn(s, level < 4 ? 0 : 20, level < 4 ? 10 : 100);
                        assertEquals(trainer.operator == 0 ? f + s : f - s, a);
                        assertTrue(f >= s || trainer.operator == 0);
                        break;
                    case 2:
                        // Multiplication at level 4 or 5 (pair 2) takes first from 10..20 and
                        // second from 0..10.
                        assertIn(f, new int[]{0, 0, 10}[pair], new int[]{8, 10, 20}[pair]);
                        assertIn(s, 0, new int[]{8, 10, 10}[pair]);
                        assertEquals(f * s, a);
                        break;
                    default:
                        // Division is stored as answer × second = first, with second at least 1.
                        // At level 2 (pair 1), for example, the divisor is 1..10 and the quotient
                        // 0..10.
                        assertIn(s, new int[]{1, 1, 10}[pair], new int[]{8, 10, 20}[pair]);
                        assertIn(a, 0, new int[]{8, 10, 10}[pair]);
                        assertEquals(a * s, f);
                }
            }
        }
    }

    private Button heroButton(int index) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog's buttons are children of wrapper_content: index 0 accepts the rescue and
        // index 1 declines it.
        return (Button) ((ViewGroup) dialog.findViewById(R.id.wrapper_content)).getChildAt(index);
    }

    @Test
    public void cancelOnTheHeroKeyGoesOnWithTheTimeLeftAtTheSamePrice() {
        game = Game.play();
        // Five right answers make the rescue available at its first price of 5.
        for (int i = 0; i < 5; i++) game.answerRight();
        game.tap(R.id.btn_hero);
        Button cancel = heroButton(1);
        assertEquals(game.activity.getString(R.string.cancel), cancel.getText().toString());
        cancel.performClick();
        // Cancelling leaves the price at 5 and brings the question back while time is left.
        assertEquals(5, (int) ReflectionHelpers.getField(game.fragment, "hero_trigger_count"));
        assertEquals(View.VISIBLE, game.fragment.question_tv.getVisibility());
        game.answerRight();
        assertEquals(6, game.fragment.score);
    }

    @Test
    public void timeOutWithTheRescueReadyOffersItInsteadOfEndingTheRound() {
        game = Game.play();
        for (int i = 0; i < 5; i++) game.answerRight();
        // Nothing is tapped here, so the round's time runs out, and the rescue dialog appears
        // while the result stays hidden.
        Game.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals(View.GONE, game.activity.findViewById(R.id.result_container).getVisibility());
        Button end = heroButton(1);
        // The time was used up, so declining ends the round.
        assertEquals(game.activity.getString(R.string.game_over), end.getText().toString());
        end.performClick();
        game.waitForGameOver();
        assertEquals("5", game.text(R.id.current_score));
    }
}
