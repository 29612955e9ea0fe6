/*
 * Reads app settings from res/xml/config.xml into public static fields by reflection. It then
 * builds a GCAppInfo from those fields and creates the plugins listed in res/xml/gc_plugins.xml
 * before handing both to GameCenter. loadConfig must run before loadPlugins, because loadPlugins
 * reads PRODUCT, LANGUAGE and DEBUG. The static fields keep their defaults when no entry names
 * them.
 */
package com.game.gamecenter;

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
	public static boolean DEBUG = false;
	public static String UPDATE_URL = "";
	public static String UPDATE_DEBUG_URL = "";
	public static String PRODUCT = "PRODUCT_ID";
	public static String LANGUAGE = "en";
	// Each entry of res/xml/config.xml sets the public static field of the same name.
	public static boolean loadConfig(Context c) {
		// getIdentifier returns 0 when the resource does not exist.
		int id = c.getResources().getIdentifier("config", "xml",c.getPackageName());
		if (id == 0) {
			Log.e("init ERROR", "config.xml missing. Ignoring...");
			return false;
		}else{
		XmlResourceParser xml = c.getResources().getXml(id);
		// Starting at -1, which matches neither START_TAG nor END_DOCUMENT, lets the loop run once
		// before the first next().
		int eventType = -1;
		while (eventType != XmlResourceParser.END_DOCUMENT) {
			if (eventType == XmlResourceParser.START_TAG) {
				String strNode = xml.getName();
				String name = "";
				String value_str ="";
				Field sfield = null;
				try {
					if (strNode.equals("string")) {
						name = xml.getAttributeValue(null, "name");
						String value = xml.getAttributeValue(null, "value");
						// getField finds only public fields, so an unknown name throws, and the
						// whole load returns false; fields set before that point keep their new
						// values.
						sfield = GameConfig.class.getField(name);
						sfield.setAccessible(true); 
						sfield.set(null, value);
					}else if(strNode.equals("boolean")){
						name = xml.getAttributeValue(null, "name");
						value_str = xml.getAttributeValue(null, "value");
						// Only the exact text "true" gives true, so "TRUE" or a missing value
						// gives false.
						boolean b = value_str!=null && value_str.equals("true");
						sfield = GameConfig.class.getField(name);
						sfield.setAccessible(true); 				
						sfield.set(null, b);
					}else if(strNode.equals("int")){
						name = xml.getAttributeValue(null, "name");
						value_str = xml.getAttributeValue(null, "value");
						// A missing or non-numeric value throws and fails the load, and so does a
						// type mismatch such as int name="LANGUAGE", which sets an Integer into a
						// String field.
						int i = Integer.parseInt(value_str);
						sfield = GameConfig.class.getField(name);
						sfield.setAccessible(true); 				
						sfield.set(null, i);
					}else if(strNode.equals("long")){
						name = xml.getAttributeValue(null, "name");
						value_str = xml.getAttributeValue(null, "value");
						long l = Long.parseLong(value_str);
						sfield = GameConfig.class.getField(name);
						sfield.setAccessible(true); 				
						sfield.set(null, l);						
					}
				} catch (Exception e) {
					e.printStackTrace();
					xml.close();
					return false;
				}
			}
			try {
				eventType = xml.next();
			} catch (Exception e) {
				e.printStackTrace();
				xml.close();
				return false;
			}
		}
		xml.close();
		
		// "multi" is replaced by the device language, e.g. "fr" on a French device.
		if ("multi".equals(LANGUAGE)) {
			LANGUAGE = Locale.getDefault().getLanguage();
		}
		return true;
		}
	}
	public static void loadPlugins(Context context,Bundle savedInstanceState,int orientation){
		GCAppInfo info = new GCAppInfo(context);
		info.setProductID(PRODUCT);
		info.setLanguage(LANGUAGE);
		info.setDebugEnable(GameConfig.DEBUG);
		info.setScreenOrientation(orientation);
		info.setSavedInstanceState(savedInstanceState);
		ArrayList<GCPlugin> plugins = new ArrayList<GCPlugin>();
		int id = context.getResources().getIdentifier("gc_plugins", "xml",context.getPackageName());
		if (id == 0) {
			Log.i("init ERROR", "gc_plugins.xml missing. Ignoring...");
		} else {
			XmlResourceParser xml = context.getResources().getXml(id);
			int eventType = -1;
			while (eventType != XmlResourceParser.END_DOCUMENT) {
				if (eventType == XmlResourceParser.START_TAG) {
					String strNode = xml.getName();
					if (strNode.equals("plugin")) {
						String value = xml.getAttributeValue(null, "value");
						String params = xml.getAttributeValue(null, "params");
						try {
							// The named class needs a no-argument constructor and must be a
							// GCPlugin; otherwise instantiation or the assignment throws, and only
							// this plugin is skipped.
							Class<GCPlugin> pluginClass = (Class<GCPlugin>)Class.forName(value);
							GCPlugin plugin = pluginClass.newInstance();
							// params must be JSON text holding app_id, app_key and extra_params;
							// getString throws if any is missing, and the plugin is left out.
							JSONObject jsonObject = new JSONObject(params);
							plugin.setAppID(jsonObject.getString("app_id"));
							plugin.setAppKey(jsonObject.getString("app_key"));
							plugin.setExtraParams(jsonObject.getString("extra_params"));
							plugins.add(plugin);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
				try {
					eventType = xml.next();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			xml.close();
		}
		// Runs even when gc_plugins.xml is absent, and then passes an empty plugin list.
		GameCenter.getInstance().init(info, plugins);
	}	
}
