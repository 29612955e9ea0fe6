/*
 * Contract for plugins that TrackManager sends tracked actions to.
 */
package com.game.gamecenter;

import org.json.JSONObject;

public interface TrackPlugin {
	void trackAction(JSONObject params,CallbackContext2 callback);
}
