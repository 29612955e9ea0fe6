/*
 * Bridges Cocos2d-x Lua script to Java: Lua names a method and passes one String, and CallJava or
 * CallJavaSync invokes the matching method of this class by reflection. Most targets parse that
 * String as JSON and forward the values to the game center SDK for payment, push, login, tracking,
 * customer service and achievements. Results flow back to Lua through callLuaFunction, which
 * releases the Lua handle after one call, or callLuaFunctionNotRelease, which keeps it. Both hop
 * to the GL thread. The static CallBackLua handle, set by the registerCallBackLua request, is
 * shared by every one-argument send and carries asynchronous events tagged with an action key.
 */
package com.solteto.lib;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.GCUserInfo;
import com.dorvivia.gcenter.GameCenter;
import com.dorvivia.gcenter.achievement.AchievementManager;
import com.dorvivia.gcenter.customerservice.GCCustomer;
import com.dorvivia.gcenter.log.GCAppTrack;
import com.dorvivia.gcenter.pay.GCBuyInfo;
import com.dorvivia.gcenter.pay.GCPayment;
import com.dorvivia.gcenter.platform.GCExtraPlatform;
import com.dorvivia.gcenter.push.PushManager;
import com.dorvivia.gcenter.utils.GCUtils;
import com.cyvonor.battle.R;
import com.solteto.lib.util.Utils;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class SuperpowerHelper{
	
	/*供lua调用的注册CallBack Lua*/
	public static int CallBackLua;

	/**
	 * Receiver passed to GCUtils.invokeParentOrSubclassMethod; only methods whose single parameter
	 * is a String match the lookup.
	 */
	static SuperpowerHelper helper = new SuperpowerHelper();
	
	/**
	 * registerCallBackLua is checked before the empty-name test and stores the handle only when it
	 * is positive; a zero or negative handle leaves the old one in place. For other names the
	 * callback argument is not used.
	 */
	public static void CallJava(final String methodName, String params, int callback){
		if("registerCallBackLua".equals(methodName)){
			if(callback>0){
		    	CallBackLua = callback;	 	    	
			}
			return;
		}
		if(TextUtils.isEmpty(methodName)) return;
		Log.v("java代码：", methodName);
		final Class<?>[] parameterTypes = new Class[]{String.class};
		final Object [] parameters = new Object[]{params};
		// The call runs later on the UI thread, so CallJava returns before the target method runs;
		// any failure, including an unknown name, shows a toast instead of throwing.
		Runnable runnable = new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				try{
					GCUtils.invokeParentOrSubclassMethod(helper, methodName, parameterTypes, parameters);
				} catch(Exception e){
					Toast.makeText(Cocos2dxActivity.getContext(), "Not Supported in Current Version", Toast.LENGTH_LONG).show();	
				}
			}
		};
		// Assumes the current Cocos2dx context is the activity; the cast fails otherwise.
		Cocos2dxActivity activity = (Cocos2dxActivity)Cocos2dxActivity.getContext();
		activity.runOnUiThread(runnable);
	}
	
	/**
	 * Runs on the caller's thread. Returns the result's toString, or "" for an empty name, a void
	 * method or any failure.
	 */
	public static String CallJavaSync(String methodName, String params){
		if(TextUtils.isEmpty(methodName)) return "";
		Log.v("java代码：", methodName);
		try{
			final Class<?>[] parameterTypes = new Class[]{String.class};
			final Object [] parameters = new Object[]{params};
			// A target returning boolean true yields the string true; a null result becomes "".
			Object result = GCUtils.invokeParentOrSubclassMethod(helper, methodName, parameterTypes, parameters);
			return result == null ? "" : result.toString();
		} catch(Exception e){
			// The caller may be the GL thread, so the toast is shown on the UI thread.
			Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Toast.makeText(Cocos2dxActivity.getContext(), "Not Supported in Current Version", Toast.LENGTH_LONG).show();
				}
			});
			return "";
		}
	}
	
	/**
	 * Frees a Lua handle without calling it; handles of zero or less, such as the -2 default from
	 * showWebView, are ignored, as is a missing activity.
	 */
	public static void relaeseLuaFunction(final int callback){
		if(callback>0){
	    	Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
	    	if(activity!=null) {
	    		activity.runOnGLThread(new Runnable() {
			        @Override
			        public void run() {				      
				        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
			        }
			    });
	    	}    	
		}
	}

	/**
	 * Sends to the handle stored by registerCallBackLua and releases it afterwards, unlike
	 * callLuaFunctionNotRelease.
	 */
	public static void callLuaFunction(String result){
		callLuaFunction(CallBackLua, result);
	}

	public static void callLuaFunction(final int callback, final String result) {
		if(callback>0){
	    	Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
	    	if(activity!=null) {
	    		activity.runOnGLThread(new Runnable() {
			        @Override
			        public void run() {
				        // The call and the release run in one GL runnable, so the handle is still
				        // valid when Lua is invoked.
				        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result); 
				        Cocos2dxLuaJavaBridge.releaseLuaFunction(callback);
			        }
			    });
	    	}    	
		}
	}
	
	public static void callLuaFunctionNotRelease(String result){
		callLuaFunctionNotRelease(CallBackLua, result);
	}
	
	/**
	 * Keeps the handle alive so it can receive repeated events, which is why the shared
	 * CallBackLua events use this path.
	 */
	public static void callLuaFunctionNotRelease(final int callback, final String result) {
		if(callback>0){
	    	Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
	    	if(activity!=null) {
	    		activity.runOnGLThread(new Runnable() {
			        @Override
			        public void run() {	        
				        Cocos2dxLuaJavaBridge.callLuaFunctionWithString(callback, result);	  
			        }
			    });
	    	}
		}
	}

	public static String getAppInfo(){
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		int cv = Utils.getVersion(activity);
		JSONObject json = new JSONObject();
		try {
			// Reads com.game.gamecenter.GameConfig, a class in another package. The update URL
			// follows DEBUG: true selects UPDATE_DEBUG_URL, false selects UPDATE_URL. A
			// JSONException leaves whatever keys were already added.
			json.put("debug", com.game.gamecenter.GameConfig.DEBUG);
			json.put("client_version", cv);
			json.put("product_id", com.game.gamecenter.GameConfig.PRODUCT);
			json.put("lng", com.game.gamecenter.GameConfig.LANGUAGE);
			String url = com.game.gamecenter.GameConfig.DEBUG?com.game.gamecenter.GameConfig.UPDATE_DEBUG_URL:com.game.gamecenter.GameConfig.UPDATE_URL;
			json.put("update_url", url);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return json.toString();
    }
	
    /**
     * Tries the store app's URI scheme first and falls back to the web page only when no activity
     * handles it.
     */
    public static void goToMarket() {
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();  
        Uri uri = Uri.parse("market://details?id=" + activity.getPackageName());  
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);  
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        try {  
            activity.startActivity(goToMarket);  
        } catch (ActivityNotFoundException e) {  
            goToMarket_2();         
        }
    }

    public static void goToMarket_2(){
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
        // No catch here, so ActivityNotFoundException reaches the caller if nothing can open the
        // web URL.
        Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + activity.getPackageName());  
        Intent intent = new Intent(Intent.ACTION_VIEW,uri );  
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        activity.startActivity(intent);  
    }

    public static void payment(String params) {
    	try {
    		// Missing keys become "" through optString; malformed JSON is logged and no purchase
    		// starts.
    		JSONObject json = new JSONObject(params);
    		String channelId = json.optString("channel_id");
    		String iap = json.optString("iap");
    		String payload = json.optString("payload");

    		GCBuyInfo mBuyInfo = new GCBuyInfo();
    		mBuyInfo.setChannelID(channelId);
    		mBuyInfo.setIAP(iap);
    		mBuyInfo.setPayload(payload);

    		GCPayment.launch(mBuyInfo, new GCCallbackListener() {
    			@Override
    			public void onCallbackMessage(int code, Object message) {
    				JSONObject json = new JSONObject();
    				try {
    					json.put("action", "payfinish");
    					json.put("code", code);
    					json.put("message", message.toString());
    				} catch (JSONException e) {
    					e.printStackTrace();
    				}
					// The purchase result goes to the shared handle as {action: payfinish, code,
					// message}, and the handle stays registered for later events.
					callLuaFunctionNotRelease(json.toString());
    			}
    		});
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
    }

    public static void showPayment(String params){
    	showWebView(params);
    }
	
    public static void showWebView(String params){
    	// A handle of -2 is not positive, so the web view's events never reach Lua and nothing is
    	// released.
    	showWebView(params, -2);
    }
	
    public static void showWebView(final String params, final int callback){
    	// Runs on the UI thread because the web view is shown from there.
    	Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
    		@Override
    	    public void run() {
    			Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
				GCPayWebview.getInstance().show(activity, params, new GCCallbackListener() {
					@Override
					public void onCallbackMessage(int code, Object message) {
						// CANCEL releases the handle with no Lua call; SUCCESS maps to loadEnd,
						// FAIL to loadFail, and any other code sends an empty type. Since
						// callLuaFunction releases the handle, only the first non-cancel event
						// reaches Lua through it.
						if(code==GCCallbackListener.CANCEL){
							relaeseLuaFunction(callback);
						} else {
							String status = "";
							if(code == GCCallbackListener.SUCCESS) {
								status = "loadEnd";
							} else if(code == GCCallbackListener.FAIL) {
								status = "loadFail";
							}
							JSONObject result = new JSONObject();
							try {
								result.put("type", status);
								result.put("msg", message.toString());
							} catch (JSONException e) {
								e.printStackTrace();
							} 
							callLuaFunction(callback, result.toString());
						}
					}
				});
    		}	
    	});
    }

    public static void closeWebView(String params){
    	Cocos2dxHelper.getActivity().runOnUiThread(new Runnable() {
    		@Override
    	    public void run() {
    			// Runs on the UI thread, matching where the web view is shown.
    			GCPayWebview.getInstance().Exit();
    		}	
    	});
    }

    public static void hideEditBox(String params){
		// params is ignored, and the call runs on the caller's thread.
		Cocos2dxEditBoxView.getInstance().hide();
    }

    /*-------------------- 向服务器发送数据 --------------------*/

    public static void trackAction(String params){
    	try {
    		// Missing action or params keys are passed on as "".
    		JSONObject json = new JSONObject(params);
    		String eventToken = json.optString("action");
    		String mParams = json.optString("params");    		
    		GCAppTrack.trackAction(eventToken, mParams);//gcenter
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}   
    }

    /*-------------------- 客服对接,FAQ --------------------*/

    public static void showFAQs(String params){
		// params is ignored here and in showConversation.
		GCCustomer.showFAQs();
    }

    public static void showConversation(String params){
		GCCustomer.showConversation();
    }

    /*-------------------- 本地推送 --------------------*/

    public static void pushMessage(String params){
    	try {
			JSONObject json = new JSONObject(params);
			long time = json.optLong("time");
			String type = json.optString("type");
    		String title = json.optString("title");
    		String alert = json.optString("message");
			String category = json.optString("cate");
			// utc defaults to true when absent.
			boolean isUTC = json.optBoolean("utc", true);
			// A missing or zero time becomes the current time in UTC mode, or 1 otherwise; e.g.
			// {"utc":false} schedules with time 1.
			if(time==0){
				if(isUTC) time = System.currentTimeMillis();
				else time = 1;
			}
			Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
			PushManager.pushMessage(activity, time, title, alert, isUTC, type, category);//gcenter
		} catch (JSONException e) {
			e.printStackTrace();
		}    	
    }

    public static void cancelAllPush(String params){
		Cocos2dxActivity activity = (Cocos2dxActivity) Cocos2dxActivity.getContext();
		// Cancels through the push manager for this activity; params is ignored.
		PushManager.cancelAll(activity);//gcenter
    }

	/**
	 * Never returns null: malformed or null input gives an empty object, so later optString calls
	 * yield "".
	 */
	private static  JSONObject getJSONObject(String params) {
		JSONObject json = new JSONObject();
		try {
			json = new JSONObject(params);
		}catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

    public static void getPushID(String params){
		JSONObject result = PushManager.getServerPush();//gcenter
		try {
			// Tags the push data so Lua can tell it apart on the shared handle.
			result.put("action", "setPushData");
    	} catch (final JSONException e) {
    		e.printStackTrace();
    	}
		callLuaFunctionNotRelease(result.toString());
    }

    public static void setPlayerInfo(String params){
       	GCUserInfo mUserInfo = new GCUserInfo();
    	try {
			// If parsing fails, userHasLogin below still runs with a user whose fields are empty
			// or only partly set.
			JSONObject json = new JSONObject(params);
			mUserInfo.setUserId(json.optString("userId"));
			mUserInfo.setNickName(json.optString("userName"));
			JSONObject obj = json.optJSONObject("server");
			// Without a server object the location stays empty.
			if (obj == null) obj = new JSONObject();
			mUserInfo.setLocationX(obj.optString("x"));
			mUserInfo.setLocationY(obj.optString("y"));
			mUserInfo.setLocationServer(obj.optString("k"));
    	} catch (JSONException e) {
    		e.printStackTrace();
    	}
		GameCenter.getInstance().userHasLogin(mUserInfo);//gcenter
    }

    /*-------------------- Facebook --------------------*/

    public static void login(String params){
    	// With malformed params, name and callback are both "" and login is still requested.
    	JSONObject json = getJSONObject(params);
    	String name = json.optString("name");
		String callbackName = json.optString("callback");
		GCExtraPlatform.login(name, json, new CallbackListener(callbackName));
    }
	
    public static void syncLoginData(String params){
		// params is ignored; the platform name and the Lua callback name are fixed.
		login("{\"name\":\"facebook\",\"callback\":\"setFacebookUserId\"}");
    }

    public static void getLoginInfo(String params){
		JSONObject json = getJSONObject(params);
		String name = json.optString("name");
		String callbackName = json.optString("callback");
		// The result is routed through a CallbackListener built with the Lua callback name from
		// params.
		GCExtraPlatform.getLoginInfo(name, new CallbackListener(callbackName));
    }

    public static void hasFacebook(String params){
    	// params is ignored; a fixed platform and callback name are used.
    	getLoginInfo("{\"name\":\"facebook\",\"callback\":\"hasFacebook\"}");
    }	
	
    public static void inviteFriends(String params){
    	JSONObject json = getJSONObject(params);
    	String name = json.optString("name");
		String callbackName = json.optString("callback");
		GCExtraPlatform.inviteFriends(name, new CallbackListener(callbackName));
	}
	
    public static void inviteFacebookFriends(String params){
        // No callback key is given, so the listener gets an empty callback name.
        inviteFriends("{\"name\":\"facebook\"}");
	}
 
    
    public static void putClipStr(String params){
    	try {
			JSONObject json = new JSONObject(params);
			// A missing message key copies "" to the clipboard.
			String msg = json.optString("message");
			ClipboardManager clipboard =  (ClipboardManager) Cocos2dxActivity.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(msg);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

	public static void achievementDisplay(String params) {
		// params is ignored.
		AchievementManager.display();
	}

	public static void achievement(String params) {
		JSONObject json = getJSONObject(params);
		String name = json.optString("name");
		// The achievement name comes from params; malformed JSON gives an empty name.
		AchievementManager.unlock(name, null);
	}

    /*-------------------- 推送开关消息--------------------*/
    public static void switchPushType(String params){
    	try {
			JSONObject json = new JSONObject(params);
			String type = json.optString("type");
			// A missing value key turns the push type off, since optBoolean defaults to false.
			boolean value = json.optBoolean("value");
			Context activity = Cocos2dxActivity.getContext();
			PushManager.switchPushType(activity, type, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

    public static void getAllSwitchType(String params){
		Context context = Cocos2dxActivity.getContext();
    	// The listener is called directly below rather than by the SDK, so the result reaches Lua
    	// right after this method reads the switches.
    	GCCallbackListener callback = new GCCallbackListener(){
    		@Override
    		public void onCallbackMessage(int code, Object message) {
    			JSONObject json = new JSONObject();
    			try {
    				json.put("action", "getAllSwitchType");
    				json.put("code", code);
    				json.put("message", message.toString());
    			} catch (JSONException e) {
    				e.printStackTrace();
    			}
				callLuaFunctionNotRelease(json.toString());
    		}
    	};
		JSONObject result = PushManager.getAllSwitchType(context);
    	// Always reports SUCCESS, with the switch JSON as the message, to the shared handle under
    	// action getAllSwitchType.
    	callback.onCallbackMessage(GCCallbackListener.SUCCESS, result.toString());		
    }

	/** 检查ShortCut */
	public static boolean hasShortcut(Context activity,String shortcutName){
		String url=null;
		// The launcher content provider is chosen by SDK level: below FROYO the first URI,
		// otherwise the second.
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.FROYO){
			url="content://com.android.launcher.settings/favorites?notify=true";
		}else{
			url="content://com.android.launcher2.settings/favorites?notify=true";
		}
		ContentResolver resolver=activity.getContentResolver();
		Cursor cursor=resolver.query(Uri.parse(url), null,
				"title=?", new String[]{shortcutName}, null);
		// Any row whose title equals shortcutName counts as an existing shortcut; the cursor is
		// closed on both paths.
		if(cursor!=null&&cursor.moveToFirst()){
			cursor.close();
			return true;
		}
		if(cursor!=null)cursor.close();
		return false;
	}
	public static void createShortCut() {
		Context activity = Cocos2dxActivity.getContext();
		SharedPreferences mPreferences = activity.getSharedPreferences("SP", Context.MODE_PRIVATE);
        // The isShortCut flag is stored before the existence check, so the shortcut request is
        // sent at most once per app data, even if it is skipped because the shortcut exists.
        boolean isExist = mPreferences.getBoolean("isShortCut", false);
        if (!isExist) {
        	SharedPreferences.Editor editor=mPreferences.edit();
        	editor.putBoolean("isShortCut", true);
        	editor.commit();
            if (hasShortcut(activity, activity.getString(R.string.app_name))) {
                return;
            }

    		Intent shortcutintent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
			//false, 不允许重复创建
    		shortcutintent.putExtra("duplicate", false);
    		//应该和应用程序的名字相同

    		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(R.string.app_name));
    		//快捷图标
    		Intent.ShortcutIconResource icon = Intent.ShortcutIconResource.fromContext(
    				activity.getApplicationContext(),
    				R.drawable.ic_launcher);
    		// The shortcut opens the package's launch intent, and duplicate false asks the
    		// launcher not to add a second copy.
    		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);
            Intent mIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());  
    		shortcutintent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mIntent);
    		activity.sendBroadcast(shortcutintent);
        }
	}
}
