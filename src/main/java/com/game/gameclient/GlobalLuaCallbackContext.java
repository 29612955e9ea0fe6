/*
 * Long-lived Lua callback used as the global event channel: it is retained so it can answer many
 * times, and each answer is tagged with the name last set.
 */
package com.game.gameclient;

import com.game.gamecenter.GlobalCallbackContext;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalLuaCallbackContext extends LuaCallbackContext implements GlobalCallbackContext {
	private String callbackName = "";
	
	public GlobalLuaCallbackContext(int luaCallbackId) {
		super(luaCallbackId);
		this.retain = true;
	}
	
	@Override
	protected void asyncCall(int code, Object object) {
		super.asyncCall(code, object);
		// Cleared after each delivery so this one context can answer again for the next event.
		isCalled = false;
	}
	
	@Override
	protected String makeResponseString(int code, Object object) {
		// Example: after setCallbackName("paystart"), success(x) sends
		// {"code":…,"action":"paystart","result":x}; before any name is set, the action is an
		// empty string.
		JSONObject json = new JSONObject();
		try {
			json.put("code", code);
			json.put("action", callbackName);
			json.put("result", object);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	    return json.toString();
	}

	@Override
	public void setCallbackName(String name) {
		callbackName = name;
	}
	
	@Override
	public void cancel() {
		// Released on the GL thread after the messages already queued there.
		super.cancel();
	}
}
