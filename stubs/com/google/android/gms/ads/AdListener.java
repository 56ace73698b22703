package com.google.android.gms.ads;

/**
 * STAND-IN for the ad service's listener (no ad service can be had here): told when an ad closes.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }
}
