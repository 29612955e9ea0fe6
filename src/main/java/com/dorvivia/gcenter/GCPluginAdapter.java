package com.dorvivia.gcenter;

import android.content.Context;
import android.content.Intent;

/**
 * Empty defaults for every GCPlugin call, so a plugin overrides only what it needs. The app id and
 * key from gc_plugins.xml are kept for the subclasses.
 */
public abstract class GCPluginAdapter implements GCPlugin {
	protected String mAppID;
	protected String mKey;

	@Override
	public void setAppID(String mAppID) {
		this.mAppID = mAppID;
	}

	@Override
	public void setAppKey(String mAppKey) {
		this.mKey = mAppKey;
	}

	@Override
	public void setExtraParams(String pExtraParams) {
	}

	@Override
	public void startPlugin(GCAppInfo gcAppInfo) {
	}

	@Override
	public void stopPlugin() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onStart() {
	}

	@Override
	public void onStop() {
	}

	@Override
	public void onBackPressed() {
	}

	@Override
	public void registerDeviceToken(Context context, Intent mGoogleCloudMessage) {
	}

	@Override
	public void userHasLogin(GCUserInfo mUserInfo) {
	}
}
