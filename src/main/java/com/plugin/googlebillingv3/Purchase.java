/*
 * Stores the item type, the raw JSON and the signature unchanged, and reads the SKU, order id and
 * token from the JSON once, when the object is built.
 */
package com.plugin.googlebillingv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A purchase as the billing service reports it: the signed JSON and its signature, plus the
 * fields read from that JSON.
 */
public class Purchase {
    private final String mItemType;
    private final String mOriginalJson;
    private final String mSignature;
    private final String mSku;
    private final String mOrderId;
    private final String mToken;

    public Purchase(String itemType, String jsonPurchaseInfo, String signature) throws JSONException {
        mItemType = itemType;
        mOriginalJson = jsonPurchaseInfo;
        mSignature = signature;
        // Malformed JSON throws JSONException, and IabHelper reports that as
        // IABHELPER_BAD_RESPONSE.
        JSONObject o = new JSONObject(jsonPurchaseInfo);
        // optString gives "" for a missing key, so these getters never return null.
        mSku = o.optString("productId");
        mOrderId = o.optString("orderId");
        mToken = o.optString("purchaseToken");
    }

    public String getSku() { return mSku; }
    public String getOrderId() { return mOrderId; }
    public String getToken() { return mToken; }
    public String getOriginalJson() { return mOriginalJson; }
    public String getSignature() { return mSignature; }

    @Override
    public String toString() { return "Purchase(" + mItemType + "): " + mOriginalJson; }
}
