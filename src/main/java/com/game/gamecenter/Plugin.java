package com.game.gamecenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Base of the plugins that PluginManager creates from gc_plugins2.xml. It keeps the plugin's info;
 * the lifecycle calls that GameClient2 forwards do nothing unless a plugin overrides them.
 */
public class Plugin {
	private PluginInfo info;

	public void initialize(PluginInfo info, Activity activity, Bundle savedInstanceState) {
		this.info = info;
	}

	public PluginInfo getInfo() {
		return info;
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onStart() {
	}

	public void onStop() {
	}

	public void onDestroy() {
	}

	public void onBackPressed() {
	}
}
