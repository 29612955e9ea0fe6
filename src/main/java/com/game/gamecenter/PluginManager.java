/*
 * Keeps one shared instance that creates plugins from PluginInfo entries once and stores them in
 * list order. It dispatches calls to them by reflection. asyncCall posts work to the activity's UI
 * thread. call splits "plugin.method", finds the plugin by its "name" info, maps the method
 * through PluginInfo and invokes it with the JSON and the callback. Failures go to callback.fail.
 * initialize must run before asyncCall, which needs the stored activity. PaymentManager and
 * TrackManager use the tag lookups to reach groups of plugins.
 */
package com.game.gamecenter;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.dorvivia.gcenter.utils.GCUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class PluginManager {
    private Activity activity;
    private static PluginManager manager;
    private List<Plugin> plugins;
    private boolean initialized = false;

    public static PluginManager getInstance() {
    	// Created on first use.
    	if(manager == null)manager = new PluginManager();
    	return manager;
    }
    
    private PluginManager() {
    	plugins = new ArrayList<Plugin>();
    }

    public void initialize(List<PluginInfo> list , Activity activity , Bundle savedInstanceState){
    	// Only the first call takes effect; later calls, with any list, are ignored.
    	if(!initialized){
        	initialized = true;
        	this.activity = activity;
        	for (PluginInfo pluginInfo : list) {
    			try {
    				String className = pluginInfo.get("class");
    				Class<?> c = Class.forName(className);
    				Object plugin = c.newInstance();
    				
    				if(plugin == null){  					
    					Log.v("plugin manager", "can not load");
    					continue;
    				}
    				if (plugin instanceof Plugin) {
						final Plugin p = (Plugin) plugin;
        				p.initialize(pluginInfo, activity,savedInstanceState);
        				plugins.add(p);
        				Log.v("plugin manager", "add " + p.getInfo().get("name"));
					}else{
						// A class that loads but is not a Plugin is logged and skipped, and
						// loading goes on with the next entry.
						throw new PluginException("not a valid plugin : " + className);
					}
    			} catch (InstantiationException e) {
    				e.printStackTrace();
    				onInitializeError(e);
    			} catch (IllegalAccessException e) {
    				e.printStackTrace();
    				onInitializeError(e);
    			} catch (ClassNotFoundException e) {
    				e.printStackTrace();
    				onInitializeError(e);
    			} catch (PluginException e) {
    				e.printStackTrace();
    				onInitializeError(e);
				}
			}    	
    	}
    }
	
    private void onInitializeError(Exception e){
    	Log.e("plugin manager", e.getMessage());
    }
    
	public void asyncCall(final String name,final  String paramsString, final CallbackContext2 callback){
		// Returns at once; the result arrives later through the callback, once the UI thread runs
		// the call.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				call(name,paramsString,callback);
			}
		});
    }
	
	public void asyncCall(final String pluginName,final String methodName,final JSONObject json, final CallbackContext2 callback){
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				call(pluginName,methodName,json,callback);
			}
		});
    }	

	public void call(String name, String paramsString , CallbackContext2 callback){
		try {
			// "GooglePlayCenter.login" splits into two parts; "login" or "a.b.c" fails with "name
			// length not fit".
			String [] nameArray = name.split("\\.");
			if (nameArray.length != 2) {
				throw new PluginException("name length not fit");
			}
			String pluginName = nameArray[0];
			String methodName = nameArray[1];
			// paramsString must be JSON object text such as "{}"; an empty string fails as a parse
			// error.
			JSONObject json = new JSONObject(paramsString);
			call(pluginName, methodName, json, callback);
		} catch (PluginException e) {
			callback.fail(e.getMessage());
		} catch (JSONException e) {
		    callback.fail("can not parse params : " + e.getMessage());
		}
	}
	
	
	public void call(String pluginName, String methodName, JSONObject json , CallbackContext2 callback){
		Plugin plugin = loadByName(pluginName);
		call(plugin, methodName, json, callback);
	}
	
	public void call(Plugin plugin, String methodName, JSONObject json ,
			CallbackContext2 callback) {
        try {
        	if( plugin == null){
				throw new PluginException("not found plugin");
			}
            // The call name is mapped through the plugin's PluginInfo, and the target method must
            // take exactly (JSONObject, CallbackContext2).
            GCUtils.invokeParentOrSubclassMethod(plugin, plugin.getInfo().getMethodName(methodName), new Class<?>[]{JSONObject.class,CallbackContext2.class} , new Object[]{json , callback});
        } catch (PluginException e) {
			callback.fail(e.getMessage());
		} catch (IllegalAccessException e) {
		    callback.fail("can not access method : " + e.getMessage());
		} catch (IllegalArgumentException e) {
		    callback.fail("internal error : " + e.getMessage());
		} catch (InvocationTargetException e) {
		    // Exceptions thrown inside the plugin method itself arrive wrapped here.
		    callback.fail("internal error : " + e.getMessage());
		} catch (Exception e) {
            callback.fail("Unknown error : "+e.getMessage());
            Log.e("Exception" , String.valueOf(e.getMessage()));
        }
	}
	public Plugin loadByName(String name) {
		for (Plugin plugin : plugins) {
			// The first plugin with a matching name wins, so a later duplicate is never reached.
			if (plugin.getInfo().get("name").equals(name)) {
				return plugin;
			}
		}
		return null;
	}
	public List<Plugin> findByTag(String tag) {
		// A new list on each call; it is empty when no plugin has the tag.
		List<Plugin> result = new ArrayList<Plugin>();
		for (Plugin plugin : plugins) {
			if (plugin.getInfo().hasTag(tag)) {
				result.add(plugin);
			}
		}
		return result;
	}
	public Plugin loadByTag(String tag){
		// Throws IndexOutOfBoundsException when no plugin has the tag.
		return findByTag(tag).get(0);
	}

	public List<Plugin> getAll() {
		// Returns the internal list itself, not a copy.
		return plugins;
	}
}
