/*
 * Draws a ball bouncing over a black background as a menu backdrop. On the first onDraw it builds
 * a Ball from the canvas and starts two linear animators that move the ball's x and y back and
 * forth on their own. After that, each frame clears to black, draws the ball and calls invalidate
 * to ask for the next frame.
 */
package com.teltalix.android.balljugglinggame;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import java.util.Random;

public class MenuBackgroundView extends View {
    /**
     * Stays true until the first onDraw, because the canvas size needed for the ball and its
     * travel range is only known there.
     */
    private boolean mNeedsInit = true;

    private Ball mBall;
    private ObjectAnimator mBallX, mBallY;
    private AnimatorSet mAnimate;

    public MenuBackgroundView(Context context) {
        this(context, null);
    }

    public MenuBackgroundView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if ( mNeedsInit ) {
            // Initialize the ball
            mBall = new Ball(getContext(), canvas);

            // Set up the animation
            // X-Axis
            int width = canvas.getWidth() - (int)mBall.getBallSize();

            // Y-Axis
            int height = canvas.getHeight() - (int)mBall.getBallSize();

            // Randomize the starting location on each axis
            Random rnd = new Random();

            mBallX = ObjectAnimator.ofFloat(mBall, "x", 0, width);
            // Duration equals the travel distance in pixels, so each axis moves at one pixel per
            // millisecond; a 1000 px range takes one second per sweep.
            mBallX.setDuration(width);
            mBallX.setRepeatMode(ValueAnimator.REVERSE);
            mBallX.setRepeatCount(ValueAnimator.INFINITE);
            // Starts each axis at a random point in its sweep so the ball does not always begin in
            // a corner; Random.nextInt needs a bound above zero.
            mBallX.setCurrentPlayTime(rnd.nextInt(width));
            mBallX.setInterpolator(new LinearInterpolator());

            mBallY = ObjectAnimator.ofFloat(mBall, "y", 0, height);
            mBallY.setDuration(height);
            mBallY.setRepeatMode(ValueAnimator.REVERSE);
            mBallY.setRepeatCount(ValueAnimator.INFINITE);
            mBallY.setCurrentPlayTime(rnd.nextInt(height));
            mBallY.setInterpolator(new LinearInterpolator());

            mAnimate = new AnimatorSet();
            mAnimate.play(mBallX).with(mBallY);
            mAnimate.start();

            mNeedsInit = false;
        }

        // Clearing every frame erases the ball's previous position.
        canvas.drawColor(Color.BLACK);

        // Draw the ball
        mBall.Draw(canvas);

        // Tell Android to redraw asap
        invalidate();
    }
}
