/*
 * Lets game code schedule and configure push messages through PushManager. Each action reads its
 * arguments from a JSON object, passes them on with the activity stored by initialize, and reports
 * success through the callback. initialize must run before any action, since all of them use that
 * stored context. Every resume calls PushManager.cancelAll.
 */
package com.game.gameclient;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.dorvivia.gcenter.push.PushManager;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;

import org.json.JSONObject;

public class PushPlugin extends Plugin{
	private Context context;

	@Override
	public void initialize(PluginInfo info, Activity a, Bundle savedInstanceState) {
		super.initialize(info, a, savedInstanceState);
		this.context = a;
	}

	@Override
	public void onResume() {
		PushManager.cancelAll(context);
	}

	public void pushMessage(JSONObject jsonParameter, CallbackContext2 callback) {
		long time = jsonParameter.optLong("time");
		String type = jsonParameter.optString("type");
		String title = jsonParameter.optString("title");			
		String message = jsonParameter.optString("message");		
		String cate = jsonParameter.optString("cate");
		boolean utc = jsonParameter.optBoolean("utc",true);
		// A missing or zero time is replaced by the current epoch milliseconds when utc is true,
		// its default, or by 1 otherwise, so {"utc":false} with no time sends time 1.
		if(time==0)
		{
			if(utc)
			{
				time = System.currentTimeMillis();
			}else
				time = 1;
		}

		PushManager.pushMessage(this.context, time, title, message, utc, type, cate);
		callback.success();
	}

	public void switchPushType(JSONObject jsonParameter, CallbackContext2 callback) {
		String type = jsonParameter.optString("type");
		// A missing "value" reads as false, so the type is switched with enabled set to false.
		boolean enabled = jsonParameter.optBoolean("value");
		PushManager.switchPushType(this.context, type, enabled);
		callback.success();
	}

	public void getAllSwitchType(JSONObject jsonParameter, CallbackContext2 callback) {
		JSONObject jsonObj = PushManager.getAllSwitchType(context);
		callback.success(jsonObj);
	}

}
