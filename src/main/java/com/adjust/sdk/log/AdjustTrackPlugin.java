/*
 * Connects the game-center Plugin lifecycle to the Adjust SDK. initialize starts Adjust with the
 * plugin's "app_token" and fills an action-to-token map from the plugin's "events" JSON.
 * trackAction then looks up the token for each recognized action and sends either a revenue event
 * or a plain event. onResume and onPause forward to Adjust.
 */
package com.adjust.sdk.log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnFinishedListener;
import com.adjust.sdk.ResponseData;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.game.gamecenter.TrackPlugin;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AdjustTrackPlugin extends Plugin implements TrackPlugin {

	private Context mContext;
	private Map<String, String> eventMap = new HashMap<String, String>();

	@Override
	public void initialize(PluginInfo pluginInfo, Activity context, Bundle savedInstanceState) {
		super.initialize(pluginInfo, context, savedInstanceState);
		mContext = context;
		String adjustToken = pluginInfo.get("app_token");
		// Debug builds report to the sandbox with DEBUG logging; other builds go to production
		// with ASSERT-level logging.
		String environment = GameConfig.DEBUG ? "sandbox" : "production";
		String logLevel = GameConfig.DEBUG ? "DEBUG" : "ASSERT";
		Adjust.appDidLaunch(mContext, adjustToken, environment, logLevel, false);
		loadEventTokens();
	}

	/**
	 * Fills eventMap from JSON such as {"login":"tok1"}; optString turns non-string values into
	 * text. If the text fails to parse, the exception is printed and no entries are added.
	 */
	private void loadEventTokens() {
		String currentEvents = getInfo().get("events");
		try {
			JSONObject events = new JSONObject(currentEvents);
			Iterator<String> it = events.keys();
			while (it.hasNext()) {
				String key = it.next();
				eventMap.put(key, events.optString(key));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		Adjust.onResume(mContext);
		Adjust.setOnFinishedListener(new OnFinishedListener() {

			@Override
			public void onFinishedTracking(ResponseData responseData) {
				Log.v("integrate success", responseData.toString());
			}
		});
	}

	@Override
	public void onPause() {
		Adjust.onPause();
	}

	/**
	 * Unknown actions and empty mappings both yield "", since get returns null for a missing key.
	 */
	private String getEventToken(String action) {
		String token = eventMap.get(action);
		if (TextUtils.isEmpty(token)) {
			token = "";
		}
		return token;
	}

	@Override
	public void trackAction(JSONObject params, CallbackContext2 callback) {
		String action = params.optString("action");
		JSONObject objParams = params.optJSONObject("params");
		if (action.equals("purchase")) {
			// A missing quantity gives 0 and so a revenue of 0; 3 units at 1.5 give 3 * 1.5 * 100
			// = 450.0.
			int quantity = objParams.optInt("quantity");
			double USDNotCentPrice = objParams.optDouble("USDNotCentPrice");
			Adjust.trackRevenue(quantity * USDNotCentPrice * 100, getEventToken("purchase"));
		} else if (action.equals("login")) {
			Adjust.trackEvent(getEventToken("login"));
		} else if (action.equals("registration")) {
			Adjust.trackEvent(getEventToken("registration"));
		} else if (action.equals("tutorialComplete")) {
			Adjust.trackEvent(getEventToken("tutorialComplete"));
		}
	}
}
