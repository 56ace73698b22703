package com.google.android.gms.common;

/**
 * STAND-IN for the games service's connection result (the service can't be had here): a failed
 * connection. It never carries a resolution to start.
 */
public class ConnectionResult {
    public static final int SIGN_IN_REQUIRED = 4;

    public ConnectionResult(int errorCode) {
    }
}
