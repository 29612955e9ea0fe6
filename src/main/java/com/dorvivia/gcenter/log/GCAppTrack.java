/*
 * Acts as a static registry of tracking plugins that GameCenter.init fills, and forwards each
 * event and each received broadcast to every plugin in registration order. The key constants and
 * EnumEvent give callers names to use, but dispatch here never checks them.
 */
package com.dorvivia.gcenter.log;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.dorvivia.gcenter.GCPlugin;

import java.util.ArrayList;

public class GCAppTrack {

	protected static ArrayList<ITrackPlugin> mPlugins = new ArrayList<ITrackPlugin>();
	
	public static boolean compare(GCPlugin gcPlugin) {
		return gcPlugin instanceof ITrackPlugin;
	}

	/**
	 * Null is ignored, but the same plugin added twice is kept twice and receives every event
	 * twice.
	 */
	public static void addPlugin(ITrackPlugin gcPlugin) {
		if(gcPlugin!=null)
			mPlugins.add(gcPlugin);
	}
	
	public static final String key_order = "order";
	public static final String key_price = "value";
	public static final String key_currencyCode = "currencyCode";
	public static final String key_USDCurrencyCode = "USD";
	/**
	 * 使用美元不乘以100的double value
	 */
	public static final String key_usDollarNotCentPrice = "USDNotCentPrice";
	public static final String key_item = "item";
	public static final String key_quantity = "quantity";

	/**
	 * microsPrice = price * 1000000
	 */
	public static final String key_microsPrice = "microsPrice";
	
	//Predefined Event
	public enum EnumEvent {
		purchase,
		login,
		error,
		warn,
		location,
		
		nickname,
		haven10,
		NewChar,
		levelCompleted,
		registration,
		tutorialComplete,
		goldSpend,
		serverChanged,
		tutorialStep,
		
		loginSucceeded, registerSucceeded;
	
		/**
		 * Returns the event with the given name, or null if there is none
		 */
		public static EnumEvent getByStr(String eventName) {
			// valueOf throws for a null or unknown name, and both cases are caught, so for example
			// "login" gives login while "Login" gives null.
			EnumEvent ret = null;
			try {
				ret = EnumEvent.valueOf(eventName);
			} catch (Exception e) {
			}
			return ret;
		}
	}
	
	public static void trackAction(String event, String jsonParam){
		// A null or empty event name reaches no plugin, while the JSON string is passed on
		// unchanged.
		if (!TextUtils.isEmpty(event)) {
			for (ITrackPlugin mITrackPlugin : mPlugins) {
				mITrackPlugin.trackAction(event, jsonParam);
			}
		}
	}
	
	/**
	 * Forwards a received broadcast to all track plugins.
	 * 
	 * @param context
	 * @param intent
	 */
	public static void onReceive(Context context, Intent intent) {
		for (ITrackPlugin mITrackPlugin : mPlugins) {
			mITrackPlugin.onGCTrackReceive(context, intent);
		}
	}
}
