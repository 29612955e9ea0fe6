/*
 * Hosts the Cocos2d-x game and fans each lifecycle event out to every plugin PluginManager holds,
 * then to GameCenter. It hides the system bars whenever the system reports them visible. A
 * visibility listener tracks this in isFullScreen, and focus, touch and resume re-check it.
 * Screen-off, and a stop that leaves the app out of the foreground, both raise
 * APP_ENTER_BACKGROUND_EVENT through the global callback. onCreate registers the receiver and
 * listener before loading config and plugins, and onDestroy unregisters the receiver.
 */
package com.game.gameclient;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

import com.dorvivia.gcenter.GameCenter;
import com.dorvivia.gcenter.utils.GCUtils;
import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.GlobalCallbackContext;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.game.gamecenter.PluginManager;
import com.game.gamecenter.PluginXmlLoader;
import com.solteto.lib.Cocos2dxEditBoxView;
import com.solteto.lib.SuperpowerHelper;
import com.solteto.lib.util.Utils;

import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.utils.PSNative;
import org.cocos2dx.utils.PSNetwork;

public class GameClient2 extends Cocos2dxActivity {

	/**
	 * Mirrors SYSTEM_UI_FLAG_FULLSCREEN from the visibility listener; false means the bars show,
	 * so each check hides them again.
	 */
	public boolean isFullScreen = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		PSNative.init(this);
		PSNetwork.init(this);
		
		//创建快捷方式
		SuperpowerHelper.createShortCut();
		
		registerScreenActionReceiver();
		registerSystemUiVisibility();
		initialize(savedInstanceState);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && !this.isFullScreen)
			Utils.hideSystemUI();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = super.onCreateView();
		glSurfaceView.setOnTouchListener(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Only the first touch of a gesture acts. It re-hides the bars and dismisses the
				// edit box when the touch falls outside its text field.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					if(!isFullScreen)
						Utils.hideSystemUI();

					View editText = Cocos2dxEditBoxView.getInstance().getEditText();
					if(editText != null && !inRangeOfView(editText, event)) {
						Cocos2dxEditBoxView.getInstance().hide();
					}
				}
				// Returning false leaves the touch for the GL view to handle.
				return false;
			}
		});
		return glSurfaceView;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Plugins see activity results before GameCenter and the base activity.
		for (Plugin plugin : PluginManager.getInstance().getAll()) {
			plugin.onActivityResult(requestCode, resultCode, data);
		}
		GameCenter.getInstance().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();

		Cocos2dxEditBoxView.getInstance().hide();

		for (Plugin plugin : PluginManager.getInstance().getAll()) {
			plugin.onPause();
		}		
		GameCenter.getInstance().pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerReceiver in onCreate; the receiver would otherwise stay registered
		// after the activity is gone.
		unregisterReceiver(screenReceiver);
		for (Plugin plugin : PluginManager.getInstance().getAll()) {
			plugin.onDestroy();
		}
		GameCenter.getInstance().release();
	}

	@Override
	protected void onResume() {
		super.onResume();

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE); 
		// Clears every notification this app has posted whenever the game comes back.
		nm.cancelAll();

		if (!isFullScreen)
			Utils.hideSystemUI();

		for (Plugin plugin : PluginManager.getInstance().getAll()) {
			plugin.onResume();
		}
		GameCenter.getInstance().resume();
	}

	@Override
	protected void onStart() {
		super.onStart();
		for (Plugin plugin : PluginManager.getInstance().getAll()) {
			plugin.onStart();
		}
		GameCenter.getInstance().onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// The 1 ms post runs after this stop handling returns. The background event is sent only
		// if the app is then out of the foreground, so stopping behind another screen of this app
		// sends nothing.
		Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                boolean foreground = GCUtils.isAppOnForeground(Cocos2dxActivity.getContext());
                if(!foreground) {
                	onAppEnterBackground();
                }                
            }            
        }, 1);
		for (Plugin plugin : PluginManager.getInstance().getAll()) {
			plugin.onStop();
		}
		GameCenter.getInstance().onStop();

	}

	@Override
	public void onBackPressed() {
		for (Plugin plugin : PluginManager.getInstance().getAll()) {
			plugin.onBackPressed();
		}
		GameCenter.getInstance().onBackPressed();
	}

	/**
	 * GameInfo fills GameConfig from config.xml before PluginManager initializes the plugins
	 * listed in gc_plugins2.xml.
	 */
	private void initialize(Bundle savedInstanceState) {
		GameInfo.getInstance().initialize(this);
		PluginManager.getInstance().initialize(loadPlugin(), this, savedInstanceState);
		GameConfig.loadPlugins(this, savedInstanceState, getRequestedOrientation());
		GameCenter.getInstance().isExistingUser(this);
	}

	private List<PluginInfo> loadPlugin() {
		// getIdentifier returns 0 when res/xml/gc_plugins2 does not exist, and getXml then throws.
		int resId = getResources().getIdentifier("gc_plugins2", "xml", getPackageName());
		PluginXmlLoader pxl = new PluginXmlLoader();
		return pxl.loadPluginXml(getResources().getXml(resId));
	}

	/**
	 * True when the touch point lies inside the view's visible rectangle; a null view counts as
	 * outside.
	 */
	private boolean inRangeOfView(View view, MotionEvent ev){
    	if (view == null) {
    		return false;
    	}

        Rect rect = new Rect();
    	view.getGlobalVisibleRect(rect);
        if(rect.contains((int)ev.getX(), (int)ev.getY())) {
            return true;
        } else {
            return false;
        }
    }

	//锁屏状态监听器
	BroadcastReceiver screenReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Screen-on is also registered, but only screen-off sends the background event.
			if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) onAppEnterBackground();
		}
	};

	private void registerScreenActionReceiver() {
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		filter.addAction(Intent.ACTION_SCREEN_ON);
		registerReceiver(screenReceiver, filter);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void registerSystemUiVisibility() {
		// The listener needs Honeycomb; on older devices isFullScreen is never updated and stays
		// false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			View decorView = getWindow().getDecorView();
			decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
				@Override
				public void onSystemUiVisibilityChange(int visibility) {
					// Example: a visibility value with the fullscreen bit set, meaning the bars
					// are hidden, stores true; any value without it stores false.
					if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
						isFullScreen = false;
					}
					else {
						isFullScreen = true;
					}
				}
			});
		}
	}

	/**
	 * The shared global callback is renamed before firing, so the script receives this event under
	 * that action name with no result.
	 */
	private void onAppEnterBackground() {
		((GlobalCallbackContext)CallbackContext2.getGlobalCallbackContext()).setCallbackName("APP_ENTER_BACKGROUND_EVENT");
		CallbackContext2.getGlobalCallbackContext().success();
	}

}
