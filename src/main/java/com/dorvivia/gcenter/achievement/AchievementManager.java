package com.dorvivia.gcenter.achievement;

import com.dorvivia.gcenter.GCPlugin;

import org.json.JSONObject;

public class AchievementManager {

	/**
	 * At most one achievement plugin; setPlugin replaces any earlier one.
	 */
	protected static Achievement mPlugins;

	public static void setPlugin(Achievement gcPlugin) {
		mPlugins = gcPlugin;
	}

	public static boolean compare(GCPlugin gcPlugin) {
		return gcPlugin instanceof Achievement;
	}
	
	/**
	 * unlock an achievement according to the json parameter
	 * @param achievement
	 * @param jsonInfo
	 */
	public static void unlock(String achievement, JSONObject jsonInfo){
		// With no plugin set, unlock and display do nothing.
		if (mPlugins != null) {
			mPlugins.unlock(achievement, jsonInfo);
		}
	}
	
	/**
	 * show the achievement list
	 */
	public static void display(){
		if (mPlugins != null) {
			mPlugins.display();
		}
	}
}
