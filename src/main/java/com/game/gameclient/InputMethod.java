/*
 * Plugin that keeps the soft keyboard and the Cocos2d-x edit box out of the way across lifecycle
 * changes, and lets scripts hide the edit box and copy text to the clipboard. Lifecycle hooks
 * arrive from the activity through PluginManager. The activity saved in initialize supplies the
 * system services.
 */
package com.game.gameclient;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.solteto.lib.Cocos2dxEditBoxView;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONObject;

@SuppressLint("InlinedApi")
public class InputMethod extends Plugin {
	Activity activity;
	
	@Override
	public void initialize(PluginInfo info, Activity activity, Bundle savedInstanceState) {
		super.initialize(info, activity, savedInstanceState);
		this.activity = activity;
	}
	
	@Override
	public void onResume() {
		hideInputMethod();
	}
	
	@Override
	public void onPause() {
		// The edit box is hidden whenever the activity pauses.
		Cocos2dxEditBoxView.getInstance().hide();
	}
	
	public void hideEditBox(JSONObject params, CallbackContext2 callback) {
		Cocos2dxEditBoxView.getInstance().hide();
		callback.success();
	}
	
	public void putClipStr(JSONObject params, CallbackContext2 callback) {
		// A missing message copies an empty string, replacing what the clipboard held.
		String message = params.optString("message");
		ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setText(message);
		callback.success();
	}
	
	private void hideInputMethod() {
		InputMethodManager imm = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		View focus = activity.getCurrentFocus();
		// Without a focused view there is no window token to hide the keyboard from.
		if (focus == null) {
			return;
		}
        // HIDE_IMPLICIT_ONLY leaves a keyboard the user opened explicitly on screen.
        imm.hideSoftInputFromWindow(focus.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);  
	}
	
	
	@SuppressLint("InlinedApi")
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {   
            Cocos2dxHelper.getActivity().getWindow().getDecorView().setSystemUiVisibility(
            		View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }
}
