/*
 * Keeps the player's bar, with a spring at each end, along the bottom of the canvas and slides it
 * between a fixed number of horizontal positions. The constructor loads the images and works out
 * every rectangle from the canvas size. MoveLeft and MoveRight shift all rectangles by one step,
 * and ActivateSpring starts a spring's animation. Each is followed by sound and vibration feedback
 * if the stored preferences turn them on. Draw renders the current rectangles, and the getters
 * expose layout metrics.
 */
package com.teltalix.android.balljugglinggame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Vibrator;

public class Player {
    /**
     * Ids passed to ActivateSpring to choose which spring fires.
     */
    public final static int LEFT = 1;
    public final static int RIGHT = 2;

    // For vibration
    public static final long VIBRATE_DURATION = 30;

    // Preferences
    private Vibrator mVibrator;
    private Boolean mSound;
    private Boolean mVibrate;
    private Context mContext;

    // Player bar graphics
    private BitmapDrawable mBarPic;
    private RectF mBarRect;

    // Player position on screen
    // 1 = left, n = right
    private int mPos = 1;

    // Metrics
    private float mCanvasHeight;
    private float mCanvasWidth;
    private float mSpringWidth;
    private float mSpringHeight;
    private float mSpringTop;
    private float mBarTop;

    // Player movement
    private float mMoveDistance;

    // Determines how much space player bar moves on x axis
    // 0 = no movement, 1 = 1 full screen
    private float mMoveFraction;

    // Number of x axis positions
    private int mNumPos;

    // Springs
    private Spring mSpringLeft, mSpringRight;
    private RectF mSpringLeftRect, mSpringRightRect;

    public Player(int numPos, Context context, Canvas canvas, Boolean soundOn, Boolean vibrateOn) {
        // Configure player movement
        mNumPos = numPos;
        // One step is a fraction of the canvas width; numPos 3 gives 1/7, so each step is a
        // seventh of the width.
        mMoveFraction = 1/(numPos * 2f + 1);

        // Generate bitmaps
        Resources res = context.getResources();

        mSpringLeft = new Spring(context);
        mSpringRight = new Spring(context);

        mBarPic = (BitmapDrawable)res.getDrawable(R.drawable.bar);

        // Initialize rectangles
        mSpringLeftRect = new RectF();
        mSpringRightRect = new RectF();
        mBarRect = new RectF();

        // User preferences
        mSound = soundOn;
        mVibrate = vibrateOn;

        // The system vibrator is fetched once here and reused for all feedback.
        mVibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        mContext = context;

        // Determine positions and sizes of images
        initializeDrawings(canvas);
    }

    public void Draw(Canvas canvas) {
        mSpringLeft.Draw(canvas, mSpringLeftRect);
        mSpringRight.Draw(canvas, mSpringRightRect);

        // Draw on the bar
        canvas.drawBitmap(mBarPic.getBitmap(), null, mBarRect, mBarPic.getPaint());
    }

    private void initializeDrawings(Canvas canvas) {
        mCanvasHeight = canvas.getHeight();
        mCanvasWidth = canvas.getWidth();

        // Determine player movement distance
        mMoveDistance = mCanvasWidth * mMoveFraction;

        // The bar spans numPos + 2 steps, so at the rightmost position it ends exactly at the
        // right edge; with numPos 3 on a 700 px canvas, the step is 100 px, the bar is 500 px, and
        // two steps right put its end at 700.
        float barLen = mMoveDistance * (mNumPos + 2);

        // Both spring sizes come from the width, while the bar fills the bottom 5 percent of the
        // height.
        mSpringWidth = mCanvasWidth / 9;
        mSpringHeight = mCanvasWidth / 8;
        mBarTop = mCanvasHeight * 0.95f;

        // The springs sit directly on top of the bar.
        mSpringTop = mBarTop - mSpringHeight;

        // Set rectangle metrics for drawing images
        mBarRect.set(0, mBarTop, barLen, mCanvasHeight);

        mSpringLeftRect.set(0, mSpringTop, mSpringWidth, mSpringTop + mSpringHeight);
        // The right spring is flush with the bar's right end.
        mSpringRightRect.set(barLen - mSpringWidth, mSpringTop, barLen, mSpringTop + mSpringHeight);
    }

    public void MoveLeft() {
        // Position is 1-based and limited to 1..mNumPos; a move past either end is ignored and
        // gives no feedback.
        if (mPos > 1) {
            mPos--;

            // Need to move the rectangles
            mBarRect.offset(mMoveDistance * -1, 0);
            // The bar and both springs shift by the same amount so the springs stay on the bar's
            // ends.
            mSpringLeftRect.offset(mMoveDistance * -1, 0);
            mSpringRightRect.offset(mMoveDistance * -1, 0);

            moveOptions();
        }
    }

    public void MoveRight() {
        if (mPos < mNumPos) {
            mPos++;

            // Need to move the rectangles
            mBarRect.offset(mMoveDistance, 0);
            mSpringLeftRect.offset(mMoveDistance, 0);
            mSpringRightRect.offset(mMoveDistance, 0);

            moveOptions();
        }
    }

    public int getPos() {
        return mPos;
    }

    /**
     * Values other than LEFT or RIGHT do nothing.
     */
    public void ActivateSpring(int spring) {
        if (spring == LEFT) {
            mSpringLeft.Activate();

            springOptions();
        }

        if (spring == RIGHT) {
            mSpringRight.Activate();

            springOptions();
        }
    }

    public float getSpringWidth() {
        return mSpringWidth;
    }

    public float getSpringTop() {
        return mSpringTop;
    }

    public float getBarTop() {
        return mBarTop;
    }

    /**
     * Move feedback: plays the spring sound on a new AudioPlayer each time if sound is on, and
     * vibrates for VIBRATE_DURATION ms if vibration is on and the device has a vibrator.
     */
    private void moveOptions() {
        if (mSound) {
            AudioPlayer movePlayer = new AudioPlayer(mContext, R.raw.spring);
            movePlayer.execute();
        }

        if (mVibrate) {
            if (mVibrator.hasVibrator()) {
                mVibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }

    /**
     * Same feedback as moveOptions, run when a spring fires.
     */
    private void springOptions() {
        if (mSound) {
            AudioPlayer springPlayer = new AudioPlayer(mContext, R.raw.spring);
            springPlayer.execute();
        }

        if (mVibrate) {
            if (mVibrator.hasVibrator()) {
                mVibrator.vibrate(VIBRATE_DURATION);
            }
        }
    }
}
