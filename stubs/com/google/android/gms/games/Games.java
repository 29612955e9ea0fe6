/**
 * Stand-in (stubs/) for Google Play Games in Google Play services, with no network. Achievements
 * and Leaderboards record what they are given, process-wide, for a test to read, and print it as
 * "games: unlock ID", "games: increment ID STEPS", "games: score ID SCORE"; their screens
 * are plain Intents (actions SHOW_ACHIEVEMENTS and SHOW_LEADERBOARD below). Every call needs a
 * connected client, as the real service does.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Games {
    public static final Api API = new Api("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    private Games() {
    }

    private static void requireConnected(GoogleApiClient client) {
        if (client == null || !client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected");
        }
    }

    /** Clears what Achievements and Leaderboards recorded (for tests). */
    public static void reset() {
        Achievements.unlocked.clear();
        Achievements.increments.clear();
        Leaderboards.scores.clear();
    }

    public static final class Achievements {
        public static final String ACTION_SHOW_ACHIEVEMENTS =
                "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

        private static final Set<String> unlocked = new LinkedHashSet<String>();
        private static final Map<String, Integer> increments = new LinkedHashMap<String, Integer>();

        private Achievements() {
        }

        public static void unlock(GoogleApiClient client, String id) {
            requireConnected(client);
            unlocked.add(id);
            System.out.println("games: unlock " + id);
        }

        /** Adds steps to an achievement; the recorded value is the sum of all increments. */
        public static void increment(GoogleApiClient client, String id, int steps) {
            requireConnected(client);
            Integer sum = increments.get(id);
            increments.put(id, (sum == null ? 0 : sum) + steps);
            System.out.println("games: increment " + id + " " + steps);
        }

        public static Intent getAchievementsIntent(GoogleApiClient client) {
            requireConnected(client);
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        public static Set<String> getUnlocked() {
            return Collections.unmodifiableSet(unlocked);
        }

        public static Map<String, Integer> getIncrements() {
            return Collections.unmodifiableMap(increments);
        }
    }

    public static final class Leaderboards {
        public static final String ACTION_SHOW_LEADERBOARD =
                "com.google.android.gms.games.SHOW_LEADERBOARD";
        public static final String EXTRA_LEADERBOARD_ID =
                "com.google.android.gms.games.LEADERBOARD_ID";

        private static final Map<String, List<Long>> scores =
                new LinkedHashMap<String, List<Long>>();

        private Leaderboards() {
        }

        public static void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            requireConnected(client);
            List<Long> list = scores.get(leaderboardId);
            if (list == null) {
                list = new ArrayList<Long>();
                scores.put(leaderboardId, list);
            }
            list.add(score);
            System.out.println("games: score " + leaderboardId + " " + score);
        }

        public static Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            requireConnected(client);
            return new Intent(ACTION_SHOW_LEADERBOARD)
                    .putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
        }

        /** Submitted scores by leaderboard id, in submission order. */
        public static Map<String, List<Long>> getSubmittedScores() {
            return Collections.unmodifiableMap(scores);
        }
    }

    public static final class Players {
        private Players() {
        }

        /** The player of the signed-in account (named after it), or null when not connected. */
        public static Player getCurrentPlayer(GoogleApiClient client) {
            if (client == null || !client.isConnected()) {
                return null;
            }
            return new Player(GoogleApiClient.getAccountName());
        }
    }
}
