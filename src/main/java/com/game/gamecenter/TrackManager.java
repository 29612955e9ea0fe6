/*
 * Passes a trackAction call to every tracker-tagged TrackPlugin, logs and skips any that throw,
 * and then succeeds the callback.
 */
package com.game.gamecenter;

import java.util.List;

import org.json.JSONObject;

public class TrackManager extends Plugin {	
	public void trackAction(JSONObject params , CallbackContext2 callback){
		List<Plugin> list = PluginManager.getInstance().findByTag("tracker");
		for (Plugin plugin : list) {
			if (plugin instanceof TrackPlugin) {
				try {
					((TrackPlugin)plugin).trackAction(params, callback);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		// Every tracker gets the same callback and only its first result is delivered, so this
		// success is dropped if a tracker has already answered.
		callback.success();
	}
}
