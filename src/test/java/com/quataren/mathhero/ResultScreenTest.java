/*
 * Plays a one-answer round to reach the result screen, then taps one button per test and checks
 * the intent the activity starts. Share is followed through the chooser to an ACTION_SEND carrying
 * the score text and a FileProvider URI for a PNG written to the files folder. Rate is checked
 * both with and without something to resolve the store link, and privacy is checked against its
 * string resource. Each test builds its own game, and the After hook closes it.
 */
package com.quataren.mathhero;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The result screen's share, rate and privacy buttons. */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {
    private Game game;

    @After
    public void close() {
        if (game != null) game.close();
    }

    /**
     * One right answer and then game over, so the score shown and shared is 1.
     */
    private void gameOver() {
        game = Game.play();
        game.answerRight();
        game.waitForGameOver();
    }

    @Test
    public void shareWritesAPngAndOffersItThroughTheFileProvider() {
        gameOver();
        game.tap(R.id.btn_share);
        // The chooser is polled for instead of read right after the tap, unlike in the rate and
        // privacy tests.
        Game.waitFor(() -> shadowOf(game.activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // Matching the 1 between spaces keeps the check from passing on some other digit in the
        // text.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(" 1 "));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.quataren.mathhero.fileProvider", uri.getAuthority());
        // Robolectric's external storage is not mounted, so the PNG goes to the files folder.
        assertEquals("/internal/score.png", uri.getPath());
        File png = new File(game.activity.getFilesDir(), "score.png");
        assertTrue(png.length() > 0);
    }

    @Test
    public void rateOpensTheStorePage() {
        gameOver();
        game.tap(R.id.btn_rate);
        Intent rate = shadowOf(game.activity).getNextStartedActivity();
        // Activity checks are off by default, so the market link is started even though no store
        // is installed.
        assertEquals(Uri.parse("market://details?id=com.quataren.mathhero"), rate.getData());
    }

    @Test
    public void rateFallsBackToTheShareLinkWithoutAStore() {
        gameOver();
        // With checks on, starting an intent that nothing resolves fails, so the market link is
        // refused; only the browser intent registered below resolves, and rate must fall back to
        // it.
        shadowOf(game.activity.getApplication()).checkActivities(true);
        Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(game.activity.getString(R.string.share_link)));
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "browser";
        info.activityInfo.name = "Browser";
        shadowOf(game.activity.getPackageManager()).addResolveInfoForIntent(browser, info);
        game.tap(R.id.btn_rate);
        Intent rate = shadowOf(game.activity).getNextStartedActivity();
        assertEquals(browser.getData(), rate.getData());
    }

    @Test
    public void privacyOpensThePrivacyLink() {
        gameOver();
        game.tap(R.id.btn_privacy);
        Intent privacy = shadowOf(game.activity).getNextStartedActivity();
        assertNotNull(privacy);
        assertEquals(Uri.parse(game.activity.getString(R.string.privacy_link)), privacy.getData());
    }
}
