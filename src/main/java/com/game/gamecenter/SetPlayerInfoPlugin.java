/*
 * Contract for plugins that accept player details as a JSON object.
 */
package com.game.gamecenter;

import org.json.JSONObject;

public interface SetPlayerInfoPlugin {
	void setPlayerInfo(JSONObject json);
}
