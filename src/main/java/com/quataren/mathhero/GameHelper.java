package com.quataren.mathhero;

import android.app.Activity;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;

/**
 * Play Games helper over the v2 clients. PlayGamesSdk is initialised by ApplicationClass; onStart
 * learns whether the player is signed in and signs in when not.
 */
public class GameHelper {
    private Activity activity;
    private GamesSignInClient signInClient;
    private boolean signedIn = false;

    /** The second argument names the clients wanted by the caller; v2 needs no such choice. */
    public GameHelper(Activity activity, int clients) {
        this.activity = activity;
    }

    public void setup() {
        signInClient = PlayGames.getGamesSignInClient(activity);
    }

    public void onStart(Activity activity) {
        this.activity = activity;
        signInClient.isAuthenticated().addOnCompleteListener(task -> {
            signedIn = task.isSuccessful() && task.getResult().isAuthenticated();
            if (!signedIn) {
                signInClient.signIn().addOnCompleteListener(task2 ->
                        signedIn = task2.isSuccessful() && task2.getResult().isAuthenticated());
            }
        });
    }

    /** The v2 clients hold nothing to release. */
    public void onStop() {
    }

    public boolean isSignedIn() {
        return signedIn;
    }

    public void unlockAchievements(String achievement_id) {
        PlayGames.getAchievementsClient(activity).unlock(achievement_id);
    }

    public void submitScore(String leaderboard_id, int score) {
        PlayGames.getLeaderboardsClient(activity).submitScore(leaderboard_id, score);
    }

    public void showLeaderboard(String leaderboard_id) {
        PlayGames.getLeaderboardsClient(activity).getLeaderboardIntent(leaderboard_id)
                .addOnSuccessListener(intent -> activity.startActivityForResult(intent, ActivityClass.REQUEST_LEADERBOARD));
    }
}
