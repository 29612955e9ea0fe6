/*
 * Hands each received broadcast to a newly created Tracker, passing the same context and intent.
 */
package com.mobileapptracker.log;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mobileapptracker.Tracker;

/**
 * Forwards install broadcasts to {@link Tracker}.
 */
public class MATInstallBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent)
    {
    	Tracker tracker = new Tracker();
    	tracker.onReceive(context, intent);
    } 
}
