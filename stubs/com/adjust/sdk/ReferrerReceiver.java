/**
 * Stand-in (stubs/) for the Adjust SDK's install referrer receiver. It keeps the broadcast's
 * "referrer" extra, process-wide, for a test to read, and prints it as "adjust: referrer ...".
 */
package com.adjust.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ReferrerReceiver extends BroadcastReceiver {
    static String referrer;

    @Override
    public void onReceive(Context context, Intent intent) {
        referrer = intent.getStringExtra("referrer");
        System.out.println("adjust: referrer " + referrer);
    }

    /** The referrer of the last broadcast, or null. */
    public static String getReferrer() {
        return referrer;
    }
}
