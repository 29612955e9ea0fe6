/*
 * Two static helpers for the game's activity: one switches the window of the activity held by
 * Cocos2dxHelper to full-screen immersive mode, and the other passes the version lookup on to
 * GCUtils.
 */
package com.solteto.lib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.View;

import com.dorvivia.gcenter.utils.GCUtils;

import org.cocos2dx.lib.Cocos2dxHelper;

public class Utils {

	/**
	 * Hides the status and navigation bars of the game's window (immersive sticky).
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	public static void hideSystemUI() {
		// The LAYOUT_ flags lay the content out as if the bars were absent, so it does not jump
		// when they reappear. IMMERSIVE_STICKY makes bars that the user swipes in hide again on
		// their own.
		Cocos2dxHelper.getActivity().getWindow().getDecorView().setSystemUiVisibility(
				View.SYSTEM_UI_FLAG_LAYOUT_STABLE
						| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	/**
	 * The app's version code.
	 */
	public static int getVersion(Context context) {
		return GCUtils.getAppVersion(context);
	}
}
