/*
 * Reads build settings from the app's config XML resource into the public static fields below,
 * then builds the plugin list for the game center SDK. loadConfig walks each string, boolean, int
 * and long element and assigns its value by reflection to the field of this class named by its
 * name attribute. loadPlugins then copies PRODUCT, LANGUAGE and DEBUG into a GCAppInfo, so it must
 * run after loadConfig. It loads each class listed in the gc_plugins resource, configures it from
 * JSON params and hands app info and plugins to GameCenter.getInstance().init.
 */
package com.solteto.lib;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.util.Log;

import com.dorvivia.gcenter.GCAppInfo;
import com.dorvivia.gcenter.GCPlugin;
import com.dorvivia.gcenter.GameCenter;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONObject;

public class GameConfig {

	/**
	 * Defaults hold until loadConfig overwrites them; only public fields can be set from the XML,
	 * because getField finds public members only.
	 */
	public static boolean DEBUG = false;
	public static String UPDATE_URL = "";
	public static String UPDATE_DEBUG_URL = "";
	public static String PRODUCT = "PRODUCT_ID";
	public static String LANGUAGE = "en";
	
	/**
	 * Returns true only when the whole document parses; any exception ends the loop and returns
	 * false, and fields already assigned keep their new values.
	 */
	public static boolean loadConfig(Context context) {
		int id = context.getResources().getIdentifier("config", "xml",
				context.getPackageName());
		if (id == 0) {
			Log.e("init ERROR", "config.xml missing. Ignoring...");
			return false;
		}

		XmlResourceParser xrp = context.getResources().getXml(id);
		int next = -1;

		try {
			// next starts at -1, which is neither START_TAG nor END_DOCUMENT, so the first pass
			// only advances the parser.
			while (next != XmlResourceParser.END_DOCUMENT) {
				if (next == XmlResourceParser.START_TAG) {
					String node = xrp.getName();
					if (node.equals("string")) {
						String name = xrp.getAttributeValue(null, "name");
						String value = xrp.getAttributeValue(null, "value");
						// The name attribute must match a public static field whose type accepts
						// the value; a string element naming DEBUG fails because a String cannot
						// be set on a boolean field.
						Field f = GameConfig.class.getField(name);
						f.setAccessible(true);
						f.set(null, value);
					} else if (node.equals("boolean")) {
						String name = xrp.getAttributeValue(null, "name");
						String value_str = xrp.getAttributeValue(null, "value");
						// Only the exact text true gives true; TRUE, 1 or a missing value all give
						// false.
						boolean value = value_str != null
								&& value_str.equals("true");
						Field f = GameConfig.class.getField(name);
						f.setAccessible(true);
						f.set(null, value);
					} else if (node.equals("int")) {
						String name = xrp.getAttributeValue(null, "name");
						String value_str = xrp.getAttributeValue(null, "value");
						// parseInt throws on a missing or non-numeric value, which ends loadConfig
						// with false.
						int value = Integer.parseInt(value_str);
						Field f = GameConfig.class.getField(name);
						f.setAccessible(true);
						f.set(null, value);
					} else if (node.equals("long")) {
						String name = xrp.getAttributeValue(null, "name");
						String value_str = xrp.getAttributeValue(null, "value");
						long value = Long.parseLong(value_str);
						Field f = GameConfig.class.getField(name);
						f.setAccessible(true);
						f.set(null, value);
					}
				}
				next = xrp.next();
			}
			// A language of multi is replaced by the device locale's language code, e.g. de on a
			// German-language device.
			if ("multi".equals(LANGUAGE)) {
				LANGUAGE = Locale.getDefault().getLanguage();
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * GameCenter init runs on every path, with an empty plugin list when the gc_plugins resource
	 * does not exist.
	 */
	public static void loadPlugins(Context mContext, Bundle savedInstanceState, int Orientation) {
		GCAppInfo mAppInfo = new GCAppInfo(mContext);
		mAppInfo.setProductID(PRODUCT);
		mAppInfo.setLanguage(LANGUAGE);
		mAppInfo.setDebugEnable(DEBUG);
		mAppInfo.setScreenOrientation(Orientation);
		mAppInfo.setSavedInstanceState(savedInstanceState);
		
		ArrayList<GCPlugin> mPlugins = new ArrayList<GCPlugin>();
		int id = mContext.getResources().getIdentifier("gc_plugins", "xml",
				mContext.getPackageName());
		if (id == 0) {
			Log.i("init ERROR", "gc_plugins.xml missing. Ignoring...");
			GameCenter.getInstance().init(mAppInfo, mPlugins);
			return;
		}
		XmlResourceParser xrp = mContext.getResources().getXml(id);
		int next = -1;
		while (next != XmlResourceParser.END_DOCUMENT) {
			// Errors are caught per element, so a bad plugin entry drops only that plugin and
			// parsing continues.
			try {
				if (next == XmlResourceParser.START_TAG) {
					String node = xrp.getName();
					if (node.equals("plugin")) {
						String value = xrp.getAttributeValue(null, "value");
						String params = xrp.getAttributeValue(null, "params");
						Class<GCPlugin> dynClass = (Class<GCPlugin>) Class
								.forName(value);
						GCPlugin mPlugin = dynClass.newInstance();
						
						// params must be JSON holding app_id, app_key and extra_params; getString
						// throws on a missing key, so such a plugin is skipped.
						JSONObject mParams = new JSONObject(params);
						String app_id = mParams.getString("app_id");
						String app_key = mParams.getString("app_key");
						String extra_params = mParams.getString("extra_params");
						mPlugin.setAppID(app_id);
						mPlugin.setAppKey(app_key);
						mPlugin.setExtraParams(extra_params);
						mPlugins.add(mPlugin);
					}
				}
				next = xrp.next();
			} catch (Exception e) {
				e.printStackTrace();
				// The entry is skipped and the parser moves past it.
				try {
					// If advancing also fails, the loop stops and the plugins gathered so far are
					// still passed to init.
					next = xrp.next();
				} catch (Exception e1) {
					break;
				}
			}
		}
		xrp.close();
		GameCenter.getInstance().init(mAppInfo, mPlugins);
	}	
}
