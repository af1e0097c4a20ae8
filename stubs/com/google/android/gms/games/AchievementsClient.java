// Stand-in for Play Games services v2 (play-services-games-v2, not served here): achievements.
package com.google.android.gms.games;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AchievementsClient {
    /** Ids of the achievements unlocked in this process. */
    public static final Set<String> unlocked = ConcurrentHashMap.newKeySet();

    public void unlock(String id) {
        unlocked.add(id);
    }
}
