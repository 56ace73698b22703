package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * STAND-IN for the ad service's full-screen ad. There is no ad server: a requested ad loads as a
 * blank ad, and show() closes it at once and tells the listener.
 */
public class InterstitialAd {
    private static final String TAG = "InterstitialAd";

    private String mAdUnitId;
    private AdListener mListener;
    private boolean mLoaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        mAdUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        mListener = listener;
    }

    public void loadAd(AdRequest request) {
        mLoaded = true;
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show() {
        Log.i(TAG, "Blank ad shown and closed for ad unit " + mAdUnitId);
        mLoaded = false;
        if (mListener != null) mListener.onAdClosed();
    }
}
