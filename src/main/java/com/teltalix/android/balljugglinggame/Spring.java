/*
 * Animates a spring through five images after it is activated. Activate records a start time, and
 * each Draw picks the frame from the time elapsed since then and draws it into the given
 * rectangle. Once the animation runs out it goes back to the rest frame.
 */
package com.teltalix.android.balljugglinggame;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

public class Spring {
    private static final int NUM_FRAMES = 5;
    /**
     * Frame i is the first whose entry exceeds the elapsed time; the leading 0 never matches, so
     * frame 0 is only the rest frame. At 30 ms, 30 is not below 0 or 20 but is below 60, giving
     * frame 2.
     */
    private static final long[] mDurations = {0, 20, 60, 80, 100};

    private BitmapDrawable[] mSprings;

    private boolean mIsRunning;
    private int mCurFrame;

    private long mStartTime;
    private long mCurTime;

    public Spring(Context context) {
        Resources res = context.getResources();

        mSprings = new BitmapDrawable[NUM_FRAMES];

        mSprings[0] = (BitmapDrawable) res.getDrawable(R.drawable.spring1);
        mSprings[1] = (BitmapDrawable) res.getDrawable(R.drawable.spring2);
        mSprings[2] = (BitmapDrawable) res.getDrawable(R.drawable.spring3);
        mSprings[3] = (BitmapDrawable) res.getDrawable(R.drawable.spring4);
        mSprings[4] = (BitmapDrawable) res.getDrawable(R.drawable.spring5);

        mCurTime = System.currentTimeMillis();
        mCurFrame = 0;
    }

    public void Draw(Canvas canvas, RectF location) {
        mCurTime = System.currentTimeMillis();
        mCurFrame = 0;

        if (mIsRunning) {
            for (int i = 0; i < NUM_FRAMES; i++) {
                if (mCurTime - mStartTime < mDurations[i]) {
                    mCurFrame = i;
                    break;
                }
            }

            // No entry matched, so at least 100 ms have passed and the animation stops.
            if (mCurFrame == 0) {
                mIsRunning = false;
            }
        }

        canvas.drawBitmap(mSprings[mCurFrame].getBitmap(), null, location,
                mSprings[mCurFrame].getPaint());
    }

    /**
     * Calling this during a run restarts it from frame 1.
     */
    public void Activate() {
        mIsRunning = true;
        mStartTime = System.currentTimeMillis();
    }
}
