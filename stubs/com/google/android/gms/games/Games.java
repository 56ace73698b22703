package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * STAND-IN for the games service (it can't be had here). It keeps the scores submitted and the
 * achievements unlocked, and logs them; its leaderboard and achievements screens are plain
 * Intents naming what they show.
 */
public final class Games {
    private static final String TAG = "Games";

    public static final String API = "games";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";

    private Games() {
    }

    public static final class Leaderboards {
        /** The best score submitted to each leaderboard */
        public static final Map<String, Long> SCORES = new HashMap<>();

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "Score " + score + " submitted to " + leaderboardId);
            Long best = SCORES.get(leaderboardId);
            if (best == null || score > best) SCORES.put(leaderboardId, score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId,
                                                  int timeSpan) {
            return new Intent("com.google.android.gms.games.VIEW_LEADERBOARD")
                    .putExtra("leaderboard", leaderboardId).putExtra("timeSpan", timeSpan);
        }
    }

    public static final class Achievements {
        public static final Set<String> UNLOCKED = new LinkedHashSet<>();

        public static void unlock(GoogleApiClient client, String id) {
            Log.i(TAG, "Achievement unlocked: " + id);
            UNLOCKED.add(id);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
        }
    }
}
