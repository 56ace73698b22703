package com.teltalix.android.balljugglinggame.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the store reports it, read from the JSON of the order.
 */
public class Purchase {
    private String mSku;
    private String mDeveloperPayload;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        mSku = o.optString("productId");
        mDeveloperPayload = o.optString("developerPayload");
    }

    public String getSku() { return mSku; }

    public String getDeveloperPayload() { return mDeveloperPayload; }
}
