/*
 * Runs the same Google Play billing flow for the GC plugin framework, with results sent to a
 * GCCallbackListener. startPlugin creates the IabHelper and starts setup, after which owned
 * purchases are queried and each is posted to GCPayment.getNotifyUrl() plus KEY_GWALLET. An exact
 * "0" answer reports success to mListener first and then consumes the purchase. A successful
 * consume leads to a SKU-details query and a GCAppTrack purchase event. launch stores the listener
 * and starts the flow, whose result returns through onActivityResult. stopPlugin disposes the
 * helper, and the billing listeners stop once it is null.
 */
package com.plugin.googlebillingv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.dorvivia.gcenter.GCAppInfo;
import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.GCPluginAdapter;
import com.dorvivia.gcenter.log.GCAppTrack;
import com.dorvivia.gcenter.pay.GCBuyInfo;
import com.dorvivia.gcenter.pay.GCPayment;
import com.dorvivia.gcenter.pay.IPayPlugin;
import com.dorvivia.gcenter.utils.GCUtils;
import com.dorvivia.gcenter.utils.SdkHttpListener;
import com.dorvivia.gcenter.utils.SdkHttpTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GooglePluginV3 extends GCPluginAdapter implements IPayPlugin {
    public static final String LOG_TAG = "GooglePluginV3";
    static final int RC_REQUEST = 10001;
    private Context mContext;
    GCAppInfo mAppInfo;
    String extra_params;
    /**
     * Set only by launch. Until the first launch, results from the startup inventory check reach
     * no listener and are silently dropped.
     */
    private GCCallbackListener mListener;
    String app_id, app_key;



    /**
     * Appended to the payment notify base URL to form the verification endpoint.
     */
    public static final String KEY_GWALLET = "google/notify";

    IabHelper mHelper;

    IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
            Log.d(LOG_TAG, "Setup finished.");
            if (!result.isSuccess()) {
                Log.e(LOG_TAG, "Problem setting up in-app billing: " + result);
            } else {
                // Have we been disposed of in the meantime? If so, quit.
                if (mHelper != null) {
                    // IAB is fully set up. Now, let's get an inventory of stuff we own.
                    Log.d(LOG_TAG, "Setup successful. Querying inventory.");
                    // Finds purchases still owned from earlier sessions so that finishPurchase can
                    // verify and consume them.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        }
    };


    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(
                IabResult result, Inventory inventory) {

            Log.d(LOG_TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {
                if (null != mListener) {
                    mListener.onCallbackMessage(GCCallbackListener.FAIL, result.getMessage());
                }
                return;
            }


            Log.d(LOG_TAG, "Query inventory was successful.");
            List<Purchase> allPurchases = inventory.getAllPurchases();
            for (Purchase purchase: allPurchases) {
                if (null != purchase) {
                 finishPurchase(purchase);
                }
            }

            Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");
        }

    };



    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            // A response code of 7 is reported as a failure, and the inventory is queried again so
            // that owned purchases go through finishPurchase.
            if (result.getResponse() == 7){
                if (null != mListener) {
                    mListener.onCallbackMessage(GCCallbackListener.FAIL, result.getMessage());
                }
                mHelper.queryInventoryAsync(mGotInventoryListener);
                return;
            }
            if (result.isFailure()) {
                if (null != mListener) {
                    mListener.onCallbackMessage(GCCallbackListener.FAIL, result.getMessage());
                }
                return;
            }

            if (null != purchase) {
                Log.d(LOG_TAG, "Purchase successful.");
                finishPurchase(purchase);
                return;
            }

            // A successful result without a purchase object ends as a verification failure.
            if (null != mListener) {
                mListener.onCallbackMessage(GCCallbackListener.FAIL, "Authenticity verification failed.");
            }

        }

    };


    private void finishPurchase(final Purchase purchase){
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new BasicNameValuePair("signedData", purchase.getOriginalJson()));
        pairs.add(new BasicNameValuePair("signature", purchase.getSignature()));

        new SdkHttpTask(mContext)
            .doPost(new SdkHttpListener() {

                @Override
                public void onResponse(String response) {
                    // Any body other than exactly "0" fails with "ErrorCode:" plus the body, for
                    // example "ErrorCode:1". The purchase then stays unconsumed until the next
                    // inventory query.
                    if (TextUtils.isEmpty(response) || !response.equals("0")){

                        if (null != mListener) {
                            mListener.onCallbackMessage(GCCallbackListener.FAIL, "ErrorCode:" + response);
                        }
                        return;
                    }
                    if (null != mListener) {
                        // The server's "0" alone marks the payment successful. The consume that
                        // follows can only add a later failure message.
                        mListener.onCallbackMessage(GCCallbackListener.SUCCESS, "");
                    }
                    // stopPlugin may have disposed of the helper while the request was out.
                    if (mHelper != null) mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                }

                @Override
                public void onFail(int code) {
                    // No answer from the server is refused like an empty one.
                    onResponse("");
                }

                @Override
                public void onCancelled() {
                }
            } , pairs , GCPayment.getNotifyUrl() + KEY_GWALLET);
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()){
                Log.d(LOG_TAG, "Consumption successful. Provisioning.");

                // Tracking runs only once the consume has succeeded.
                payTrack(purchase);
            } else {
                Log.d(LOG_TAG, result.getMessage());
                if (null != mListener) {
                    mListener.onCallbackMessage(GCCallbackListener.FAIL, result.getMessage());
                }
            }
            Log.d(LOG_TAG, "End consumption flow.");
        }
    };

    private void payTrack(final Purchase purchase) {
        if (null == mHelper){
            return;
        }
        final ArrayList<String> list = new ArrayList<String>();
        list.add(purchase.getSku());
        // The anonymous listener captures the purchase. The true flag requests SKU details for
        // just this SKU, so the price fields below can be read.
        mHelper.queryInventoryAsync(true, list, new IabHelper.QueryInventoryFinishedListener() {

            @Override
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inv) {

                if (null == inv){
                    return;
                }
                SkuDetails details = inv.getSkuDetails(purchase.getSku());
                if (null == details){
                    return;
                }

                try {
                    JSONObject json = new JSONObject();
                    json.put("item", purchase.getSku());
                    json.put("order", purchase.getOrderId());
                    json.put("value", details.getPriceString());
                    json.put("microsPrice", details.getPrice_amount_micros());
                    json.put("currencyCode", details.getPriceCode());
                    json.put("USDNotCentPrice", GCUtils.getUSDollarNotCent(purchase.getSku()));
                    json.put("quantity", "1");
                    // Sends the details as a "purchase" event string. A missing inventory or
                    // missing SKU details returns earlier with no event.
                    GCAppTrack.trackAction(GCAppTrack.EnumEvent.purchase.name(), json.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    public void startPlugin(GCAppInfo appinfo) {
        mAppInfo = appinfo;
        // The context must be an Activity, because launch casts it to one when starting the
        // purchase flow.
        mContext = mAppInfo.getContext();
        String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(LOG_TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
       mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(LOG_TAG, "Starting setup.");
        // Setup completes asynchronously in mIabSetupFinishedListener, which starts the first
        // inventory query.
        mHelper.startSetup(mIabSetupFinishedListener);
    }

    @Override
    public void stopPlugin() {
        Log.d(LOG_TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            // Once the helper is null, later setup, inventory, purchase and consume callbacks
            // return at once.
            mHelper = null;
        }
    }

    @Override
    public void setAppID(String app_id) {
        this.app_id = app_id;
    }

    @Override
    public void setAppKey(String app_key) {
        this.app_key = app_key;
    }

    @Override
    public void setExtraParams(String param) {
        this.extra_params = param;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;

        // Results not claimed by the helper pass through unchanged.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void launch(GCBuyInfo buyinfo, final GCCallbackListener listener) {
        String iap = buyinfo.getIAP();
        String payload = buyinfo.getPayload();
        mListener = listener;
        // Both the item id and the payload must be non-empty. Otherwise the listener fails at once
        // and no flow starts.
        if (TextUtils.isEmpty(iap) || TextUtils.isEmpty(payload)){
            if (null != mListener) {
                mListener.onCallbackMessage(GCCallbackListener.FAIL, "invalid parameters!");
            }
            return;
        }

        try {
            mHelper.launchPurchaseFlow((Activity)mContext, iap, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
        } catch (Exception e) {
            // This uses the argument rather than mListener. They are the same object, assigned
            // above.
            listener.onCallbackMessage(GCCallbackListener.FAIL, "Error: " + e.getMessage());
        }
    }

    @Override
    public int getNativeSupportBitPos() {
        return 4;
    }

    @Override
    public String getChannelId() {
        // The channel id this payment plugin reports to the framework.
        return "GOOGLE_IAP";
    }
}
