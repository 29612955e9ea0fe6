/*
 * Marks tracking plugins, which GCAppTrack detects by instanceof and to which it sends every event
 * and forwarded broadcast.
 */
package com.dorvivia.gcenter.log;

import android.content.Context;
import android.content.Intent;

import com.dorvivia.gcenter.GCPlugin;

/**
 * Track plugins must implement this Interface
 */
public interface ITrackPlugin extends GCPlugin{

	public void trackAction(String event, String jsonParam);

	public void onGCTrackReceive(Context context, Intent intent);

}
