/**
 * Stand-in (stubs/) for MobileAppTracker's install referrer receiver. It keeps the broadcast's
 * "referrer" extra, process-wide, for a test to read, and prints it as "mat: referrer ...".
 */
package com.mobileapptracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class Tracker extends BroadcastReceiver {
    static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
        System.out.println("mat: referrer " + referrer);
    }

    /** The referrer of the last broadcast, or null. */
    public static String getReferrer() {
        return referrer;
    }
}
