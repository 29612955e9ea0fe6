/*
 * Connects the game's plugin host to the SponsorPay rewarded-video SDK. initialize reads the app
 * id and key from the plugin info, and takes the debug pair instead when GameConfig.DEBUG is set.
 * SponsorPay.start is called only through setPlayerInfo, which supplies the user id.
 * isRewardedVideoAvailable asks the SDK for an offer, and mListener caches the returned intent and
 * answers the stored askOfferCallback. showRewardedVideo launches the cached intent for a result,
 * and onActivityResult turns the engagement status into success or failure on showAdsCallback.
 * onResume and onStop resume and pause the SDK's video download cache.
 */
package com.plugin.ad.fyber;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.game.gamecenter.SetPlayerInfoPlugin;
import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.SponsorPayPublisher;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.publisher.mbe.player.caching.SPCacheManager;

import org.json.JSONException;
import org.json.JSONObject;

public class FyberPlugin extends Plugin implements SetPlayerInfoPlugin {
    /**
     * Passed to startActivityForResult with the offer intent, so that onActivityResult acts only
     * on results carrying this code.
     */
    private static final int REQUEST_CODE = 40001;
    private static final String TAG = "FyberPlugin";
    /**
     * Holds the intent of the last available offer, or null when none is cached. It is set only by
     * onSPBrandEngageOffersAvailable, and cleared by the no-offer and error callbacks and after a
     * result with REQUEST_CODE.
     */
    private Intent mBrandEngageIntent;
    private String appId;
    /**
     * Stays empty until setPlayerInfo runs, so a direct call to initFyber before then starts the
     * SDK with an empty user id.
     */
    private String userId = "";
    private String appKey;
    private Activity mActivity;
    private Context mContext;
    /**
     * Each isRewardedVideoAvailable call replaces this, so mListener answers only the most recent
     * availability request.
     */
    private CallbackContext2 askOfferCallback;
    /**
     * Replaced by each showRewardedVideo call. onActivityResult reads it and does nothing while it
     * is still null.
     */
    private CallbackContext2 showAdsCallback;

    @Override
    public void initialize(PluginInfo pInfo, Activity activity, Bundle savedInstanceState) {
        super.initialize(pInfo, activity, savedInstanceState);
        mActivity = activity;
        mContext = activity;

        appId = pInfo.get("app_id");
        appKey = pInfo.get("app_key");

        // The debug keys replace the release pair outright rather than adding to it.
        if (GameConfig.DEBUG) {
            appId = pInfo.get("app_debug_id");
            appKey = pInfo.get("app_debug_key");
        }
    }

    @Override
    public void setPlayerInfo(JSONObject param) {
        // optString gives "" when "userId" is absent, so the SDK is started even without an id.
        userId = param.optString("userId");
        initFyber();
    }

    public void initFyber() {
        /**
         * Starts the SponsorPay SDK with the configured app id, user id and key.
         */
        try {

            // A RuntimeException from start is only logged. The caller gets no result either way.
            SponsorPay.start(appId, userId, appKey, mActivity);
        } catch (RuntimeException e) {
            Log.d(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onResume() {
        try {
            // Undoes the pause made in onStop. Exceptions are printed and not rethrown, so a cache
            // error cannot break the activity lifecycle.
            SPCacheManager.resumeDownloads(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onStop() {
        try {
            SPCacheManager.pauseDownloads(mContext);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (showAdsCallback != null) {
            // A cancelled or data-less result sends nothing to
            // showAdsCallback and keeps the cached intent.
            if (data != null && resultCode == Activity.RESULT_OK) {
                if (requestCode == REQUEST_CODE) {
                    /** If the request code matches, you can proceed
                     *  to check the status code which is returned to you
                     *  and act according to its value.
                     **/
                    String engagementResult = data.getStringExtra("ENGAGEMENT_STATUS");

                    Log.d("FyberPlugin", engagementResult);

                /* Process engagement result */
                    if ("CLOSE_FINISHED".equalsIgnoreCase(engagementResult)) {
                        Log.d("FyberPlugin", "The video has finished after completing. The user will be rewarded.");
                    /** You can notify the user here
                     *  that the reward has been granted**/

                        showAdsCallback.success();
                    } else if ("CLOSE_ABORTED".equalsIgnoreCase(engagementResult)) {
                        Log.d("FyberPlugin", "The video has finished before completing.");
                    /** You can notify the user here
                     *  that the reward was not granted**/
                        JSONObject e = new JSONObject();
                        try {
                            e.put("message", "The video has finished before completing.");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        showAdsCallback.fail(e);
                    } else if ("ERROR".equalsIgnoreCase(engagementResult)) {

                    /** You can notify the user here
                     *  that the video was not played **/
                        JSONObject e = new JSONObject();
                        try {
                            e.put("message", "The video was interrupted or failed to play due to an error.");
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        }
                        showAdsCallback.fail(e);

                        Log.d("FyberPlugin", "The video was interrupted or failed to play due to an error.");
                    }
                    // The cached intent is cleared after any result with REQUEST_CODE, even an
                    // unrecognized status. A second showRewardedVideo therefore fails until
                    // isRewardedVideoAvailable caches a new offer.
                    mBrandEngageIntent = null;
                }

            }
        }
    }


    /**
     * Given to getIntentForMBEActivity. Each outcome updates the cached intent first and then
     * answers askOfferCallback once.
     */
    private SPBrandEngageRequestListener mListener = new SPBrandEngageRequestListener() {

        @Override
        public void onSPBrandEngageOffersNotAvailable() {

            Log.d("FyberPlugin", "SPBrandEngage - no offers for the moment");
            mBrandEngageIntent = null;
            JSONObject json = new JSONObject();
            try {
                json.put("message", "no offers for the moment");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            askOfferCallback.fail(json);
        }

        @Override
        public void onSPBrandEngageOffersAvailable(Intent mBEIntent) {

            Log.d("FyberPlugin", "SPBrandEngage - intent available");
            // Kept so that showRewardedVideo can launch it later without asking the SDK again.
            mBrandEngageIntent = mBEIntent;
            askOfferCallback.success();
        }

        @Override
        public void onSPBrandEngageError(String errorMsg) {

            Log.d("FyberPlugin", "SPBrandEngage - an error occurred:\n" + errorMsg);
            mBrandEngageIntent = null;
            JSONObject json = new JSONObject();
            try {
                json.put("message", errorMsg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            askOfferCallback.fail(json);
        }
    };

    /**
     * The callback is stored before launching, because the outcome arrives later through
     * onActivityResult. With no cached intent it fails at once, with the same message as the
     * no-offer case.
     */
    public void showRewardedVideo(JSONObject param, CallbackContext2 callback) {
        showAdsCallback = callback;
        if (mBrandEngageIntent != null) {
            mActivity.startActivityForResult(mBrandEngageIntent, REQUEST_CODE);
        } else {
            // No cached intent: nothing to start.
            JSONObject json = new JSONObject();
            try {
                json.put("message", "no offers for the moment");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.fail(json);
        }
    }

    public void isRewardedVideoAvailable(JSONObject param, CallbackContext2 callback) {
        askOfferCallback = callback;
        // The answer comes asynchronously through mListener, not from this call.
        SponsorPayPublisher.getIntentForMBEActivity(mActivity, mListener);
    }

}
