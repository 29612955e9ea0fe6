/*
 * Runs Google Play in-app billing through an IabHelper for the plugin host, and reports each
 * verified purchase to the tracker plugins. initialize creates the helper and starts setup. After
 * a successful setup the inventory is queried, and every owned purchase goes through
 * finishPurchase, which posts its signed data and signature to the configured callback URL. Only
 * an exact "0" from the server leads to consuming the purchase and reporting success on the global
 * "payfinish" callback. A successful consume then triggers a SKU-details query, and a "purchase"
 * action is sent to the tracker plugins. pay only starts the purchase flow, whose outcome returns
 * through onActivityResult and mPurchaseFinishedListener.
 */
package com.plugin.googlebillingv3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.dorvivia.gcenter.utils.GCUtils;
import com.dorvivia.gcenter.utils.SdkHttpListener;
import com.dorvivia.gcenter.utils.SdkHttpTask;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.GlobalCallbackContext;
import com.game.gamecenter.PaymentPlugin;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.game.gamecenter.PluginManager;
import com.game.gamecenter.TrackPlugin;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class GooglePayPlugin extends Plugin implements PaymentPlugin {
    public static final String LOG_TAG = "GooglePluginV3";
    /**
     * Passed to launchPurchaseFlow so that handleActivityResult can recognize the purchase result
     * when onActivityResult hands it back.
     */
    static final int RC_REQUEST = 10001;
    private Context mContext;
    private IabHelper mHelper;
    /**
     * Keys of the tracking "params" object that TrackListener builds for each consumed purchase.
     */
    public static final String
        key_item = "item",
        key_order = "order",
        key_currencyCode = "currencyCode",
        key_price ="value",
        key_microsPrice = "microsPrice",
        key_usDollarNotCentPrice = "USDNotCentPrice",
        key_quantity ="quantity",
        key_USDCurrencyCode = "USD";


    public static final String KEY_GWALLET = "google/notify";


    private IabHelper.OnIabSetupFinishedListener mIabSetupFinishedListener = new IabHelper.OnIabSetupFinishedListener() {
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
                    // Querying at startup catches purchases left unconsumed by earlier runs and
                    // sends them through finishPurchase for verification and consumption.
                    mHelper.queryInventoryAsync(mGotInventoryListener);
                }
            }
        }
    };


    /**
     * Listener that's called when we finish querying the items and subscriptions we own
     */
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(
                IabResult result, Inventory inventory) {

            Log.d(LOG_TAG, "Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // Is it a failure?
            if (result.isFailure()) {

                // Inventory failures go to the global "payfinish" callback, because this query is
                // not tied to any pay call.
                getCallback().fail(result.getMessage());
                return;
            }

            Log.d(LOG_TAG, "Query inventory was successful.");
            List<Purchase> allPurchases = inventory.getAllPurchases();
            // Each purchase is posted separately. With three owned items the server receives three
            // requests, and "payfinish" can receive three separate results.
            for (Purchase purchase: allPurchases) {
                if (null != purchase) {
                 finishPurchase(purchase);
                }
            }

            Log.d(LOG_TAG, "Initial inventory query finished; enabling main UI.");
        }

    };

    // Global callback context, named "payfinish"
    private CallbackContext2 getCallback(){
        // The name is set again on each call, so every report from this plugin goes out as
        // "payfinish". The cast needs the global context to be a GlobalCallbackContext.
        CallbackContext2 c = CallbackContext2.getGlobalCallbackContext();
        ((GlobalCallbackContext)c).setCallbackName("payfinish");
        return c;
    }


    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;
            // A response code of 7 is reported as a failure, and the inventory is queried again so
            // that any owned purchase passes through finishPurchase.
            if (result.getResponse() == 7){
                getCallback().fail(result.getMessage());
                mHelper.queryInventoryAsync(mGotInventoryListener);
                return;
            }
            if (result.isFailure()) {
                getCallback().fail(result.getMessage());
                return;
            }

            if (null != purchase) {
                Log.d(LOG_TAG, "Purchase successful.");
                finishPurchase(purchase);
                return;
            }

            // A successful result with no purchase object is reported as a verification failure.
            getCallback().fail("Authenticity verification failed.");

        }

    };


    /**
     * Posts the signed JSON and its signature for server checking. A network failure is refused
     * like an empty answer and leaves the purchase unconsumed until the next inventory query;
     * onCancelled does nothing.
     */
    private void finishPurchase(final Purchase purchase){
        ArrayList<NameValuePair> pairs = new ArrayList<>();
        pairs.add(new BasicNameValuePair("signedData", purchase.getOriginalJson()));
        pairs.add(new BasicNameValuePair("signature", purchase.getSignature()));

        new SdkHttpTask(mContext)
            .doPost(new SdkHttpListener() {

                @Override
                public void onResponse(String response) {
                    // Only the exact body "0" passes. A null, empty, "00" or " 0" response is
                    // refused, and the purchase stays unconsumed.
                    if (TextUtils.isEmpty(response) || !response.equals("0")){

                        getCallback().fail("server response: " + response);
                        return;
                    }
                    try {
                        // Consumption starts before success is reported, and any exception from it
                        // is dropped, so "payfinish" gets success even if consume cannot start. If
                        // the consume later fails, "payfinish" also receives a failure.
                        mHelper.consumeAsync(purchase, mConsumeFinishedListener);
                    } catch (Exception e) {

                    }
                    getCallback().success();
                }

                @Override
                public void onFail(int code) {
                    // The failure message therefore reads "server response: " with nothing after
                    // it.
                    onResponse("");
                }

                @Override
                public void onCancelled() {
                }
            } , pairs , getNotifyUrl());
    }

    private String getNotifyUrl(){

        // The post goes to the "DEBUG_CallbackUrl" entry of the plugin info under
        // GameConfig.DEBUG, and to "CallbackUrl" otherwise.
        return GameConfig.DEBUG ? getInfo().get("DEBUG_CallbackUrl") : getInfo().get("CallbackUrl");
    }

    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isSuccess()){
                Log.d(LOG_TAG, "Consumption successful. Provisioning.");

                // Tracking happens only after a successful consume, so a purchase that is refused
                // or left unconsumed is never reported to the trackers.
                payTrack(purchase);
            } else {
                Log.d(LOG_TAG, result.getMessage());
                getCallback().fail(result.getMessage());

            }
            Log.d(LOG_TAG, "End consumption flow.");
        }
    };

    private void payTrack(Purchase purchase) {
        if (null == mHelper){
            return;
        }
        final ArrayList<String> list = new ArrayList<String>();
        list.add(purchase.getSku());
        try {
            // The true flag asks for SKU details, limited to this one SKU, so that TrackListener
            // can read its price. Exceptions are dropped, and the purchase is then not tracked.
            mHelper.queryInventoryAsync(true, list, new TrackListener(purchase));

        } catch (Exception e) {
        }

    }

    @Override
    public void initialize(PluginInfo pInfo, Activity activity, Bundle savedInstanceState) {
        super.initialize(pInfo, activity, savedInstanceState);
        mContext = activity;
        String base64EncodedPublicKey = "CONSTRUCT_YOUR_KEY_AND_PLACE_IT_HERE";

        // Create the helper, passing it our context and the public key to verify signatures with
        Log.d(LOG_TAG, "Creating IAB helper.");
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);
        // enable debug logging (for a production application, you should set this to false).
       mHelper.enableDebugLogging(false);

        // Start setup. This is asynchronous and the specified listener
        // will be called once setup completes.
        Log.d(LOG_TAG, "Starting setup.");
        // Setup finishes asynchronously in mIabSetupFinishedListener, which starts the first
        // inventory query.
        mHelper.startSetup(mIabSetupFinishedListener);
    }
    @Override
    public void onDestroy() {
        Log.d(LOG_TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.dispose();
            // Nulling the helper after dispose makes the setup, inventory, purchase and consume
            // listeners return early if they fire later.
            mHelper = null;
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        if (mHelper == null) return;

        // Results the helper does not claim are ignored here.
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
        }
    }

    @Override
    public void pay(final JSONObject param , CallbackContext2 callback) {
        String iap = param.optString("iap");
        String payload = param.optString("payload");

        // optString gives "" for a missing key, so the empty check is what rejects an absent
        // "iap". An empty payload is allowed.
        if (iap == null || iap.isEmpty()){
            callback.fail("no iap info");
            return;
        }

        try {
            mHelper.launchPurchaseFlow((Activity)mContext, iap, RC_REQUEST,
                    mPurchaseFinishedListener, payload);
            // Success here only means the flow was launched. The purchase outcome arrives later on
            // the global "payfinish" callback.
            callback.success();
        } catch (Exception e) {
            callback.fail("something wrong : " + e.getMessage());
        }
    }

    /**
     * Carries the consumed purchase into the asynchronous SKU-details query so that its tracking
     * data can be built.
     */
    class TrackListener implements IabHelper.QueryInventoryFinishedListener{

        Purchase purchase;
        public TrackListener(Purchase purchase){
            this.purchase= purchase;
        }

        @Override
        public void onQueryInventoryFinished(IabResult result,
                                             Inventory inv) {

            // With no inventory or no details for the SKU, the purchase is skipped without any
            // report.
            if (null == inv){
                return;
            }
            SkuDetails details = inv.getSkuDetails(purchase.getSku());
            if (null == details){
                return;
            }

            try {

                JSONObject json = new JSONObject();
                JSONObject param = new JSONObject();

                json.put("action", "purchase");
                json.put("params", param);

                param.put(key_item, purchase.getSku());
                param.put(key_order, purchase.getOrderId());
                param.put(key_price, details.getPriceString());
                // The price in micros, next to the formatted price string stored under "value".
                param.put(key_microsPrice, details.getPrice_amount_micros());
                param.put(key_currencyCode, details.getPriceCode());
                param.put(key_usDollarNotCentPrice, GCUtils.getUSDollarNotCent(purchase.getSku()));
                // Quantity is always sent as the string "1", one unit per purchase.
                param.put(key_quantity, "1");

                // Every plugin tagged "tracker" that implements TrackPlugin receives the same JSON
                // object with an empty callback, so tracker errors do not come back here.
                List<Plugin> trackers =  PluginManager.getInstance().findByTag("tracker");

                for (Plugin p: trackers){
                    if(p instanceof TrackPlugin){
                        ((TrackPlugin) p).trackAction(json, CallbackContext2.EmptyInstance());
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
