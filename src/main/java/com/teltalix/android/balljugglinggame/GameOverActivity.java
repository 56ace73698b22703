/*
 * Ends a game by showing its score and, unless the debug extra is set, reporting it to Google Play
 * Games. onCreate reads the score, high-score flag and ball count from the launching intent, picks
 * the leaderboard for that ball count and wires the buttons. The API client is connected in
 * onStart and disconnected in onStop, and each successful connection runs onConnected, which
 * submits the score and unlocks achievements. The flags mSignInClicked,
 * mResolvingConnectionFailure and mAutoStartSignInFlow are shared by the button handlers,
 * onConnectionFailed and onActivityResult so that a failed connection starts at most one sign-in
 * resolution at a time.
 */
package com.teltalix.android.balljugglinggame;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.google.example.games.basegameutils.BaseGameUtils;

/**
 * Activity that occurs when ball drops and a game ends
 */
public class GameOverActivity extends Activity implements
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    /**
     * The intent fields sent when calling this Activity
     */
    public static final String IS_HIGH_SCORE_EXTRA = "com.teltalix.android.balljugglinggame.high_score";
    /**
     * Also put on the intent that starts a new GameActivity, so play again keeps the same ball
     * count.
     */
    public static final String NUM_BALLS_EXTRA = "com.teltalix.android.balljugglinggame.num_balls";
    public static final String SCORE_EXTRA = "com.teltalix.android.balljugglinggame.score";
    /**
     * When true, no API client is built and the leaderboard and achievement buttons are hidden.
     */
    public static final String IS_DEBUG = "com.teltalix.android.balljugglinggame.debug";

    /**
     * The modes of the game
     */
    private static final int NORMAL_MODE = 3;
    /**
     * Ball counts act as mode ids; counts other than 4 or 5 use the normal leaderboard, but only
     * 3, 4 and 5 can unlock achievements.
     */
    private static final int HARD_MODE = 4;
    private static final int INSANE_MODE = 5;

    /**
     * Achievement levels
     */
    private static final int ACHIEVEMENT_FIRST = 50;
    /**
     * Compared with >=, so a score of 100 in normal mode unlocks both the 50 and the 100
     * achievement.
     */
    private static final int ACHIEVEMENT_SECOND = 100;
    private static final int ACHIEVEMENT_THIRD = 150;

    /**
     * Layout Views used in activity
     */
    private Button mBackButton;
    private Button mPlayAgainButton;
    private Button mLeaderboardButton;
    private Button mAchievementButton;
    private TextView mMessageView;

    /**
     * Intent extra variables
     */
    private int mNumBalls;
    private int mScore;
    private boolean mIsDebugging;

    /**
     * Google's API Client
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Google Request for onActivityResult
     */
    private static final int REQUEST_LEADERBOARD = 1;
    /**
     * These results only clear the sign-in flags, so a later button click is not blocked.
     */
    private static final int REQUEST_ACHIEVEMENTS = 2;

    // request codes we use when invoking an external activity
    private static int RC_SIGN_IN = 9001;

    // Are we currently resolving a connection failure?
    private boolean mResolvingConnectionFailure = false;

    // Has the user clicked the sign-in button?
    private boolean mSignInClicked = false;

    // Automatically start the sign-in flow when the Activity starts
    private boolean mAutoStartSignInFlow = true;

    /**
     * The leaderboard ID for the current game mode
     */
    private String mLeaderboardId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Hide the action bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_over);

        // Get the data added to this activity.
        mScore = getIntent().getIntExtra(SCORE_EXTRA, 0);
        boolean isNewHighScore = getIntent().getBooleanExtra(IS_HIGH_SCORE_EXTRA, false);
        // A missing ball count falls back to normal mode, which also picks the normal leaderboard.
        mNumBalls = getIntent().getIntExtra(NUM_BALLS_EXTRA, NORMAL_MODE);


        // For example 4 balls selects the hard board, 5 the insane one, and 3 or any other count
        // the normal one.
        if (mNumBalls == HARD_MODE) {
            mLeaderboardId = getResources().getString(R.string.leaderboard_hard_id);
        } else if (mNumBalls == INSANE_MODE) {
            mLeaderboardId = getResources().getString(R.string.leaderboard_insane_id);
        } else {
            mLeaderboardId = getResources().getString(R.string.leaderboard_normal_id);
        }

        mIsDebugging = getIntent().getBooleanExtra(IS_DEBUG, false);
        // In debug mode mGoogleApiClient stays null; onStart and onStop check mIsDebugging rather
        // than the reference.
        if (!mIsDebugging) {
            // Create the Google Api Client with access to Games
            mGoogleApiClient = new GoogleApiClient.Builder(this)
                    .addConnectionCallbacks(this)
                    .addOnConnectionFailedListener(this)
                    .addApi(Games.API)
                    .addScope(Games.SCOPE_GAMES)
                    .build();
        }

        mMessageView = (TextView)findViewById(R.id.message);

        // The flag only changes the label's prefix; the number shown is mScore either way.
        if (isNewHighScore) {
            mMessageView.setText(getString(R.string.new_highscore) + " " + mScore);
        } else {
            mMessageView.setText(getString(R.string.normal_score) + " " + mScore);
        }

        mBackButton = (Button)findViewById(R.id.back_button);
        mBackButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        mPlayAgainButton = (Button)findViewById(R.id.play_button);
        mPlayAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing first keeps this screen out of the back stack; the new game gets the
                // same ball count.
                finish();
                Intent i = new Intent(GameOverActivity.this, GameActivity.class);
                i.putExtra(NUM_BALLS_EXTRA, mNumBalls);
                startActivity(i);
            }
        });

        mLeaderboardButton = (Button)findViewById(R.id.leaderboard_button);
        mAchievementButton = (Button)findViewById(R.id.achievement_button);

        // Hidden buttons get no listeners, so no handler can run against the null debug client.
        if (mIsDebugging) {
            mLeaderboardButton.setVisibility(View.GONE);
            mAchievementButton.setVisibility(View.GONE);
        } else {

            mLeaderboardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show leaderboard
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, mLeaderboardId, LeaderboardVariant.TIME_SPAN_ALL_TIME),
                                REQUEST_LEADERBOARD);
                    } else if (!mSignInClicked && !mResolvingConnectionFailure) {
                        // Set before connecting so that, if the connection fails,
                        // onConnectionFailed treats it as user-requested and starts a resolution.
                        mSignInClicked = true;
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.connect();
                        }
                    }
                }
            });

            mAchievementButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Show Achievements
                    if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
                        // Same connect-or-open logic as the leaderboard button, showing the
                        // achievements list instead.
                        startActivityForResult(Games.Achievements.getAchievementsIntent(mGoogleApiClient), REQUEST_ACHIEVEMENTS);
                    } else if (!mSignInClicked && !mResolvingConnectionFailure) {
                        mSignInClicked = true;
                        if (mGoogleApiClient != null) {
                            mGoogleApiClient.connect();
                        }
                    }
                }
            });
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pausing keeps the song id, so the Start call in onResume continues instead of recreating
        // the player.
        BackgroundMusicPlayer.getInstance().Pause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resumes the menu track if it was the last song set; otherwise a fresh looping player is
        // created. Nothing plays when the music setting is off.
        BackgroundMusicPlayer.getInstance().Start(this, R.raw.menu);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mIsDebugging) {
            // Each successful reconnection after the screen becomes visible again reruns
            // onConnected, so the score is submitted again.
            mGoogleApiClient.connect();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!mIsDebugging) {
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Submits the score to the mode's leaderboard, then unlocks every threshold reached: normal
     * has 50, 100 and 150, hard 50 and 100, insane only 50. A hard-mode score of 120 unlocks hard
     * 50 and hard 100.
     */
    @Override
    public void onConnected(final Bundle connectionHint) {

        // Try to add score to leaderboard
        Games.Leaderboards.submitScore(mGoogleApiClient, mLeaderboardId, mScore);


        // Try to unlock achievements based on score
        if (mNumBalls == NORMAL_MODE) {
            if (mScore >= ACHIEVEMENT_FIRST) {
                Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.achievement_normal_50));
            }

            if (mScore >= ACHIEVEMENT_SECOND) {
                Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.achievement_normal_100));
            }

            if (mScore >= ACHIEVEMENT_THIRD) {
                Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.achievement_normal_150));
            }

        } else if (mNumBalls == HARD_MODE) {
            if (mScore >= ACHIEVEMENT_FIRST) {
                Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.achievement_hard_50));
            }

            if (mScore >= ACHIEVEMENT_SECOND) {
                Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.achievement_hard_100));
            }

        } else if (mNumBalls == INSANE_MODE) {
            if (mScore >= ACHIEVEMENT_FIRST) {
                Games.Achievements.unlock(mGoogleApiClient, getResources().getString(R.string.achievement_insane_50));
            }
        }
    }


    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // The pending flag is cleared only in onActivityResult, so further failures are ignored
        // until then.
        if (mResolvingConnectionFailure) {
            // if already looking to resolve a connection failure
            return;
        }

        // sign-in clicked, or connection tried automatically
        if (mSignInClicked || mAutoStartSignInFlow) {
            // Clearing both triggers means only the first automatic failure, or one following a
            // new click, is resolved; later failures wait for another click.
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            if (!BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult,
                    RC_SIGN_IN, getResources().getString(R.string.signin_other_error))) {
                // Cleared on a false result so the next click can retry.
                mResolvingConnectionFailure = false;
            }
        }
    }


    /**
     * Suspension is met with an immediate reconnect; a failed reconnect goes through
     * onConnectionFailed.
     */
    @Override
    public void onConnectionSuspended(int i) {
        // Attempt to reconnect
        mGoogleApiClient.connect();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Sign-in result: clears both flags, then reconnects on success or shows the failure
        // message otherwise.
        if (requestCode == RC_SIGN_IN) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
            if (resultCode == RESULT_OK) {
                mGoogleApiClient.connect();
            } else {
                // Bring up an error dialog to alert the user that sign-in failed
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_failure);
            }
        }

        // Returning from the leaderboard or achievements screen only clears the flags so the
        // buttons are not blocked.
        if (requestCode == REQUEST_LEADERBOARD) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
        }

        if (requestCode == REQUEST_ACHIEVEMENTS) {
            mSignInClicked = false;
            mResolvingConnectionFailure = false;
        }
    }
}
