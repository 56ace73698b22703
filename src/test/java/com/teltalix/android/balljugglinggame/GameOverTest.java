/*
 * Checks the game-over screen: its message for a plain and a high score, the back and play-again
 * buttons, posting scores and unlocking achievements on connecting, opening the leaderboard and
 * achievement screens, and the sign-in error dialogs. Each screen comes from gameOver, which first
 * restarts the app through AppStart.launch and then starts GameOverActivity with the ball count,
 * score and high-score flag as extras. What the screen sent to the games service is read back from
 * the static Games.Leaderboards.SCORES and Games.Achievements.UNLOCKED collections.
 */
package com.teltalix.android.balljugglinggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.games.Games;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class GameOverTest {

    /**
     * Both collections are static and outlive a test, so without this one test's posts would show
     * up in the next.
     */
    @Before
    public void clearTheGamesService() {
        Games.Leaderboards.SCORES.clear();
        Games.Achievements.UNLOCKED.clear();
    }

    @Test
    public void showsTheScoreBackLeavesAndPlayAgainKeepsTheBallCount() throws Exception {
        // This screen is for 4 balls and a score of 7 that is not a high score.
        Activity over = gameOver(4, 7, false).get();
        assertEquals("Your score: 7", ((TextView) over.findViewById(R.id.message)).getText().toString());
        over.findViewById(R.id.back_button).performClick();
        assertTrue(over.isFinishing());

        over = gameOver(4, 7, true).get();
        assertEquals("New high score! 7", ((TextView) over.findViewById(R.id.message)).getText().toString());
        over.findViewById(R.id.play_button).performClick();
        assertTrue(over.isFinishing());
        // Play again passes on the ball count it was given, here 4, under
        // GameView.NUM_BALLS_EXTRA.
        Intent again = shadowOf(over).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(4, again.getIntExtra(GameView.NUM_BALLS_EXTRA, 0));
    }

    @Test
    public void connectingPostsTheScoreAndUnlocksWhatTheModeAndScoreEarn() throws Exception {
        // Connecting during setup posts each score. Games of 3, 4 and 5 balls go to the normal,
        // hard and insane boards.
        gameOver(3, 149, false);
        gameOver(4, 100, false);
        gameOver(5, 49, false);
        assertEquals(Long.valueOf(149), Games.Leaderboards.SCORES.get("leaderboard-normal-placeholder"));
        assertEquals(Long.valueOf(100), Games.Leaderboards.SCORES.get("leaderboard-hard-placeholder"));
        assertEquals(Long.valueOf(49), Games.Leaderboards.SCORES.get("leaderboard-insane-placeholder"));
        // Each threshold counts at exactly its value. 149 earns normal 50 and 100, 100 earns both
        // hard achievements, and insane at 49 adds none.
        Set<String> earned = new HashSet<>(Arrays.asList("achievement-normal-50-placeholder",
                "achievement-normal-100-placeholder", "achievement-hard-50-placeholder",
                "achievement-hard-100-placeholder"));
        assertEquals(earned, Games.Achievements.UNLOCKED);
    }

    @Test
    public void leaderboardAndAchievementsOpenWhenConnectedElseSignInStarts() throws Exception {
        ActivityController<GameOverActivity> controller = gameOver(5, 60, false);
        Activity over = controller.get();
        ShadowActivity shadow = shadowOf(over);
        over.findViewById(R.id.leaderboard_button).performClick();
        // While connected, a click opens a screen for result: request code 1 for the leaderboard
        // of this game's mode (here insane, for 5 balls) and 2 for achievements.
        ShadowActivity.IntentForResult board = shadow.getNextStartedActivityForResult();
        assertEquals(1, board.requestCode);
        assertEquals("leaderboard-insane-placeholder", board.intent.getStringExtra("leaderboard"));
        over.findViewById(R.id.achievement_button).performClick();
        assertEquals(2, shadow.getNextStartedActivityForResult().requestCode);

        // Signed out, a click signs in again; once back from a screen, the next click may too
        controller.stop();
        Games.Leaderboards.SCORES.clear();
        // After stop, the click connects again instead of opening a screen. Connecting posts the
        // score anew, which is why SCORES was emptied first.
        over.findViewById(R.id.leaderboard_button).performClick();
        assertEquals(Long.valueOf(60), Games.Leaderboards.SCORES.get("leaderboard-insane-placeholder"));
        assertNull(shadow.getNextStartedActivityForResult());
        controller.restart().stop();
        Games.Leaderboards.SCORES.clear();
        over.findViewById(R.id.achievement_button).performClick();
        // After the second stop the click posts nothing. The next click connects and posts only
        // after a result for request code 2 has come back.
        assertTrue(Games.Leaderboards.SCORES.isEmpty());
        shadow.callOnActivityResult(2, Activity.RESULT_OK, null);
        over.findViewById(R.id.achievement_button).performClick();
        assertEquals(Long.valueOf(60), Games.Leaderboards.SCORES.get("leaderboard-insane-placeholder"));
    }

    @Test
    public void aFailedSignInShowsItsError() throws Exception {
        GameOverActivity over = gameOver(3, 5, false).get();
        // A failure built from the bare code carries no resolution to start, so the screen shows
        // signin_other_error.
        over.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
        assertEquals(over.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // A canceled result under request code 9001 shows signin_failure instead.
        shadowOf(over).callOnActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(over.getString(R.string.signin_failure),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    /** The game-over screen as a game that ended opens it */
    private static ActivityController<GameOverActivity> gameOver(int balls, int score, boolean highScore)
            throws Exception {
        // launch first resets the app's singletons and runs the launcher activity, so each screen
        // built here starts from fresh process state.
        AppStart.launch();
        Intent intent = new Intent().putExtra(GameOverActivity.NUM_BALLS_EXTRA, balls)
                .putExtra(GameOverActivity.SCORE_EXTRA, score)
                .putExtra(GameOverActivity.IS_HIGH_SCORE_EXTRA, highScore);
        // setup runs the whole start of the activity, so its connecting and posting have happened
        // by the time this returns.
        return Robolectric.buildActivity(GameOverActivity.class, intent).setup();
    }
}
