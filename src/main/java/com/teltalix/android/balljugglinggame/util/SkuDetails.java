package com.teltalix.android.balljugglinggame.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An item listed in the store, with its price in the user's currency.
 */
public class SkuDetails {
    private String mSku;
    private String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
    }

    public String getSku() { return mSku; }

    public String getPrice() { return mPrice; }
}
