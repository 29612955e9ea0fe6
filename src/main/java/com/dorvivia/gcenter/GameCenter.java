/*
 * Acts as a process-wide hub that starts the host's plugins and sorts each one into the static
 * service registries by the interfaces it implements. After that, it fans lifecycle, back-press,
 * activity-result, login and device-token events out to every plugin in list order. init must run
 * first; before it the list is empty, so every broadcast does nothing.
 */
package com.dorvivia.gcenter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.dorvivia.gcenter.achievement.Achievement;
import com.dorvivia.gcenter.achievement.AchievementManager;
import com.dorvivia.gcenter.customerservice.CustomerPlugin;
import com.dorvivia.gcenter.customerservice.GCCustomer;
import com.dorvivia.gcenter.log.GCAppTrack;
import com.dorvivia.gcenter.log.ITrackPlugin;
import com.dorvivia.gcenter.pay.GCPayment;
import com.dorvivia.gcenter.pay.IPayPlugin;
import com.dorvivia.gcenter.platform.GCExtraPlatform;
import com.dorvivia.gcenter.platform.IPlatformPlugin;

import java.util.ArrayList;

public class GameCenter {

	public final static String LOG_TAG = "GameCenter";
	
	/**
	 * 已初始化的所有游戏业务模块
	 */
	private ArrayList<GCPlugin> mPlugins = new ArrayList<GCPlugin>();

	private static GameCenter mGameCenter = null;

	GCAppInfo mAppInfo;
	
	GameCenter(){
		
	}

	/**
	 * Init Function.<br>
	 * <br>
	 * @param mAppInfo
	 * @param plugins
	 */
	public void init(GCAppInfo mAppInfo, ArrayList<GCPlugin> plugins) {
		this.mAppInfo = mAppInfo;
		// Sets the flag before any plugin starts, so every startPlugin already sees it.
		mAppInfo.setExistingUser(isExistingUser(mAppInfo.mContext));
		// A null argument keeps whatever list is already held, which is empty on first use.
		if (plugins != null) {
			mPlugins = plugins;
		}
		for (GCPlugin plugin : mPlugins) {
			// Each plugin starts before it is registered, and a plugin that implements several
			// service interfaces joins every matching registry. GCCustomer and AchievementManager
			// keep only one plugin, so the last match wins. GCAppTrack appends, so calling init
			// twice registers track plugins twice.
			plugin.startPlugin(mAppInfo);
			// CustomerService
			if(GCCustomer.compare(plugin)){
				GCCustomer.setPlugin((CustomerPlugin) plugin);
			}
			// TrackService
			if(GCAppTrack.compare(plugin)){
				GCAppTrack.addPlugin((ITrackPlugin)plugin);
			}
			// PayService
			if(GCPayment.compare(plugin)){
				GCPayment.addPlugin((IPayPlugin)plugin);
			}
			// PlatformService
			if (GCExtraPlatform.compare(plugin)) {
				GCExtraPlatform.addPlugin((IPlatformPlugin)plugin);
			}
			// Achievement
			if(AchievementManager.compare(plugin)){
				AchievementManager.setPlugin((Achievement)plugin);
			}
		}
	}

	/**
	 * 访问GameCenter
	 * 
	 * @return
	 */
	public static GameCenter getInstance() {
		if (mGameCenter == null) {
			mGameCenter = new GameCenter();
		}
		return mGameCenter;
	}

	/**
	 * get the list of enabled plugins
	 * @return
	 */
	public ArrayList<GCPlugin> getPlugins(){
		return mPlugins;
	}
	
	public GCAppInfo getAppInfo() {
		return mAppInfo;
	}

	/**
	 * 根据sp判断是否是老用户
	 * @param mContext
	 * @return
	 */
	public boolean isExistingUser(Context mContext) {
		// On a fresh install, the first call finds no "isExit" flag, commits true synchronously
		// and returns false; every later call returns true. A second call in the same launch
		// therefore already reports an existing user.
		SharedPreferences sp = mContext.getSharedPreferences("SP",Context.MODE_PRIVATE);
		boolean isExist = sp.getBoolean("isExit", false);
		if (!isExist) {
			Editor edit = sp.edit();
			edit.putBoolean("isExit", true);
			edit.commit();
		}
		return isExist;
	}
	
	/**
	 * 停止并移除所有插件
	 */
	public void release() {
		// Stops each plugin and then empties the list; the static service registries still keep
		// their references.
		for (GCPlugin plugin : mPlugins) {
			plugin.stopPlugin();
		}
		mPlugins.clear();
	}

	/**
	 * 游戏可见时通知所有插件
	 */
	public void resume() {
		for (GCPlugin plugin : mPlugins) {
			plugin.onResume();
		}
	}

	/**
	 * 游戏暂停时通知所有插件
	 */
	public void pause() {
		for (GCPlugin plugin : mPlugins) {
			plugin.onPause();
		}
	}

	/**
	 * 游戏开始<br>
	 */
	public void onStart() {
		for (GCPlugin plugin : mPlugins) {
			plugin.onStart();
		}
	}

	/**
	 * 游戏结束<br>
	 */
	public void onStop() {
		for (GCPlugin plugin : mPlugins) {
			plugin.onStop();
		}
	}

	/**
	 * 返回事件响应
	 */
	public void onBackPressed() {
		for (GCPlugin plugin : mPlugins) {
			plugin.onBackPressed();
		}
	}
	
	/**
	 * Activity返回事件的响应<br>
	 * @param requestCode
	 * @param resultCode
	 * @param data
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		for (GCPlugin plugin : mPlugins) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * 通知所有插件用户已登录
	 * @param mUserInfo
	 */
	public void userHasLogin(GCUserInfo mUserInfo){
		for (GCPlugin plugin : mPlugins) {
			plugin.userHasLogin(mUserInfo);
		}
	}
	
	/**
	 * 注册设备Id
	 *
	 */
	public void registerDeviceToken(Context context, Intent mGoogleCloudMessage){
		if (mPlugins != null) {
			for (GCPlugin plugin : mPlugins) {
				plugin.registerDeviceToken(context, mGoogleCloudMessage);
			}
		}
	}
}
