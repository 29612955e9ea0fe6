/*
 * Delivers plugin results to a Lua function registered with the Cocos2d-x Lua bridge, identified
 * by an integer handle. asyncCall wraps the code and result as JSON and schedules the Lua call on
 * the GL thread. Afterwards it releases the handle unless the inherited retain flag is set. cancel
 * only schedules the release. Both skip scheduling when no Cocos2dxActivity context is available.
 */
package com.game.gameclient;

import android.util.Log;

import com.game.gamecenter.CallbackContext2;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class LuaCallbackContext extends CallbackContext2{

	protected int luaCallbackId = 0;
	public LuaCallbackContext(int luaCallbackId)
	{
		super();
		this.luaCallbackId = luaCallbackId;
	}
	
	/**
	 * Builds {"code": code, "result": object}. A JSONException is only printed, and whatever keys
	 * were already put are still returned.
	 */
	protected String makeResponseString(int code, Object object)
	{
		JSONObject json = new JSONObject();
		try
		{
			json.put("code", code);
			json.put("result", object);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		return json.toString();
	}
	
	@Override
	public void cancel()
	{
		Cocos2dxActivity a = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		if(a != null) {
			a.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
				}
			});
		}
		return ;
	}

	@Override
	protected void asyncCall(int code, Object object) {
		// A handle of zero or below means no Lua function was registered, so nothing is built or
		// scheduled.
		if(luaCallbackId <= 0) {
			Log.v("Callback", "no callbackId");
			return;
		}
		// Built on the calling thread and held final so the anonymous Runnable can capture the
		// finished string.
		final String message = makeResponseString(code, object);	
		Cocos2dxActivity a = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		if(a != null) {
			a.runOnGLThread(new Runnable() {
				@Override
				public void run() {
					Cocos2dxLuaJavaBridge.callLuaFunctionWithString(luaCallbackId, message);
					if(!retain)
						Cocos2dxLuaJavaBridge.releaseLuaFunction(luaCallbackId);
				}
			});
		}
	}
}
