/*
 * Connects the tracker SDK to the game-center Plugin framework. initialize reads app_id and
 * app_key from the plugin info and initializes the SDK with the activity. It then sets referral
 * sources, debug mode from GameConfig.DEBUG, the device ID and the Wi-Fi MAC address. onResume
 * later refreshes referral sources and measures a session. trackAction stores any non-empty userId
 * and userName from its params in fields kept across calls. It then measures a purchase, tutorial,
 * login or registration event, while other action names only update the stored user.
 */
package com.mobileapptracker.log;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.game.gamecenter.TrackPlugin;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;

import java.util.ArrayList;

import org.json.JSONObject;

public class MobileAppTrackerPlugin extends Plugin implements TrackPlugin {
	private Context mContext;
	private MobileAppTracker appTracker;
	private String id;
	private String key;
	
	private String userId = "";
	private String userName = "";

	public void initialize(PluginInfo pluginInfo, Activity a, Bundle savedInstanceState) {
		super.initialize(pluginInfo, a, savedInstanceState);

		id = pluginInfo.get("app_id");
		key = pluginInfo.get("app_key");
		this.mContext = a;
		
		MobileAppTracker.init(mContext, id, key);
		appTracker = MobileAppTracker.getInstance(); 
		appTracker.setReferralSources((Activity)this.mContext);
		
		if(GameConfig.DEBUG) {
			appTracker.setDebugMode(true);	
		}
		
		TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tManager.getDeviceId();
		appTracker.setDeviceId(deviceId);
		
		// A missing Wi-Fi service or connection info ends here as a NullPointerException, leaving
		// the MAC address unset.
		try {
			WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			String macAddr = wifiMan.getConnectionInfo().getMacAddress();
			appTracker.setMacAddress(macAddr);			
		}catch (NullPointerException e) {	}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		appTracker.setReferralSources((Activity)this.mContext);
		appTracker.measureSession();
	}

	/**
	 * Revenue is USDNotCentPrice times quantity; 4.99 with quantity 2 gives 9.98. A missing
	 * quantity reads as 0 and a missing price as NaN. Unlike login and registration, only the user
	 * ID is set, not the user name.
	 */
	private void trackPurchase(JSONObject json) {
		String categoryName = "google";
		String actionName = "purchase";
		appTracker.setCurrencyCode("USD");
		String item = json.optString("item");
		//交易ID
		String order = json.optString("order");
		//价格号码
		String microsPrice = json.optString("microsPrice");
		//价格
		String value = json.optString("value");
		//货币代码
		String currencyCode = json.optString("currencyCode");
		int quantity = json.optInt("quantity");
		double priceUSD = json.optDouble("USDNotCentPrice");
		double revenueFinal = priceUSD * quantity;		
		
		ArrayList<MATEventItem> items = new ArrayList<MATEventItem>();
		MATEventItem item1 = new MATEventItem(categoryName)
		.withQuantity(quantity)
		.withUnitPrice(priceUSD)
		.withRevenue(revenueFinal).
		withAttribute1(item)
		.withAttribute2(value)
		.withAttribute3(currencyCode)
		.withAttribute4(microsPrice);    
		items.add(item1);
		
		appTracker.setUserId(userId);
		appTracker.measureEvent(new MATEvent(actionName).withRevenue(revenueFinal).withEventItems(items).withCurrencyCode("USD").withAdvertiserRefId(order));
	}
	
	/**
	 * Track an action/event.
	 * @param jsonParameter - holds the action name (e.g. "purchase", "login", "registration") and its params
	 * @param callback - not used
	 */
	public void trackAction(JSONObject jsonParameter, CallbackContext2 callback) {
		// A missing action reads as an empty string, which matches no branch below, so nothing is
		// measured.
		String event = jsonParameter.optString("action");
		JSONObject info = jsonParameter.optJSONObject("params");
		// Without "params" the action is measured with the user seen last.
		if (info == null) info = new JSONObject();
		updateUserInfo(info);	
		
		// Comparisons are exact and case-sensitive; only these four names lead to a measured
		// event.
		if (event.equals("purchase")) {
			trackPurchase(info);
		} else if (event.equals("tutorialComplete")) {			
			appTracker.setUserId(userId);
			appTracker.measureEvent("tutorial_complete");			
		} else if (event.equals("login")) {								
			appTracker.setUserId(userId);
			appTracker.setUserName(userName);
			appTracker.measureEvent("login");
		} else if (event.equals("registration")) {
			appTracker.setUserId(userId);
			appTracker.setUserName(userName);
			appTracker.measureEvent("registration");
		}
	}
	
	private void updateUserInfo(JSONObject info) {
		if (!TextUtils.isEmpty(info.optString("userId"))) {
			userId = info.optString("userId");
		}
		if (!TextUtils.isEmpty(info.optString("userName"))) {
			userName = info.optString("userName");
		}
	}
}
