/*
 * Follow this order: startSetup, wait for a successful setup result, then query, purchase or
 * consume, and finally dispose. The service connection callback, dispose and the worker threads
 * share mService, mSetupDone and mDisposed; each operation reads them once through readyService.
 * Only one purchase is tracked at a time, through mRequestCode and mPurchaseListener, and it stays
 * pending until handleActivityResult sees a matching request code. The setup listener is called on
 * the thread that reports the setup outcome, while the other listeners are always posted to the
 * main looper.
 */
package com.plugin.googlebillingv3;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * Talks to the Play Store's billing service (API version 3) for "inapp" items.
 *
 * Setup binds the service; inventory queries and consumption run on a background thread and
 * report on the main looper; a purchase is launched on the caller's thread and finished through
 * handleActivityResult. Failures reach the listeners as IabResult codes: the store's codes 0..8
 * and this class's negative codes.
 */
public class IabHelper {
    private static final String TAG = "IabHelper";
    /**
     * Passed to every call on the billing service.
     */
    private static final int API_VERSION = 3;
    /**
     * Every query, purchase and consume uses this item type, so subscriptions are never requested.
     */
    private static final String ITEM_TYPE_INAPP = "inapp";

    // Store response codes used here
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Also used when the service cannot be bound at all.
     */
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    // This class's own codes
    public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
    /**
     * These codes are negative, so they never clash with the store's codes 0..8; getResponseDesc
     * names both sets.
     */
    public static final int IABHELPER_BAD_RESPONSE = -1002;
    public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
    public static final int IABHELPER_USER_CANCELLED = -1005;
    public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
    public static final int IABHELPER_MISSING_TOKEN = -1007;
    public static final int IABHELPER_UNKNOWN_ERROR = -1008;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    /**
     * The application context is used when there is one, so binding and unbinding are not tied to
     * the lifetime of the activity passed in.
     */
    private final Context mContext;
    // Kept as given but not used to verify anything: the game server that receives signedData and
    // signature checks each purchase, so no local signature verification is done here.
    private final String mPublicKey;
    /**
     * Inventory, purchase and consume results are posted here, whichever thread produced them.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private boolean mDebug;
    /**
     * Written by the service connection callbacks and by dispose, and read by worker threads
     * through readyService, so these fields are volatile.
     */
    private volatile boolean mSetupDone;
    private volatile boolean mDisposed;
    private volatile IInAppBillingService mService;
    /**
     * A non-null value marks that setup has already started, and startSetup then refuses to run
     * again.
     */
    private ServiceConnection mServiceConn;

    // The purchase waiting for handleActivityResult
    private int mRequestCode;
    /**
     * Non-null only while a purchase is pending; handleActivityResult reads null as no pending
     * purchase.
     */
    private OnIabPurchaseFinishedListener mPurchaseListener;

    public IabHelper(Context ctx, String base64PublicKey) {
        Context app = ctx.getApplicationContext();
        // Falls back to ctx when it has no application context.
        mContext = app != null ? app : ctx;
        mPublicKey = base64PublicKey;
    }

    public void enableDebugLogging(boolean enable) {
        mDebug = enable;
    }

    /**
     * The result comes either at once in this call, when binding fails or setup was refused, or
     * later from onServiceConnected.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        // A disposed helper, or a second call, fails with IABHELPER_UNKNOWN_ERROR and binds
        // nothing.
        if (mDisposed || mServiceConn != null) {
            notifySetup(listener, new IabResult(IABHELPER_UNKNOWN_ERROR,
                    mDisposed ? "IAB helper is disposed." : "IAB helper setup already started."));
            return;
        }
        logDebug("Binding the billing service.");
        mServiceConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // A connection that arrives after dispose is ignored, and the listener is then
                // never called.
                if (mDisposed) return;
                IInAppBillingService service = IInAppBillingService.Stub.asInterface(binder);
                if (service == null) {
                    notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                            "Billing service unavailable on device."));
                    return;
                }
                try {
                    // The helper becomes ready only if the store supports API 3 for "inapp" items;
                    // any other code is passed to the listener unchanged.
                    int code = service.isBillingSupported(API_VERSION, mContext.getPackageName(),
                            ITEM_TYPE_INAPP);
                    if (code != BILLING_RESPONSE_RESULT_OK) {
                        notifySetup(listener, new IabResult(code, "Billing v3 not supported."));
                        return;
                    }
                } catch (RemoteException e) {
                    notifySetup(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION,
                            "Remote exception while setting up in-app billing."));
                    return;
                }
                // mService is written before mSetupDone, so a thread that sees mSetupDone true
                // through readyService also sees the service.
                mService = service;
                mSetupDone = true;
                notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // If the system reconnects later, onServiceConnected runs again: it restores the
                // service and calls the setup listener a second time.
                logDebug("Billing service disconnected.");
                mService = null;
                mSetupDone = false;
            }
        };
        // setPackage makes the intent explicit, which newer Android versions require for
        // bindService.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND")
                .setPackage("com.android.vending");
        boolean bound;
        try {
            bound = mContext.bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
        } catch (SecurityException e) {
            // A SecurityException is treated like a failed bind.
            bound = false;
        }
        // When the bind fails, onServiceConnected never runs, so the listener hears about it here.
        // mServiceConn stays set, so a retry needs a new helper.
        if (!bound) {
            notifySetup(listener, new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
                    "Billing service unavailable on device."));
        }
    }

    /**
     * This cannot be undone: mDisposed is never reset, and afterwards every operation reports that
     * the helper is disposed or not set up.
     */
    public void dispose() {
        logDebug("Disposing.");
        mSetupDone = false;
        mDisposed = true;
        if (mServiceConn != null) {
            try {
                mContext.unbindService(mServiceConn);
            } catch (IllegalArgumentException e) {
                // was never bound
            }
        }
        mServiceConn = null;
        mService = null;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        // Reads owned purchases only, without item details.
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
            final QueryInventoryFinishedListener listener) {
        // Read once here, so the worker keeps using this binder even if dispose clears mService
        // while it runs.
        final IInAppBillingService service = readyService();
        if (service == null) {
            postInventory(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."), null);
            return;
        }
        // Each call starts its own thread and fills its own Inventory, so queries can overlap.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Inventory inv = new Inventory();
                int code;
                try {
                    code = queryPurchases(service, inv);
                    // Item details are asked for only after purchases succeed, because
                    // querySkuDetails also covers the owned SKUs.
                    if (code == BILLING_RESPONSE_RESULT_OK && querySkuDetails) {
                        code = querySkuDetails(service, inv, moreSkus);
                    }
                } catch (RemoteException e) {
                    code = IABHELPER_REMOTE_EXCEPTION;
                } catch (JSONException e) {
                    code = IABHELPER_BAD_RESPONSE;
                }
                if (code == BILLING_RESPONSE_RESULT_OK) {
                    postInventory(listener, new IabResult(code, "Inventory refresh successful."), inv);
                } else {
                    // On failure the listener gets a null inventory, and the message text comes
                    // only from the code.
                    postInventory(listener, new IabResult(code, null), null);
                }
            }
        }, "IabHelper-inventory").start();
    }

    /**
     * Starts the store's purchase screen. When the store refuses at once (e.g. 7, already owned) the
     * outcome is posted to the listener, otherwise it comes through handleActivityResult.
     *
     * @throws IllegalStateException when setup has not succeeded or the helper is disposed
     */
    public void launchPurchaseFlow(Activity act, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener, String extraData) {
        IInAppBillingService service = readyService();
        // Unlike the other operations, this one throws instead of reporting through the listener.
        if (service == null) throw new IllegalStateException("IAB helper is not set up.");
        logDebug("Launching purchase flow for " + sku);
        try {
            Bundle buy = service.getBuyIntent(API_VERSION, mContext.getPackageName(), sku,
                    ITEM_TYPE_INAPP, extraData);
            // A buy bundle without RESPONSE_CODE counts as 0. A code such as 7 goes straight to
            // the listener, and nothing is left pending.
            int code = responseCode(buy);
            if (code != BILLING_RESPONSE_RESULT_OK) {
                notifyPurchase(listener, new IabResult(code, null), null);
                return;
            }
            @SuppressWarnings("deprecation") // the typed form needs API 33; minSdk is 14
            PendingIntent pending = buy.getParcelable("BUY_INTENT");
            // The store said OK but gave no intent to start.
            if (pending == null) {
                notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "No buy intent."), null);
                return;
            }
            // The purchase is stored only once the intent is ready, so an early failure leaves
            // nothing pending.
            mRequestCode = requestCode;
            mPurchaseListener = listener;
            // The purchase screen reports back through the activity's onActivityResult, which must
            // pass the result to handleActivityResult.
            act.startIntentSenderForResult(pending.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
        } catch (IntentSender.SendIntentException e) {
            // Cleared so that a later activity result with the same request code is not taken as
            // this purchase's result.
            mPurchaseListener = null;
            notifyPurchase(listener, new IabResult(IABHELPER_SEND_INTENT_FAILED, null), null);
        } catch (RemoteException e) {
            mPurchaseListener = null;
            notifyPurchase(listener, new IabResult(IABHELPER_REMOTE_EXCEPTION, null), null);
        }
    }

    /**
     * Finishes a purchase started by launchPurchaseFlow. Returns false when requestCode is not the
     * one of the pending purchase.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Also returns false when no purchase is pending, so the caller can pass the result to
        // other handlers.
        if (mPurchaseListener == null || requestCode != mRequestCode) return false;
        OnIabPurchaseFinishedListener listener = mPurchaseListener;
        // Cleared before any outcome is reported, so each purchase reaches its listener only once.
        mPurchaseListener = null;
        if (mDisposed) {
            notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is disposed."), null);
            return true;
        }
        // The checks run in this order: cancelled gives -1005, any other non-OK activity result
        // gives -1006, and only RESULT_OK goes on to read the data.
        if (resultCode == Activity.RESULT_CANCELED) {
            notifyPurchase(listener, new IabResult(IABHELPER_USER_CANCELLED, null), null);
            return true;
        }
        if (resultCode != Activity.RESULT_OK) {
            notifyPurchase(listener, new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE,
                    "Unknown purchase result code " + resultCode), null);
            return true;
        }
        if (data == null) {
            notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Null purchase data."), null);
            return true;
        }
        // The store's own code in the extras is checked next; a missing code counts as OK.
        int code = responseCode(data.getExtras());
        if (code != BILLING_RESPONSE_RESULT_OK) {
            notifyPurchase(listener, new IabResult(code, null), null);
            return true;
        }
        String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
        String signature = data.getStringExtra("INAPP_DATA_SIGNATURE");
        // Purchase keeps both values, so both must be present.
        if (purchaseData == null || signature == null) {
            notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE,
                    "Purchase data or signature missing."), null);
            return true;
        }
        Purchase purchase;
        try {
            purchase = new Purchase(ITEM_TYPE_INAPP, purchaseData, signature);
        } catch (JSONException e) {
            notifyPurchase(listener, new IabResult(IABHELPER_BAD_RESPONSE, "Unreadable purchase data."), null);
            return true;
        }
        // Delivered on the main looper, like every purchase outcome.
        notifyPurchase(listener, new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        return true;
    }

    public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
        final IInAppBillingService service = readyService();
        if (service == null) {
            postConsume(listener, purchase, new IabResult(IABHELPER_UNKNOWN_ERROR, "IAB helper is not set up."));
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                IabResult result;
                // A null purchase, or one whose JSON had no purchaseToken (so getToken gives ""),
                // fails with -1007 without calling the store. The purchase is still passed back to
                // the listener.
                String token = purchase == null ? null : purchase.getToken();
                if (TextUtils.isEmpty(token)) {
                    result = new IabResult(IABHELPER_MISSING_TOKEN, null);
                } else {
                    try {
                        int code = service.consumePurchase(API_VERSION, mContext.getPackageName(), token);
                        result = code == BILLING_RESPONSE_RESULT_OK
                                ? new IabResult(code, "Successful consume of sku " + purchase.getSku())
                                : new IabResult(code, null);
                    } catch (RemoteException e) {
                        result = new IabResult(IABHELPER_REMOTE_EXCEPTION, null);
                    }
                }
                postConsume(listener, purchase, result);
            }
        }, "IabHelper-consume").start();
    }

    /**
     * The store's codes are 0..8 and this class's codes are negative; any other value also gives
     * "Unknown", the same text as code 2.
     */
    public static String getResponseDesc(int code) {
        switch (code) {
            case 0: return "OK";
            case 1: return "User Canceled";
            case 2: return "Unknown";
            case 3: return "Billing Unavailable";
            case 4: return "Item unavailable";
            case 5: return "Developer Error";
            case 6: return "Error";
            case 7: return "Item Already Owned";
            case 8: return "Item not owned";
            case IABHELPER_REMOTE_EXCEPTION: return "Remote exception during the billing call";
            case IABHELPER_BAD_RESPONSE: return "Bad response received";
            case IABHELPER_SEND_INTENT_FAILED: return "Send intent failed";
            case IABHELPER_USER_CANCELLED: return "User cancelled";
            case IABHELPER_UNKNOWN_PURCHASE_RESPONSE: return "Unknown purchase response";
            case IABHELPER_MISSING_TOKEN: return "Missing token";
            case IABHELPER_UNKNOWN_ERROR: return "Unknown error";
            default: return "Unknown";
        }
    }

    // ----- internals -----

    private IInAppBillingService readyService() {
        // Returns null before setup succeeds, after a disconnect, and after dispose.
        return mSetupDone && !mDisposed ? mService : null;
    }

    /** Pages through getPurchases into inv. */
    private int queryPurchases(IInAppBillingService service, Inventory inv)
            throws RemoteException, JSONException {
        // The first call passes a null token. Each answer may carry a continuation token for the
        // next page, and the loop stops when there is none.
        String token = null;
        do {
            Bundle owned = service.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, token);
            int code = responseCode(owned);
            // A failure on any page ends the query, and the purchases already added are dropped by
            // the caller.
            if (code != BILLING_RESPONSE_RESULT_OK) return code;
            ArrayList<String> data = owned.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
            ArrayList<String> signatures = owned.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
            // The item list must exist, although it is not read. Purchase data and signatures are
            // paired by index, so their sizes must match.
            if (owned.getStringArrayList("INAPP_PURCHASE_ITEM_LIST") == null || data == null
                    || signatures == null || signatures.size() != data.size()) {
                return IABHELPER_BAD_RESPONSE;
            }
            for (int i = 0; i < data.size(); i++) {
                // Inventory keys purchases by SKU, so a SKU that appears again replaces the
                // earlier entry. Unreadable JSON throws JSONException, and the caller turns it
                // into IABHELPER_BAD_RESPONSE.
                inv.addPurchase(new Purchase(ITEM_TYPE_INAPP, data.get(i), signatures.get(i)));
            }
            token = owned.getString("INAPP_CONTINUATION_TOKEN");
        } while (!TextUtils.isEmpty(token));
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** Asks details for the owned skus and moreSkus, at most 20 per call as the store allows. */
    private int querySkuDetails(IInAppBillingService service, Inventory inv, List<String> moreSkus)
            throws RemoteException, JSONException {
        // Owned SKUs come first, followed by moreSkus without nulls or duplicates.
        ArrayList<String> skus = new ArrayList<>(inv.getAllOwnedSkus());
        if (moreSkus != null) {
            for (String sku : moreSkus) {
                if (sku != null && !skus.contains(sku)) skus.add(sku);
            }
        }
        // With 45 SKUs this makes three calls, for entries 0–19, 20–39 and 40–44.
        for (int from = 0; from < skus.size(); from += 20) {
            Bundle query = new Bundle();
            query.putStringArrayList("ITEM_ID_LIST",
                    new ArrayList<>(skus.subList(from, Math.min(from + 20, skus.size()))));
            Bundle answer = service.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
            ArrayList<String> details = answer == null ? null : answer.getStringArrayList("DETAILS_LIST");
            if (details == null) {
                int code = responseCode(answer);
                // Without DETAILS_LIST, the store's error code is returned; an OK code with no
                // list becomes IABHELPER_BAD_RESPONSE.
                return code != BILLING_RESPONSE_RESULT_OK ? code : IABHELPER_BAD_RESPONSE;
            }
            for (String json : details) {
                inv.addSkuDetails(new SkuDetails(ITEM_TYPE_INAPP, json));
            }
        }
        return BILLING_RESPONSE_RESULT_OK;
    }

    /** RESPONSE_CODE of a bundle, Integer or Long; the store leaves it out when it is 0. */
    @SuppressWarnings("deprecation") // Bundle.get: the value's type is not known in advance
    private static int responseCode(Bundle b) {
        // A null bundle counts as a bad response, not as OK.
        if (b == null) return IABHELPER_BAD_RESPONSE;
        Object o = b.get("RESPONSE_CODE");
        if (o == null) return BILLING_RESPONSE_RESULT_OK;
        if (o instanceof Integer) return (Integer) o;
        // A Long is narrowed to int.
        if (o instanceof Long) return (int) (long) (Long) o;
        // Any other type of value counts as a bad response.
        return IABHELPER_BAD_RESPONSE;
    }

    /**
     * Called directly, not posted, so the listener runs on the thread that reports the setup
     * outcome.
     */
    private void notifySetup(OnIabSetupFinishedListener listener, IabResult result) {
        logDebug("Setup: " + result);
        if (listener != null) listener.onIabSetupFinished(result);
    }

    /** Posted, so that a purchase refused at once ends after the caller has seen it launched. */
    private void notifyPurchase(final OnIabPurchaseFinishedListener listener, final IabResult result,
            final Purchase p) {
        // Logged before the null check, so results are logged even when there is no listener.
        logDebug("Purchase: " + result);
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(result, p);
            }
        });
    }

    /**
     * Posts the result to the main looper. A null listener means the result is only logged.
     */
    private void postInventory(final QueryInventoryFinishedListener listener, final IabResult result,
            final Inventory inv) {
        logDebug("Inventory: " + result);
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(result, inv);
            }
        });
    }

    /**
     * Posts the outcome to the main looper, with the purchase as it was given, even when it is
     * null.
     */
    private void postConsume(final OnConsumeFinishedListener listener, final Purchase purchase,
            final IabResult result) {
        logDebug("Consume: " + result);
        if (listener == null) return;
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeFinished(purchase, result);
            }
        });
    }

    private void logDebug(String msg) {
        // Messages are written only after enableDebugLogging(true).
        if (mDebug) Log.d(TAG, msg);
    }
}
