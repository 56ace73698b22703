package com.teltalix.android.balljugglinggame;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import java.util.Random;

/**
 * Ball target class
 */
public class Ball {

    private float mSize;
    private float mX;
    private float mY;
    private float mPrevAngle;
    private long mPrevTime;
    private BitmapDrawable mBallPic;

    // Ball directions
    public static final int LEFT = 1;
    public static final int RIGHT = 2;

    // How many degrees are in a circle
    private static final int DEGREES = 360;

    private int mDirection;

    /** Creates a new ball */
    public Ball(Context context, Canvas canvas){

        mX = 0;
        mY = 0;

        // Size of ball is the width of the screen divided by 20 to fit a certain # of balls on screen
        mSize = canvas.getWidth() / 20.0f;

        // The direction of the ball when created should always be to the right
        mDirection = RIGHT;

        Random r = new Random();
        // nextInt(360) gives a starting angle from 0 to 359.
        mPrevAngle = r.nextInt(DEGREES); // Random starting angle
        mPrevTime = System.currentTimeMillis(); // System time

        mBallPic = (BitmapDrawable) context.getResources().getDrawable(R.drawable.ball);

    }

    /** Creates an additional ball to keep track of rotation */
    public Ball(Ball baseBall) {
        // Copies position, size, direction, angle and timing. The bitmap drawable is shared with
        // the base ball, not duplicated.
        mX = baseBall.mX;
        mY = baseBall.mY;

        mSize = baseBall.mSize;

        mPrevAngle = baseBall.mPrevAngle;
        mPrevTime = baseBall.mPrevTime;
        mDirection = baseBall.mDirection;
        mBallPic = baseBall.mBallPic;
    }

    /** Sets location of X */
    public void setX(float x){ mX = x; }

    /** Sets location of Y */
    public void setY(float y){  mY = y; }

    /** Gets location of X */
    public float getX(){ return mX; }

    /** Gets location of Y */
    public float getY(){ return mY; }

    /** Draws the ball on a canvas */
    public void Draw(Canvas canvas) {
        // Location of ball
        RectF ball = new RectF(mX, mY, mX + mSize, mY + mSize);

        // Matrix for rotating around the pivot
        Matrix matrix = new Matrix();

        // Set rotation angle
        long curTime = System.currentTimeMillis();
        // One full turn per 1000 ms. For example, 50 ms between draws gives a change of magnitude
        // 50 * 360 / 1000 = 18 degrees, and 2 ms gives 0.72 degrees.
        float angleChange = (((mPrevTime - curTime) * DEGREES) / 1000f);
        // Updating the timestamp on every draw makes the next change cover only the new gap.
        mPrevTime = curTime;

        if (mDirection == LEFT) {
            mPrevAngle = (mPrevAngle + angleChange) % DEGREES;
        } else {
            mPrevAngle -= angleChange;
            if (mPrevAngle < 0) {
                mPrevAngle += DEGREES;
            }
        }

        // Draw the ball
        int pivX = (int) (mX + mSize / 2);
        // The pivot is the ball's center. For example, mX = 100 and mSize = 40 give pivX = 120.
        int pivY = (int) (mY + mSize / 2);

        matrix.setRotate(mPrevAngle, pivX, pivY);
        canvas.setMatrix(matrix);
        canvas.drawBitmap(mBallPic.getBitmap(), null, ball, mBallPic.getPaint());
        // Back to identity so later drawing on this canvas is not rotated. Any earlier canvas
        // transform is dropped as well.
        canvas.setMatrix(new Matrix());

    }

    /** Gets size of ball */
    public float getBallSize() {return  mSize;}

    /** Gets direction ball is facing */
    public int getDirection() {return mDirection;}

    /** Sets direction ball should face */
    public void setDirection(int newDirection) {mDirection = newDirection;}
}
