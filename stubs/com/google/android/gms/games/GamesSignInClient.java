// Stand-in for Play Games services v2 (play-services-games-v2, not served here): sign-in.
package com.google.android.gms.games;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesSignInClient {
    static boolean signedIn = false;

    public Task<AuthenticationResult> isAuthenticated() {
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }

    public Task<AuthenticationResult> signIn() {
        signedIn = PlayGamesSdk.initialized;
        return Tasks.forResult(new AuthenticationResult(signedIn));
    }
}
