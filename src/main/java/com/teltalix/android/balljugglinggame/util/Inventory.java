package com.teltalix.android.balljugglinggame.util;

import java.util.HashMap;
import java.util.Map;

/**
 * What the user owns and the details of the listed items, as read by IabHelper.queryInventoryAsync.
 */
public class Inventory {
    private Map<String, SkuDetails> mSkuMap = new HashMap<>();
    private Map<String, Purchase> mPurchaseMap = new HashMap<>();

    Inventory() {}

    public boolean hasPurchase(String sku) { return mPurchaseMap.containsKey(sku); }

    public boolean hasDetails(String sku) { return mSkuMap.containsKey(sku); }

    public SkuDetails getSkuDetails(String sku) { return mSkuMap.get(sku); }

    void addPurchase(Purchase p) { mPurchaseMap.put(p.getSku(), p); }

    void addSkuDetails(SkuDetails d) { mSkuMap.put(d.getSku(), d); }
}
