package com.dorvivia.gcenter;

import android.content.Context;
import android.content.Intent;

public interface GCPlugin {

	public void setAppID(String mAppID);

	public void setAppKey(String mAppKey);

	public void setExtraParams(String pExtraParams);

	/**
	 * GameCenter.init calls this before the plugin is handed to the service managers it
	 * implements.
	 */
	public void startPlugin(GCAppInfo gcAppInfo);

	public void stopPlugin();

	/**
	 * GameCenter forwards every lifecycle and result call to each plugin in list order.
	 */
	public void onActivityResult(int requestCode,int resultCode,Intent data);
	
	public void onResume();
	
	public void onPause();
	
	public void onStart();
	
	public void onStop();
	
	public void onBackPressed();

	/**
	 * Registers the device token with this plugin
	 * @param context
	 * @param mGoogleCloudMessage
	 */
	public void registerDeviceToken(Context context, Intent mGoogleCloudMessage);

	/**
	 * Called when the user has logged in
	 */
	public void userHasLogin(GCUserInfo mUserInfo);
}
