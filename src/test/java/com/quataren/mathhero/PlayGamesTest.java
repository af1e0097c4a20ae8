package com.quataren.mathhero;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Play Games achievements, score and leaderboard, where Play services is on the device. */
@RunWith(RobolectricTestRunner.class)
public class PlayGamesTest {
    private Game game;

    @After
    public void close() {
        // game stays null if the test fails before building it, and the guard keeps teardown from
        // throwing over that failure.
        if (game != null) game.close();
    }

    @Test
    public void levelsUnlockAchievementsAndGameOverSubmitsTheScore() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        game = new Game();
        // With Play services present the start intent carries game=true; TitleScreenTest, without
        // them, gets false.
        assertTrue(game.intent.getBooleanExtra("game", false));
        game.openTrainer();
        // Waiting for the sign-in task means every answer below runs with the helper already
        // signed in.
        Game.waitFor(() -> game.fragment.mHelper.isSignedIn());

        // Each right answer scores one point, so 24 answers give the score of 24 checked at game
        // over.
        for (int i = 0; i < 24; i++) game.answerRight();
        // After the last level the level wraps to the first.
        assertEquals(0, game.fragment.current_lv);
        for (int id : new int[]{R.string.acheivement_easy, R.string.acheivement_medium, R.string.acheivement_hard,
                R.string.acheivement_extreme, R.string.acheivement_all}) {
            assertTrue(AchievementsClient.unlocked.contains(game.activity.getString(id)));
        }

        // The hero rescue is ready by now: the time-out offers it, and Cancel lets the round end.
        Game.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.wrapper_content)).getChildAt(1).performClick();
        game.waitForGameOver();
        String leaderboard = game.activity.getString(R.string.leaderboard_id);
        assertEquals(24L, (long) LeaderboardsClient.bestScores.get(leaderboard));
        assertEquals(View.VISIBLE, game.activity.findViewById(R.id.btn_leaderboard).getVisibility());
        game.tap(R.id.btn_leaderboard);
        Game.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        // The leaderboard screen is started for a result, so it is read from the for-result queue
        // with its request code.
        ShadowActivity.IntentForResult shown = shadowOf(game.activity).getNextStartedActivityForResult();
        assertEquals(ActivityClass.REQUEST_LEADERBOARD, shown.requestCode);
        assertEquals(leaderboard, shown.intent.getStringExtra(LeaderboardsClient.EXTRA_LEADERBOARD_ID));
    }
}
