package com.plugin.googlebillingv3;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Store listing of one item, read from the JSON the billing service returns.
 */
public class SkuDetails {
    private final String mItemType;
    private final String mJson;
    private final String mSku;
    private final String mPrice;
    private final long mPriceAmountMicros;
    private final String mPriceCurrencyCode;

    public SkuDetails(String itemType, String json) throws JSONException {
        mItemType = itemType;
        mJson = json;
        JSONObject o = new JSONObject(json);
        mSku = o.optString("productId");
        mPrice = o.optString("price");
        mPriceAmountMicros = o.optLong("price_amount_micros");
        mPriceCurrencyCode = o.optString("price_currency_code");
    }

    public String getSku() { return mSku; }
    /** Formatted price, e.g. "$0.99". */
    public String getPriceString() { return mPrice; }
    /** Price in millionths of the currency unit, e.g. 990000 for 0.99. */
    public long getPrice_amount_micros() { return mPriceAmountMicros; }
    /** ISO 4217 currency code, e.g. "USD". */
    public String getPriceCode() { return mPriceCurrencyCode; }

    @Override
    public String toString() { return "SkuDetails(" + mItemType + "): " + mJson; }
}
