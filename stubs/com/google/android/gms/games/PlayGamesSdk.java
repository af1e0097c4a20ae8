// Stand-in for Play Games services v2 (play-services-games-v2, not served here): the SDK's start.
// Signing in succeeds once it ran.
package com.google.android.gms.games;

import android.content.Context;

public class PlayGamesSdk {
    static boolean initialized = false;

    public static void initialize(Context context) {
        initialized = true;
    }
}
