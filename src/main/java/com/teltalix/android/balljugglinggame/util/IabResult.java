package com.teltalix.android.balljugglinggame.util;

/**
 * Outcome of an in-app billing operation: the store's response code (0 is success) and a message.
 */
public class IabResult {
    private int mResponse;
    private String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public boolean isFailure() { return mResponse != IabHelper.BILLING_RESPONSE_RESULT_OK; }

    @Override
    public String toString() {
        return "IabResult: " + mMessage + " (response " + mResponse + ")";
    }
}
