/*
 * Reports game actions to the Adjust SDK through the GCPluginAdapter and ITrackPlugin hooks.
 * setAppKey must run before startPlugin, which passes the stored token to Adjust once.
 * setExtraParams must run before events are tracked, because each token lookup parses its text.
 * trackAction maps the action name to a GCAppTrack.EnumEvent and sends a revenue event or a plain
 * event with the token found for that action.
 */
package com.adjust.sdk.log;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.OnFinishedListener;
import com.adjust.sdk.ReferrerReceiver;
import com.adjust.sdk.ResponseData;
import com.dorvivia.gcenter.GCAppInfo;
import com.dorvivia.gcenter.GCPluginAdapter;
import com.dorvivia.gcenter.log.GCAppTrack;
import com.dorvivia.gcenter.log.ITrackPlugin;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class CaldeRia extends GCPluginAdapter implements ITrackPlugin {

	private String appToken;
	/**
	 * JSON object text that maps action names to Adjust event tokens; it is parsed anew on every
	 * lookup.
	 */
	private String extra_params;
	private Context mContext;

	@Override
	public void startPlugin(GCAppInfo app) {
		mContext = app.getContext();
		String environment = app.getDebugEnable() ? "sandbox" : "production";
		String logLevel = app.getDebugEnable() ? "DEBUG" : "ASSERT";
		Adjust.appDidLaunch(mContext, appToken, environment, logLevel, false);
	}

	@Override
	public void onResume() {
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

	@Override
	public void setAppKey(String app_key) {
		appToken = app_key;
	}

	@Override
	public void setExtraParams(String extra_params) {
		this.extra_params = extra_params;
	}

	@Override
	public void trackAction(String action, String params) {
		// A null result from getByStr means the action is not recognized, and nothing is sent.
		GCAppTrack.EnumEvent event = GCAppTrack.EnumEvent.getByStr(action);
		if (event != null)
			switch (event) {
			case purchase:
				try {
					// params is JSON text here; if it fails to parse, the exception is printed and
					// no revenue is sent. The amount is quantity times price times 100, e.g. 2 *
					// 2.5 * 100 = 500.0.
					JSONObject jsoObj = new JSONObject(params);
					int quantity = jsoObj.optInt("quantity");
					double USDNotCentPrice = jsoObj.optDouble("USDNotCentPrice");
					Adjust.trackRevenue(quantity * USDNotCentPrice * 100, getEventToken("purchase"));
				} catch (Exception e1) {
					e1.printStackTrace();
				}
				break;
			case login:
				Adjust.trackEvent(getEventToken("login"));
				break;
			case registration:
				Adjust.trackEvent(getEventToken("registration"));
				break;
			case tutorialComplete:
				Adjust.trackEvent(getEventToken("tutorialComplete"));
				break;
			default:
				break;
			}

	}

	/**
	 * Returns "" when the action has no entry or when the text throws a JSONException while
	 * parsing.
	 */
	private String getEventToken(String action) {
		JSONTokener jsonParser = new JSONTokener(extra_params);
		String eventToken = "";
		try {
			JSONObject events = (JSONObject) jsonParser.nextValue();
			eventToken = events.optString(action);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return eventToken;
	}

	@Override
	public void onGCTrackReceive(Context context, Intent intent) {
		ReferrerReceiver adjustReceiver = new ReferrerReceiver();
		adjustReceiver.onReceive(context, intent);
	}
}
