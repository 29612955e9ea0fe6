// Stand-in kept in stubs/ for the Play Store's billing service. It answers unpaid: no purchase is
// ever made here. Register it under Robolectric with
// shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending"), new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService"), new InAppBillingService());
package com.android.vending.billing;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only "inapp" items are supported. getBuyIntent never returns a BUY_INTENT: it answers 7 for an
 * owned sku and 1 (the user did not pay) otherwise. Nothing in this class adds to owned or
 * catalog; a test subclass may fill them (for instance from an overridden getBuyIntent).
 */
public class InAppBillingService extends IInAppBillingService.Stub {
    /** Owned purchases keyed by sku; each value is {purchase JSON, signature}. */
    protected final Map<String, String[]> owned =
            Collections.synchronizedMap(new LinkedHashMap<String, String[]>());
    /** Sku details JSON keyed by sku. */
    protected final Map<String, String> catalog =
            Collections.synchronizedMap(new LinkedHashMap<String, String>());

    @Override
    public int isBillingSupported(int apiVersion, String packageName, String type) {
        return apiVersion >= 3 && "inapp".equals(type) ? 0 : 3;
    }

    @Override
    public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
        Bundle answer = new Bundle();
        ArrayList<String> skus = skusBundle == null ? null : skusBundle.getStringArrayList("ITEM_ID_LIST");
        if (skus == null) {
            answer.putInt("RESPONSE_CODE", 5);
            return answer;
        }
        ArrayList<String> details = new ArrayList<>();
        for (String sku : skus) {
            String json = catalog.get(sku);
            if (json != null) details.add(json);
        }
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("DETAILS_LIST", details);
        return answer;
    }

    @Override
    public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
            String developerPayload) {
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", owned.containsKey(sku) ? 7 : 1);
        return answer;
    }

    @Override
    public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
        ArrayList<String> skus = new ArrayList<>();
        ArrayList<String> data = new ArrayList<>();
        ArrayList<String> signatures = new ArrayList<>();
        if ("inapp".equals(type)) {
            synchronized (owned) {
                for (Map.Entry<String, String[]> e : owned.entrySet()) {
                    skus.add(e.getKey());
                    data.add(e.getValue()[0]);
                    signatures.add(e.getValue()[1]);
                }
            }
        }
        Bundle answer = new Bundle();
        answer.putInt("RESPONSE_CODE", 0);
        answer.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
        answer.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
        answer.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
        return answer;
    }

    @Override
    public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
        if (purchaseToken == null) return 8;
        synchronized (owned) {
            Iterator<String[]> it = owned.values().iterator();
            while (it.hasNext()) {
                try {
                    if (purchaseToken.equals(new JSONObject(it.next()[0]).optString("purchaseToken"))) {
                        it.remove();
                        return 0;
                    }
                } catch (JSONException e) {
                    // not a readable purchase; it cannot match the token
                }
            }
        }
        return 8;
    }
}
