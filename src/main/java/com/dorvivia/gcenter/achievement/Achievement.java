package com.dorvivia.gcenter.achievement;

import com.dorvivia.gcenter.GCPlugin;

import org.json.JSONObject;

/**
 * Achievement plugins must implement this interface
 *
 */
public interface Achievement extends GCPlugin {

	/**
	 * unlock an achievement according to the json parameter
	 * @param achievement
	 * @param jsonInfo
	 */
	public void unlock(String achievement, JSONObject jsonInfo);
	
	/**
	 * increment an achievement according to the json parameter
	 * @param achievement
	 * @param jsonInfo
	 */
	public void increment(String achievement, JSONObject jsonInfo);
	
	/**
	 * show the achievement list
	 */
	public void display();
}
