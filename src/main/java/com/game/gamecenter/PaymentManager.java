/*
 * Hands a pay request to the payment-tagged plugin whose "channel" info equals the request's
 * channel_id, and fails the callback when no match exists or the match is not a PaymentPlugin.
 */
package com.game.gamecenter;

import org.json.JSONObject;

public class PaymentManager extends Plugin {	
	public void pay(JSONObject params , CallbackContext2 callback){
		String channel = params.optString("channel_id");
		Plugin plugin = loadByChannel(channel);
		if (plugin != null && plugin instanceof PaymentPlugin) {
			((PaymentPlugin)plugin).pay(params, callback);
		}else{
			callback.fail("not a valid payment plugin");
		}
	}
	private Plugin loadByChannel(String channel) {
		for (Plugin plugin : PluginManager.getInstance().findByTag("payment")) {
			if (plugin.getInfo().get("channel").equals(channel)) {
				return plugin;
			}
		}
		return null;
    }	
}
