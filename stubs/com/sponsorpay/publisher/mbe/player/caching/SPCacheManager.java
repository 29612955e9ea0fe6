/**
 * Stand-in (stubs/) for SponsorPay's video cache manager: only whether video downloads are
 * paused, process-wide. While paused no video is ready, so no offer is available.
 */
package com.sponsorpay.publisher.mbe.player.caching;

import android.content.Context;

public final class SPCacheManager {
    private static boolean paused;

    private SPCacheManager() {
    }

    public static void pauseDownloads(Context context) {
        paused = true;
    }

    public static void resumeDownloads(Context context) {
        paused = false;
    }

    public static boolean areDownloadsPaused() {
        return paused;
    }
}
