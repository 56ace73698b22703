/*
 * Maps progress to a parabola that rises from 0 to 1 at halfway, then falls back.
 */
package com.teltalix.android.balljugglinggame;

import android.animation.TimeInterpolator;

public class BallInterpolatorY implements TimeInterpolator {

    @Override
    public float getInterpolation(float input) {
        return 1 - 4 * (float)Math.pow((input - 0.5f),2);
    }
}
