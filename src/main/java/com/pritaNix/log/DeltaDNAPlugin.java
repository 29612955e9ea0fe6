/*
 * Reports game actions to the DeltaDNA SDK. initialize gathers configuration (collect and engage
 * hosts, the debug or release key, a tablet or mobile platform tag) and initializes the SDK. The
 * SDK is not started until a "login" or "registration" action reaches initDeltaDNA. Each
 * trackAction first merges user fields from its params into instance state, so values such as
 * level or server persist and feed later events. It then maps the action name to a DeltaDNA event,
 * records it and asks the SDK to upload. onStop stops the SDK.
 */
package com.pritaNix.log;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.deltadna.android.sdk.DDNA;
import com.deltadna.android.sdk.EventBuilder;
import com.deltadna.android.sdk.ProductBuilder;
import com.deltadna.android.sdk.helpers.NotStartedException;
import com.dorvivia.gcenter.utils.GCUtils;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.game.gamecenter.TrackPlugin;

import org.json.JSONObject;

public class DeltaDNAPlugin extends Plugin implements TrackPlugin {
	/**
	 * Static, so every instance shares the last Activity given to initialize; the start check and
	 * the GCUtils helper calls read it.
	 */
	private static Context mContext;
	private String environmentKey = "";
	private String collectHostname = "";
	private String engageHostname = "";
	/**
	 * These user fields start as "" or 0 and keep the last non-empty value that updateUserInfo
	 * received.
	 */
	private String userId = "";
	private String userName = "";
	/**
	 * Overwritten in initialize with ANDROID_TABLET or ANDROID_MOBILE, as GCUtils.isTablet
	 * decides.
	 */
	private String platform = "ANDROID";
	private int currentVersionCode = 0;
	private String currentVersionName = "";
	private int level = 0;
	private String server = "";
	private String channel = "";
	private String completeStep = "";

	@Override
	public void initialize(PluginInfo pluginInfo, Activity context, Bundle savedInstanceState) {
		super.initialize(pluginInfo, context, savedInstanceState);
		mContext = context;
		channel = GameConfig.PRODUCT;
		currentVersionName = GCUtils.getAppVersionName(mContext);
		currentVersionCode = GCUtils.getAppVersion(mContext);
		collectHostname = pluginInfo.get("collectHostname");
		engageHostname = pluginInfo.get("engageHostname");
		// The debug flag picks both the key ("debugKey" or "app_key") and the SDK's debug mode, so
		// the two always match.
		if (GameConfig.DEBUG) {
			environmentKey = pluginInfo.get("debugKey");
			DDNA.inst().settings().setDebugMode(true);
		} else {
			environmentKey = pluginInfo.get("app_key");
			DDNA.inst().settings().setDebugMode(false);
		}
		if (GCUtils.isTablet(mContext)) {
			platform = "ANDROID_TABLET";
		} else {
			platform = "ANDROID_MOBILE";
		}
		// Only init runs here; startSDK is deferred to initDeltaDNA, which can pass the userId
		// that a later login or registration supplies.
		DDNA.inst().init(context.getApplication());
		DDNA.inst().setClientVersion(currentVersionName);
	}

	/**
	 * Starts the SDK only if it is not yet started, the context is set and the key and both hosts
	 * are non-empty. An empty userId is passed as null; any other value is passed as the user ID.
	 * If a condition fails, nothing happens, and trackAction then drops the action.
	 */
	private void initDeltaDNA() {
		if (!DDNA.inst().started() && mContext != null && !TextUtils.isEmpty(environmentKey) && !TextUtils.isEmpty(collectHostname) && !TextUtils.isEmpty(engageHostname)
				&& TextUtils.isEmpty(userId)) {
			DDNA.inst().startSDK(environmentKey, collectHostname, engageHostname, null);
		} else if (!DDNA.inst().started() && mContext != null && !TextUtils.isEmpty(environmentKey) && !TextUtils.isEmpty(collectHostname) && !TextUtils.isEmpty(engageHostname)
				&& !TextUtils.isEmpty(userId)) {
			DDNA.inst().startSDK(environmentKey, collectHostname, engageHostname, userId);
		}
		if (!DDNA.inst().started()) {
		}
	}

	/**
	 * Stopping an SDK that never started throws NotStartedException, which is printed and ignored.
	 */
	@Override
	public void onStop() {
		super.onStop();
		try {
			DDNA.inst().stopSDK();
		} catch (NotStartedException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only non-empty values overwrite, so omitted keys keep earlier values: after {"level":"5"}
	 * and then {}, level is still 5. "level" must be integer text such as "5", or a number;
	 * otherwise parseInt throws NumberFormatException.
	 */
	private void updateUserInfo(JSONObject params) {
		if (!TextUtils.isEmpty(params.optString("userId"))) {
			userId = params.optString("userId");
		}
		if (!TextUtils.isEmpty(params.optString("userName"))) {
			userName = params.optString("userName");
		}
		if (!TextUtils.isEmpty(params.optString("server"))) {
			server = params.optString("server");
		}
		if (!TextUtils.isEmpty(params.optString("level"))) {
			level = Integer.parseInt(params.optString("level"));
		}
		if (!TextUtils.isEmpty(params.optString("completeStep"))) {
			completeStep = params.optString("completeStep");
		}
	}

	@Override
	public void trackAction(JSONObject params, CallbackContext2 callback) {
		Log.v("trackActionParam", params.toString());
		String action = params.optString("action");
		JSONObject objParams = params.optJSONObject("params");
		// A missing or non-object "params" becomes an empty object, so the helpers below never see
		// null.
		if (objParams == null) objParams = new JSONObject();
		updateUserInfo(objParams);
		Log.v("action", action);
		// These two actions either set the user ID on a running SDK or start the SDK via
		// initDeltaDNA, using the userId just merged from params.
		if (action.equals("login") || action.equals("registration")) {
			if (DDNA.inst().started()) {
				DDNA.inst().setUserIDForPublic(userId);
			} else {
				initDeltaDNA();
			}
		}
		// Any action, including login, is dropped while the SDK is not started, for example when
		// the key or a host is empty.
		if (!DDNA.inst().started()) {
			return;
		}
		if (action.equals("purchase")) {
			trackPurchase(objParams);
		} else if (action.equals("login")) {
			EventBuilder eventBuilder = new EventBuilder().addParam("platform", platform).addParam("userLevel", level).addParam("serverName", server).addParam("userName", userName);
			try {
				DDNA.inst().recordEvent("login", eventBuilder);
			} catch (NotStartedException e) {
				Log.v("DDNA Exception", "DDNA SDK not started.");
			}
		} else if (action.equals("registration")) {
			EventBuilder eventBuilder = new EventBuilder().addParam("platform", platform).addParam("userLevel", level).addParam("serverName", server).addParam("userName", userName);
			try {
				// "registration" is recorded as "newPlayer"; later branches rename
				// "tutorialComplete" to "tutorial_finish", "levelCompleted" to "levelUp" and
				// "tutorialStep" to "tutorial_step".
				DDNA.inst().recordEvent("newPlayer", eventBuilder);
			} catch (NotStartedException e) {
				Log.v("DDNA Exception", "DDNA SDK not started.");
			}
		} else if (action.equals("loginSucceeded")) {
			EventBuilder eventBuilder = new EventBuilder().addParam("platform", platform).addParam("userLevel", level).addParam("serverName", server).addParam("userName", userName);
			try {
				DDNA.inst().recordEvent("loginSucceeded", eventBuilder);
			} catch (NotStartedException e) {
				Log.v("DDNA Exception", "DDNA SDK not started.");
			}
		} else if (action.equals("registerSucceeded")) {
			EventBuilder eventBuilder = new EventBuilder().addParam("platform", platform).addParam("userLevel", level).addParam("serverName", server).addParam("userName", userName);
			try {
				DDNA.inst().recordEvent("registerSucceeded", eventBuilder);
			} catch (NotStartedException e) {
				Log.v("DDNA Exception", "DDNA SDK not started.");
			}
		} else if (action.equals("tutorialComplete")) {
			// This event carries device and build details instead of user fields; clientVersion is
			// the numeric version code as text.
			EventBuilder eventBuilder = new EventBuilder().addParam("clientVersion", String.valueOf(GCUtils.getAppVersion(mContext))).addParam("deviceName", GCUtils.getDeviceOSVersion())
					.addParam("hardwareVersion", GCUtils.getHardwareVersion()).addParam("deviceType", "MOBILE_PHONE").addParam("serverName", server).addParam("platform", platform)
					.addParam("ipAddress", GCUtils.getHostIpAddress(mContext)).addParam("acquisitionChannel", channel);
			try {
				DDNA.inst().recordEvent("tutorial_finish", eventBuilder);
			} catch (NotStartedException e) {
				Log.v("DDNA Exception", "DDNA SDK not started.");
			}
		} else if (action.equals("levelCompleted")) {
			// levelUpName is the stored level as text, e.g. "7" when this call's params held
			// "level":"7".
			EventBuilder levelBuilder = new EventBuilder().addParam("levelUpName", String.valueOf(level)).addParam("platform", platform).addParam("serverName", server);
			try {
				DDNA.inst().recordEvent("levelUp", levelBuilder);
			} catch (NotStartedException e) {
				Log.v("DDNA Exception", "DDNA SDK not started.");
			}
		} else if (action.equals("serverChanged")) {
			EventBuilder eventBuilder = new EventBuilder().addParam("serverName", server).addParam("platform", platform);
			try {
				DDNA.inst().recordEvent("serverChanged", eventBuilder);
			} catch (NotStartedException e) {
				Log.v("DDNA Exception", "DDNA SDK not started.");
			}
		} else if (action.equals("tutorialStep")) {
			EventBuilder eventBuilder = new EventBuilder().addParam("tutorialStep", completeStep).addParam("userName", userName).addParam("platform", platform).addParam("serverName", server);
			try {
				DDNA.inst().recordEvent("tutorial_step", eventBuilder);
			} catch (NotStartedException e) {
				Log.v("DDNA Exception", "DDNA SDK not started.");
			}
		}

		// Upload runs after every action on a started SDK, including names that match no branch
		// and record nothing.
		try {
			DDNA.inst().upload();
		} catch (NotStartedException e) {
			Log.v("DDNA Exception", "DDNA upload your events." + e);
		}
	}
	
	private void trackPurchase(JSONObject jsonObject) {
		try {
			int quantity = jsonObject.optInt("quantity");
			double USDNotCentPrice = jsonObject.optDouble("USDNotCentPrice");
			// Amount in whole cents, rounded. For example, 2 * 1.5 * 100 = 300. If
			// "USDNotCentPrice" is missing, optDouble returns NaN and the cast gives 0.
			int realCurrencyAmount = (int) Math.round(quantity * USDNotCentPrice * 100);

			// Records the purchase as quantity units of "gold_item" received for
			// realCurrencyAmount USD spent. The extra* fields copy the raw params strings, or ""
			// when absent.
			EventBuilder transactionParams = new EventBuilder()
					.addParam("transactionName", jsonObject.optString("order"))
					.addParam("transactorID", userId).addParam("productID", "item")
					.addParam("transactionServer", "GOOGLE")
					.addParam("transactionType", "PURCHASE")
					.addParam("productsReceived",
							new ProductBuilder().addItem("item", "gold_item",
									quantity))
					.addParam("productsSpent",
							new ProductBuilder().addRealCurrency("USD",
									realCurrencyAmount))
					.addParam("platform", platform)
					.addParam("serverName", server)
					.addParam("extraMicrosPrice", jsonObject.optString("microsPrice"))
					.addParam("extraRealCurrencyCode", jsonObject.optString("currencyCode"))
					.addParam("extraPriceWithCurrency", jsonObject.optString("value"));
			try {
				DDNA.inst().recordEvent("transaction", transactionParams);
			} catch (NotStartedException e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
