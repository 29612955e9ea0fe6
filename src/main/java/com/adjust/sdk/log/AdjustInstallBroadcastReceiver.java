/*
 * Forwards each received broadcast, with its context and intent, to a newly created Adjust
 * ReferrerReceiver.
 */
package com.adjust.sdk.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.adjust.sdk.ReferrerReceiver;

public class AdjustInstallBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ReferrerReceiver adjustReceiver = new ReferrerReceiver();
		adjustReceiver.onReceive(context, intent);
	}
}
