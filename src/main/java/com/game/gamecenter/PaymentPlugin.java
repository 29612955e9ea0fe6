/*
 * Contract for plugins that PaymentManager can pass a pay request to.
 */
package com.game.gamecenter;

import org.json.JSONObject;

public interface PaymentPlugin {
	void pay(JSONObject params,CallbackContext2 callback);
}
