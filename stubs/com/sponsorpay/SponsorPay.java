/**
 * Stand-in (stubs/) for the SponsorPay (Fyber) SDK's start call, with no network. start() keeps
 * the app id and user id process-wide; an empty app id is refused.
 */
package com.sponsorpay;

import android.app.Activity;
import android.text.TextUtils;

import com.sponsorpay.publisher.mbe.player.caching.SPCacheManager;

public final class SponsorPay {
    private static boolean started;
    private static String appId;
    private static String userId;

    private SponsorPay() {
    }

    /**
     * Starts the SDK for a user and returns a token naming this session ("APP_ID/USER_ID").
     *
     * @throws IllegalArgumentException when the app id is null or empty
     */
    public static String start(String newAppId, String newUserId, String newSecurityToken,
            Activity activity) {
        if (TextUtils.isEmpty(newAppId)) {
            throw new IllegalArgumentException("SponsorPay cannot start: the app id is empty");
        }
        started = true;
        appId = newAppId;
        userId = newUserId;
        return appId + "/" + userId;
    }

    public static boolean isStarted() {
        return started;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getUserId() {
        return userId;
    }

    /** Back to not started, with downloads resumed (for tests). */
    public static void reset() {
        started = false;
        appId = null;
        userId = null;
        SPCacheManager.resumeDownloads(null);
    }
}
