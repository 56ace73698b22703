package com.teltalix.android.balljugglinggame;

import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/*	GameView class
 * 
 * This class is a View that redraws itself on an infinite
 * loop. The game logic and graphical updates are all 
 * handled by this class.
 */
public class GameView extends View {
	private static final String TAG = "juggling_balls_gameview";
	private static final boolean DEBUGGING = false;

	public static final String NUM_BALLS_EXTRA = "com.teltalix.android.balljugglinggame.num_balls";
	private static final long DRAW_DELAY = 16;
	private static final float mSpeedJump = 0.933f;
	private static final long mStartDuration = 4000;
	private static final long VIBRATE_GAMEOVER_DURATION = 500;
	private static final int DEFAULT_BALLS = 3;

	private Paint mRedLinePaint;
	private Paint mScorePaint;
	private Paint mHighScorePaint;
	private Paint mCountdownText;

	private Player mPlayer;
	private Ball[] mBalls;
	private ObjectAnimator[] mAnimateBallX;
	private ObjectAnimator[] mAnimateBallY;

	private Rect mBackgroundRect;
	private BitmapDrawable mBackground;

	private float mRedLine;
	private float mScoreSize;
	private float[] mBallStart;
	private float[] mBallEnd;
	private float[] mRedFraction;

	private int mMidPoint;
	private int mNumBalls;
	private int mScore;
	private int mHighScore;
	private int mLastBallHit;
	private long mGameOverTime;
	private long mDelayTime;
	private long mCurTime;
	private long mLastLogTime;

	private Boolean mCountdown;
	private Boolean mShowGameOver;
	private Boolean mNewHighScoreSet;
    private Boolean mSoundOn;
    private Boolean mVibrateOn;
	private Boolean mRedLineOn;

	private InterstitialAd mInterstitialAd;

	public GameView(Context context) {
		this(context, null);
	}

	public GameView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initializeGame(context);
	}

	private void initializeGame(Context context) {
		// Initialize game variables
		mScore = 0;
		// The view only works inside an Activity, because the ball count is read from that
		// Activity's launch intent. It defaults to 3 balls when the extra is absent.
		Intent intent = ((Activity)getContext()).getIntent();
		mNumBalls = intent.getIntExtra(NUM_BALLS_EXTRA, DEFAULT_BALLS);
		// Every per-ball array is sized here from mNumBalls. The arrays stay parallel by index for
		// the whole game.
		mBalls = new Ball[mNumBalls];
		mAnimateBallX = new ObjectAnimator[mNumBalls];
		mAnimateBallY = new ObjectAnimator[mNumBalls];
		mBallStart = new float[mNumBalls];
		mBallEnd = new float[mNumBalls];
		mRedFraction = new float[mNumBalls];
		for (int i=0; i<mNumBalls; i++) {
			mBallStart[i] = 0;
			mBallEnd[i] = 0;
			mRedFraction[i] = 0;
		}
		mMidPoint = 0;
		mRedLine = 0;

		// Initialize paint objects for drawing
		mScorePaint = new Paint();
		mScorePaint.setColor(Color.WHITE);
		mScorePaint.setTextAlign(Align.LEFT);
		mScoreSize = getResources().getDimensionPixelSize(R.dimen.score_text_size);
		mScorePaint.setTextSize(mScoreSize);
		mScorePaint.setAntiAlias(true);

		// High score paint object is the same, but aligned to the right instead of left
		mHighScorePaint = new Paint(mScorePaint);
		mHighScorePaint.setTextAlign(Align.RIGHT);

		mRedLinePaint = new Paint();
		mRedLinePaint.setColor(Color.GREEN);

		mCountdown = true;
		mCountdownText = new Paint();
		mCountdownText.setColor(Color.WHITE);
		mCountdownText.setTextAlign(Align.CENTER);
		mCountdownText.setAntiAlias(true);

		mShowGameOver = false;
		mGameOverTime = 0;

		mHighScore = 0;
		mNewHighScoreSet = false;
		mSoundOn = false;
		mVibrateOn = false;

		GameJSONSerializer serializer = GameJSONSerializer.getInstance(context);
		mHighScore = serializer.loadHighScore(mNumBalls);
        mSoundOn = serializer.loadSetting(GameJSONSerializer.SOUND);
        mVibrateOn = serializer.loadSetting(GameJSONSerializer.VIBRATE);
        mRedLineOn = serializer.loadSetting(GameJSONSerializer.REDLINE);


		// The background depends on the ball count. 4 balls use background2, 5 use background3,
		// and any other count uses the default.
		if (mNumBalls == (DEFAULT_BALLS + 1)) {
			mBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.background2);
		} else if (mNumBalls == (DEFAULT_BALLS + 2)) {
			mBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.background3);
		} else {
			mBackground = (BitmapDrawable) getResources().getDrawable(R.drawable.background);
		}

		// Loading ad unit
		mInterstitialAd = new InterstitialAd(getContext());
		mInterstitialAd.setAdUnitId(getResources().getString(R.string.game_over_ad_unit_id));
		requestNewInterstitial();
		// The game over ad, once closed, leads to the game over screen. Without this listener the
		// Activity would stay open behind a dismissed ad.
		mInterstitialAd.setAdListener(new AdListener() {
			@Override
			public void onAdClosed() {
				super.onAdClosed();
				finishActivity();
			}
		});

		mLastLogTime = System.currentTimeMillis();
		mCurTime = mLastLogTime;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// A zero midpoint marks that setup has not run yet. Sizes, the player and the balls all
		// need the canvas dimensions, which are only known at the first draw.
		if (mMidPoint == 0) {
			mMidPoint = canvas.getWidth() / 2;

			mBackgroundRect = new Rect(0, 0, canvas.getWidth(), canvas.getHeight());

			mPlayer = new Player(mNumBalls, getContext(), canvas, mSoundOn, mVibrateOn);
			for (int i=0; i < mNumBalls; i++) {
				mBalls[i] = new Ball(getContext(), canvas);
			}

			mCountdownText.setTextSize(canvas.getHeight() / 4);

			// Run only once per game instance, for initialization
			initializeBalls(canvas);
		}

		// Slow down the game to 60 fps
		try {
			// This paces frames to DRAW_DELAY ms apart. For example, if the last frame ended 5 ms
			// ago, the view sleeps 11 ms. When a frame already took 16 ms or more, it skips the
			// sleep.
			mDelayTime = DRAW_DELAY - (System.currentTimeMillis() - mCurTime);
			if (mDelayTime > 0)
				Thread.sleep(mDelayTime);
		} catch (Exception e) {}
		mCurTime = System.currentTimeMillis();

		// Draw background
		canvas.drawBitmap(mBackground.getBitmap(), null, mBackgroundRect, mBackground.getPaint());

		// If enabled, draw lines at the ball's collision boundary and the screen's midpoint
		if (mRedLineOn) {
			// The line sits at mRedLine plus one ball size, which is the spring top where catches
			// are checked.
			canvas.drawRect(0, mRedLine+mBalls[0].getBallSize(), canvas.getWidth(), mRedLine+mBalls[0].getBallSize()+5, mRedLinePaint);
			canvas.drawRect(canvas.getWidth()/2f, 0, (canvas.getWidth()/2f)+5, canvas.getHeight(), mRedLinePaint);
		}

		// Draw player onto canvas
		mPlayer.Draw(canvas);

		// Draw balls onto canvas
		for (int i=0; i < mNumBalls; i++) {
			mBalls[i].Draw(canvas);
		}

		// Draw touch prompt at beginning of game
		if (mCountdown) {
			canvas.drawText(getResources().getString(R.string.touch),
					mMidPoint, canvas.getHeight() / 2, mCountdownText);
		// If countdown is over, check if the game is over
		} else if (mShowGameOver) {
			canvas.drawText(getResources().getString(R.string.game_over), mMidPoint, 
					canvas.getHeight() / 2, mCountdownText);
			// The game over text stays up for at least 1000 ms. Returning skips invalidate(), so
			// the redraw loop stops once the ad or the next screen takes over.
			if (mCurTime - mGameOverTime > 1000) {
				if (mInterstitialAd.isLoaded()) {
					mInterstitialAd.show();
					return;
				} else {
					finishActivity();
					return;
				}
			}
		} else {
			// If game is still running, update player's score
			canvas.drawText(getResources().getString(R.string.score) + " " + mScore, 0, mScoreSize, mScorePaint);
			canvas.drawText(getResources().getString(R.string.highscore) + " " + mHighScore, canvas.getWidth(), mScoreSize, mHighScorePaint);

			// Stop the balls if the game is over, otherwise check for collisions
			if (hasGameEnded()) {
				pauseBalls();

				mShowGameOver = true;
				mGameOverTime = System.currentTimeMillis();
				if (mVibrateOn) {
					Vibrator v = (Vibrator)getContext().getSystemService(Context.VIBRATOR_SERVICE);
					if (v.hasVibrator())
						v.vibrate(VIBRATE_GAMEOVER_DURATION);
				}
			} else {
				checkForCatch();
			}
		}
		// Requesting another draw at the end of every frame is what keeps the game looping.
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			// Begin the game on the first touch
			if (mCountdown) {
				mCountdown = false;
				// The balls stay still until this first touch. This is also why hasGameEnded()
				// reads true during the countdown and onDraw checks mCountdown first. Each animator
				// runs on its own: an AnimatorSet drives its children on its own clock, where the
				// setCurrentPlayTime and reverse calls that catch a ball don't take.
				for (int i = 0; i < mNumBalls; i++) {
					mAnimateBallX[i].start();
					mAnimateBallY[i].start();
				}
			} else if (!hasGameEnded()) {
				// Otherwise, check if the player has moved
				// If player has touched the screen, adjust spring direction
				if (e.getX() > mMidPoint) {
                    mPlayer.MoveRight();
                } else {
                    mPlayer.MoveLeft();
                }
			}
		}
		return true;
	}

	private void increaseBallSpeed() {
		// For each ball
		for (int i=0; i<mNumBalls; i++) {

			// Calculate its position as a fraction
			float fractionX = calcAnimationFraction(mAnimateBallX[i]);
			float fractionY = calcAnimationFraction(mAnimateBallY[i]);

			// Decrease duration by a set percentage determined by mSpeedJump
			long durationX = (long)(mAnimateBallX[i].getDuration() * mSpeedJump);
			long durationY = (long)(mAnimateBallY[i].getDuration() * mSpeedJump);

			// Initialize new duration for animation and recover playtime position
			mAnimateBallX[i].setDuration(durationX);
			mAnimateBallX[i].setCurrentPlayTime((long)(durationX * fractionX));

			mAnimateBallY[i].setDuration(durationY);
			mAnimateBallY[i].setCurrentPlayTime((long)(durationY * fractionY));
		}
	}

	private void updateScore() {
		// Increase score by 1 when player manages to catch ball
		mScore++;

		// Check if current score is a highscore
		if (mScore > mHighScore) {
			mHighScore = mScore;

            // We set the new highscore here so that the Game Over screen only
            // shows the highscore when one is newly set
			mNewHighScoreSet = true;
		}
                
		// Increase speed every 10 points
		if (mScore % 10 == 0) {
			increaseBallSpeed();
		}
	}

	private void initializeBalls(Canvas canvas) {

		// Ball i starts at i/n of the width and ends at (n-i)/n. With 3 balls, n = 7, so the spans
		// are 0–7/7, 1/7–6/7 and 2/7–5/7. This gives ratios 1, 5/7 and 3/7.
		int n = mNumBalls*2 + 1;

		float barWidth = mPlayer.getSpringWidth();
		float barLeft = (barWidth - mBalls[0].getBallSize()) / 2;
		float barTop = mPlayer.getBarTop() - (mBalls[0].getBallSize() / 2);

		float ballMaxHeight;
		float ballEndHeight;

		// Balls lower than this y are in the catch zone.
		mRedLine = mPlayer.getSpringTop() - mBalls[0].getBallSize();

		float interpolationMultiplier = 0.7f;
		float remainderInterpolationMultiplier = 0.3f;

		for (int i = 0; i < mNumBalls; i++) {
			mAnimateBallX[i] = new ObjectAnimator();
			mAnimateBallY[i] = new ObjectAnimator();

			mBallStart[i] = ((i / (float)n) * canvas.getWidth());
			mBallEnd[i] = (((n-i) / (float)n) * canvas.getWidth());

			float ratio = (mBallEnd[i] - mBallStart[i]) / canvas.getWidth();

			// The peak height is barTop × (0.7 × ratio + 0.3). With ratio 1 the ball rises by the
			// full barTop, so ballEndHeight is 0. With ratio 3/7 it rises by 0.6 × barTop.
			ballMaxHeight = (mPlayer.getBarTop()*ratio*interpolationMultiplier) + (mPlayer.getBarTop()*remainderInterpolationMultiplier);
			ballEndHeight = mPlayer.getBarTop() - ballMaxHeight;

			// Wider arcs take longer. With ratio 1, 5/7 and 3/7 the durations are 8000, 5714 and
			// 3428 ms.
			long animateDuration = (long) (mStartDuration * ratio * 2);

			mAnimateBallX[i] = 
					ObjectAnimator.ofFloat(mBalls[i], "x",
							mBallStart[i]+barLeft, mBallEnd[i]-barWidth+barLeft);
			mAnimateBallX[i].setDuration(animateDuration);
			
			mAnimateBallY[i] = 
					ObjectAnimator.ofFloat(mBalls[i], "y",
							barTop, ballEndHeight);
			mAnimateBallY[i].setDuration(animateDuration);
			mAnimateBallY[i].setInterpolator(new BallInterpolatorY());

			mBalls[i].setX(mBallStart[i]+barLeft);
			mBalls[i].setY(barTop);

		}
	}

	private void checkForCatch() {
		int pos;

		pos = mPlayer.getPos();
		for (int i=0; i < mNumBalls; i++) {
			if (mBalls[i].getY() > mRedLine) {
				if (!hasGameEnded()) {
					boolean springActivated = false;
					// Ball i can only be caught with the player at position i+1 on the left half,
					// or at mNumBalls-i on the right half.
					int left = i+1;
					int right = mNumBalls-i;

					if((mBalls[i].getX() < mMidPoint) && (mBalls[i].getDirection() == Ball.LEFT)) {
						// The fraction is recorded only the first time the ball enters the zone.
						// Later catches reuse it.
						if (mRedFraction[i] == 0)
							mRedFraction[i] = calcAnimationFraction(mAnimateBallX[i]);
						if (pos == left) {
							mPlayer.ActivateSpring(Player.LEFT);
							mBalls[i].setDirection(Ball.RIGHT);
							springActivated = true;
						}
					} else
						if((mBalls[i].getX() > mMidPoint) && (mBalls[i].getDirection() == Ball.RIGHT)) {
							if (mRedFraction[i] == 0)
								mRedFraction[i] = calcAnimationFraction(mAnimateBallX[i]);
							if (pos == right) {
							mPlayer.ActivateSpring(Player.RIGHT);
							mBalls[i].setDirection(Ball.LEFT);
							springActivated = true;
						}
					}

					// Rewinding both animators to the recorded fraction before reversing makes the
					// ball leave from the point where it entered the zone.
					if (springActivated && !hasGameEnded()) {
						mAnimateBallX[i].setCurrentPlayTime(
								(long)(mAnimateBallX[i].getDuration() * mRedFraction[i]));
						mAnimateBallY[i].setCurrentPlayTime(
								(long)(mAnimateBallY[i].getDuration() * mRedFraction[i]));
						mAnimateBallX[i].reverse();
						mAnimateBallY[i].reverse();
						updateScore();
						mLastBallHit = i;
					}
				}
			}
		}
	}

	/**
	 * The game ends as soon as any ball's animator stops running, which happens when a ball
	 * finishes its run without being reversed.
	 */
	private boolean hasGameEnded() {
		for(int i=0; i < mNumBalls; i++){
			if (!mAnimateBallX[i].isRunning() || !mAnimateBallY[i].isRunning()){
				return true;
			}
		}

		return false;
	}

	private float calcAnimationFraction(ObjectAnimator a) {
		// The modulo keeps the fraction in [0, 1). For example, a play time of 6000 ms on 8000 ms
		// gives 0.75. The duration must be nonzero.
		return (float)(a.getCurrentPlayTime() % a.getDuration()) / a.getDuration();
	}

	public void PauseGame() {
		saveData();
	}

	/**
	 * The high score is written only through PauseGame(), and any failure while saving is ignored.
	 */
	private void saveData() {
		try {
			GameJSONSerializer serializer = GameJSONSerializer.getInstance(getContext());

			serializer.saveHighScore(mNumBalls, mHighScore);
			serializer.Close();
		} catch (Exception e) {}
	}
	 
	/**
	 * On API 19 and above the animators are paused in place. Below that, each drawn ball is first
	 * replaced with a new Ball built from it. The animators keep driving the old objects, so when
	 * end() jumps those to their final values, the balls on screen stay put.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public void pauseBalls() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			for (int i=0; i < mNumBalls; i++) {
				mAnimateBallX[i].pause();
				mAnimateBallY[i].pause();
			}
		} else {
			for (int i=0; i < mNumBalls; i++) {
				mBalls[i] = new Ball(mBalls[i]);
				mAnimateBallX[i].end();
				mAnimateBallY[i].end();
			}
		}
	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder().build();

		mInterstitialAd.loadAd(adRequest);
	}

	/**
	 * The high_score extra is a flag for a newly set high score, not the score itself.
	 */
	private void finishActivity() {
		Activity a = (Activity)getContext();
		a.finish();

		Intent i = new Intent(a, GameOverActivity.class);
		i.putExtra(NUM_BALLS_EXTRA, mNumBalls);
		i.putExtra(GameOverActivity.SCORE_EXTRA, mScore);
		i.putExtra(GameOverActivity.IS_HIGH_SCORE_EXTRA, mNewHighScoreSet);
		i.putExtra(GameOverActivity.IS_DEBUG, DEBUGGING);
		a.startActivity(i);
	}

	private void logBallPos() {
		for (int i=0; i<mNumBalls; i++) {
			String logMessage = "Score :" + mScore
					+ ", Ball: " + mLastBallHit
					+ ", (" + mAnimateBallX[i].getAnimatedValue() + ", " + mAnimateBallX[i].getDuration() + ", " + mAnimateBallX[i].getCurrentPlayTime() + ")"
					+ ", (" + mAnimateBallY[i].getAnimatedValue() + ", " + mAnimateBallY[i].getDuration() + ", " + mAnimateBallY[i].getCurrentPlayTime() + ")";
			Log.i(TAG + "_" + i, logMessage);
		}
	}
}
