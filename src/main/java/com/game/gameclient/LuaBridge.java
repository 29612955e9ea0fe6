/*
 * Static entry points that Lua calls into. Each wraps the Lua callback id in a LuaCallbackContext
 * and hands it to PluginManager; another replaces the global callback.
 */
package com.game.gameclient;

import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GlobalCallbackContext;
import com.game.gamecenter.PluginManager;

public class LuaBridge {
	public static boolean asyncCall(String name, String paramsString, int luaCallbackId) {
		PluginManager.getInstance().asyncCall(name, paramsString, new LuaCallbackContext(luaCallbackId));
		return true;
	}

	public static boolean call(String name, String paramsString, int luaCallbackId) {
		PluginManager.getInstance().call(name, paramsString, new LuaCallbackContext(luaCallbackId));
		return true;
	}
	
	public static boolean registerGlobalCallback(int luaCallbackId) {
		// The old global callback is told unregister before it is cancelled, so its Lua side
		// learns it was replaced.
		CallbackContext2 origin = CallbackContext2.getGlobalCallbackContext();
		if (origin != null) {
			((GlobalCallbackContext)origin).setCallbackName("unregister");
			origin.success();
			origin.cancel();
		}
		
		CallbackContext2.setGlobalCallbackContext(new GlobalLuaCallbackContext(luaCallbackId));
		return true;
	}
	
	public static String getAppInfo() {
		// Stores the response instead of sending it, so getAppInfo can read it right after call
		// returns; this needs call to answer before it returns.
		CallbackContext2 callback = new CallbackContext2() {
			@Override
			protected void asyncCall(int code, Object object) {
				this.response = object;
			}
		};
		PluginManager.getInstance().call("GameInfoPlugin.info", "{}", callback);
		return callback.getResponse().toString();
	}
}
