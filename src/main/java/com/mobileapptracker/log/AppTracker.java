/*
 * Adapts the tracker SDK to the game-center track plugin interface. startPlugin initializes the
 * SDK with the inherited app ID and key and marks referral sources from the activity. It also sets
 * the debug and existing-user flags from the app info and attaches the device ID and Wi-Fi MAC
 * address. It must run before onResume or trackAction, which use the context and tracker instance
 * it stores. trackAction first merges user details from its JSON info string, then maps the event
 * name to a GCAppTrack.EnumEvent and measures the matching event.
 */
package com.mobileapptracker.log;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.dorvivia.gcenter.GCAppInfo;
import com.dorvivia.gcenter.GCPluginAdapter;
import com.dorvivia.gcenter.log.GCAppTrack;
import com.dorvivia.gcenter.log.ITrackPlugin;
import com.mobileapptracker.MATEvent;
import com.mobileapptracker.MATEventItem;
import com.mobileapptracker.MobileAppTracker;
import com.mobileapptracker.Tracker;

import java.util.ArrayList;

import org.json.JSONObject;

public class AppTracker extends GCPluginAdapter implements ITrackPlugin{
	private Context mContext;
	private MobileAppTracker appTracker;
	/**
	 * Hold the last non-empty userId and userName seen in any info string, so later events that
	 * omit them still report that user.
	 */
	String userId = "";
	String userName = "";
	
	@Override
	public void startPlugin(GCAppInfo appInfo) {
		mContext = appInfo.getContext();
		
		MobileAppTracker.init(mContext, mAppID, mKey);
		appTracker = MobileAppTracker.getInstance(); 
		// The context is cast to Activity, so startPlugin expects the app info context to be an
		// Activity.
		appTracker.setReferralSources((Activity)mContext);
		
		if(appInfo.getDebugEnable()) {
			appTracker.setDebugMode(true);	
		}
		
		if(appInfo.isExistingUser()) {
			appTracker.setExistingUser(true);
		}else {
			appTracker.setExistingUser(false);
		}
		
		TelephonyManager tManager = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tManager.getDeviceId();
		appTracker.setDeviceId(deviceId);
		
		// A null Wi-Fi service or connection info throws NullPointerException here, which only
		// skips setting the MAC address.
		try {
			WifiManager wifiMan = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
			String macAddr = wifiMan.getConnectionInfo().getMacAddress();
			appTracker.setMacAddress(macAddr);			
		}catch (NullPointerException e) {	}
	}
	
	public void onResume() {
		appTracker.setReferralSources((Activity)mContext);
		appTracker.measureSession();
	}
	
	public void trackAction(String event,String info) {
		// User info is merged before the event name is checked, so even unknown or null events
		// update userId and userName.
		updateUserInfo(info);
		GCAppTrack.EnumEvent enuEvent;
		try {
			enuEvent = GCAppTrack.EnumEvent.valueOf(event);
		} catch (IllegalArgumentException | NullPointerException e) {
			// unknown event names are ignored
			return;
		}
		if (null == enuEvent) {
			return;
		}	
		// Any enum constant without a case below measures nothing.
		switch (enuEvent) {
		case login:{								
			appTracker.setUserId(userId);
			appTracker.setUserName(userName);
			appTracker.measureEvent("login");
			break;
		}
		case registration:{
			appTracker.setUserId(userId);
			appTracker.setUserName(userName);
			appTracker.measureEvent("registration");
			break;
		}
		
		case purchase: {
			trackPurchase(info);
			break;
		}
			
		case tutorialComplete: {			
			appTracker.setUserId(userId);
			appTracker.measureEvent("tutorial_complete");
			break;
		}
		}
	}
	
	/**
	 * Revenue is the USD unit price times quantity; USDNotCentPrice 0.99 with quantity 3 gives
	 * 2.97. A missing quantity reads as 0 and a missing price as NaN, and revenue follows them.
	 * Currency is reported as USD, while the payload's currencyCode only goes into attribute 3.
	 * Malformed JSON or any other exception is printed, and the purchase is then not measured.
	 */
	private void trackPurchase(String param) {
		try {
			JSONObject json = new JSONObject(param);
			String categoryName = "google";
			String actionName = "purchase";
			appTracker.setCurrencyCode("USD");
			
			String item = json.optString("item");
			String order = json.optString("order");
			String microsPrice = json.optString("microsPrice");
			String value = json.optString("value");
			String currencyCode = json.optString("currencyCode");
			int quantity = json.optInt("quantity");
			double priceUSD = json.optDouble("USDNotCentPrice");
			double revenueFinal = priceUSD * quantity;		
			
			ArrayList<MATEventItem> items = new ArrayList<MATEventItem>();
			MATEventItem item1 = new MATEventItem(categoryName).withQuantity(quantity).withUnitPrice(priceUSD).withRevenue(revenueFinal).withAttribute1(item).withAttribute2(value).withAttribute3(currencyCode).withAttribute4(microsPrice);
			items.add(item1);
			
			appTracker.setUserId(userId);
			appTracker.measureEvent(new MATEvent(actionName).withRevenue(revenueFinal).withEventItems(items).withCurrencyCode("USD").withAdvertiserRefId(order));
		}catch (Exception e) {
			e.printStackTrace();
		}
	
	}
	
	/**
	 * Each call creates a new Tracker and hands it the context and intent.
	 */
	public void onGCTrackReceive(Context context, Intent intent) {
		Tracker tracker = new Tracker();
		tracker.onReceive(context, intent);
	}


	/**
	 * Null or empty info is ignored, and malformed JSON is printed with nothing changed. A key
	 * that is missing or empty leaves its stored value as it was.
	 */
	public void updateUserInfo(String info) {
        if (TextUtils.isEmpty(info))
        {
                return;
        }
        try {
                JSONObject json = new JSONObject(info);
                if (!TextUtils.isEmpty(json.optString("userId"))) {
                        userId = json.optString("userId");
                }
        if (!TextUtils.isEmpty(json.optString("userName"))) {
                        userName = json.optString("userName");
                }
        }
        catch (Exception e) {
                e.printStackTrace();
        }
	}
}
