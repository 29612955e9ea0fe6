/**
 * Stand-in (stubs/) for SponsorPay's publisher entry point, with no network. A rewarded-video
 * request is answered at once: an error when SponsorPay was not started, "not available" while
 * video downloads are paused, otherwise an Intent for the engagement screen (action
 * ACTION_BRAND_ENGAGE).
 *
 * <p>The engagement screen is the host's side: when it finishes it returns the extra
 * "ENGAGEMENT_STATUS" with CLOSE_FINISHED, CLOSE_ABORTED or ERROR.
 */
package com.sponsorpay.publisher;

import android.app.Activity;
import android.content.Intent;

import com.sponsorpay.SponsorPay;
import com.sponsorpay.publisher.mbe.SPBrandEngageRequestListener;
import com.sponsorpay.publisher.mbe.player.caching.SPCacheManager;

public final class SponsorPayPublisher {
    public static final String ACTION_BRAND_ENGAGE =
            "com.sponsorpay.publisher.mbe.SPBrandEngageActivity";

    private SponsorPayPublisher() {
    }

    public static void getIntentForMBEActivity(Activity activity,
            SPBrandEngageRequestListener listener) {
        if (!SponsorPay.isStarted()) {
            listener.onSPBrandEngageError("SponsorPay has not been started");
        } else if (SPCacheManager.areDownloadsPaused()) {
            listener.onSPBrandEngageOffersNotAvailable();
        } else {
            listener.onSPBrandEngageOffersAvailable(new Intent(ACTION_BRAND_ENGAGE));
        }
    }
}
