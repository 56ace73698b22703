package com.google.android.gms.ads;

/**
 * STAND-IN for the ad service's ad request (no ad service can be had here).
 */
public class AdRequest {
    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
