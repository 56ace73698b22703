package com.google.android.gms.games.leaderboard;

/**
 * STAND-IN for the games service's leaderboard variants (the service can't be had here).
 */
public interface LeaderboardVariant {
    int TIME_SPAN_ALL_TIME = 2;
}
