package com.plugin.googlebillingv3;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Owned purchases and item details gathered by IabHelper.queryInventoryAsync.
 */
public class Inventory {
    private final Map<String, Purchase> mPurchases = new LinkedHashMap<>();
    private final Map<String, SkuDetails> mSkuDetails = new LinkedHashMap<>();

    Inventory() {
    }

    public List<Purchase> getAllPurchases() {
        return new ArrayList<>(mPurchases.values());
    }

    /** Details of the sku, or null when they were not queried or the store does not know it. */
    public SkuDetails getSkuDetails(String sku) {
        return mSkuDetails.get(sku);
    }

    List<String> getAllOwnedSkus() {
        return new ArrayList<>(mPurchases.keySet());
    }

    void addPurchase(Purchase p) {
        mPurchases.put(p.getSku(), p);
    }

    void addSkuDetails(SkuDetails d) {
        mSkuDetails.put(d.getSku(), d);
    }
}
