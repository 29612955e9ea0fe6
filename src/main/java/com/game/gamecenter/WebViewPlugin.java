/*
 * Overlays a transparent, JavaScript-enabled WebView on the activity's content root at a rectangle
 * given by script calls, and turns page navigations to js-call: URLs into native commands. show
 * builds the view on first use, reloads only when the URL changes, and repositions it on every
 * call. The start callback then hears each finished page. The close callback hears the URL when
 * close, the Back key or any js-call tears the view down. Exit nulls the view, so the next show
 * builds a fresh one.
 */
package com.game.gamecenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorvivia.gcenter.utils.GCUtils;

import org.json.JSONObject;

public class WebViewPlugin extends Plugin {

	private int posX, posY;
	private int width, height;

	private WebView appView;
	private Context mContext;
	/**
	 * URL now shown; it is emptied by Exit, so showing the same address again after a close
	 * reloads it.
	 */
	private String url = "";
	private String query = "";

	/**
	 * Only the latest show caller is kept; the one it replaces is cancelled first.
	 */
	private CallbackContext2 startCallback;
	private CallbackContext2 endCallback;

	@Override
	public void initialize(PluginInfo pluginInfo, Activity activity, Bundle savedInstanceState) {
		super.initialize(pluginInfo, activity, savedInstanceState);
		mContext = activity;
	}

	public void show(JSONObject params, CallbackContext2 callback) {
		if (appView == null) {
			initLayout();
		}

		if (startCallback != null) {
			startCallback.cancel();
		}
		startCallback = callback;

		String url = params.optString("url");
		// Missing keys read as 0 and a missing url as empty. The numbers go straight into
		// FrameLayout.LayoutParams, so a w of -1 means MATCH_PARENT and a missing w gives a
		// zero-width view.
		posX     = params.optInt("x");
		posY     = params.optInt("y");
		width   = params.optInt("w");
		height   = params.optInt("h");
		if (! TextUtils.isEmpty(url)) {
			// The regex strips every backslash, undoing JSON-escaped slashes: a\/b becomes a/b.
			url = url.replaceAll("\\\\", "");
		}

		// An unchanged URL is not reloaded, so repeated shows only move or resize the view.
		if (!url.equals(this.url)) {
			this.url = url;
			appView.loadUrl(url);			
		}

		setWebViewRect(posX, posY, width, height);
	}

	public void registerCloseCallback(JSONObject params, CallbackContext2 callback) {
		// Holds one close listener at a time; Exit fires it once and then drops it.
		if (endCallback != null) {
			endCallback.cancel();
		}
		endCallback = callback;
	}

	public void close(JSONObject params, CallbackContext2 callback) {
		// Exit fires the close callback with the URL before this caller is told success.
		Exit();
		callback.success();
	}

	@SuppressLint("SetJavaScriptEnabled")
	protected void initLayout() {
		Activity act = (Activity) mContext;
		// The view is attached to the content root as a child; setWebViewRect later gives it
		// FrameLayout params that place it.
		ViewGroup root = act.findViewById(android.R.id.content);
		appView = new WebView(mContext);
		appView.setBackgroundColor(Color.TRANSPARENT);
		WebSettings cfg = appView.getSettings();
		cfg.setCacheMode(WebSettings.LOAD_NO_CACHE);
		cfg.setAppCacheEnabled(false);
		cfg.setJavaScriptEnabled(true);
		cfg.setLoadWithOverviewMode(true);
		cfg.setUseWideViewPort(true);
		appView.setWebViewClient(new PPWebViewClient());
		appView.setWebChromeClient(new WebChromeClient());
		appView.setOnKeyListener(new View.OnKeyListener() {			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				boolean ret = false;
				// Back is consumed only on ACTION_DOWN. It first walks page history, and when
				// there is none it closes the overlay.
				if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if(appView.canGoBack()) {
						appView.goBack();
					}
					else {
						Exit();
					}
					ret = true;
				}
				return ret;
			}
		});
		root.addView(appView);
	}

	public void setWebViewRect(int x, int y, int width, int height) {
		// Needs appView already built by initLayout, which show does on its first call.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, height);
		layoutParams.leftMargin = x;
		layoutParams.topMargin = y;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		appView.setLayoutParams(layoutParams);
	}


	private void Exit() {
		if (appView != null) {
			Activity act = (Activity) mContext;
			ViewGroup root = act.findViewById(android.R.id.content);
			root.removeView(appView);
			// Nulling the view makes the next show build and attach a new one.
			appView = null;
			// The close listener gets the URL here, before url is cleared below.
			if (endCallback != null) {
				endCallback.success(url);
				endCallback = null;
			}
		}
		url = "";
	}

	private class PPWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(final WebView view, String url) {
			// js-call: is 8 characters long, so the command starts at index 8:
			// js-call:payment?a=1&b=2 gives command payment and query a=1&b=2.
			if (url.startsWith("js-call:")) {
				int qpos = url.indexOf("?", 8);
				// Without a query the whole rest is the command.
				String command = url.substring(8, qpos < 0 ? url.length() : qpos);
				query = qpos < 0 ? "" : url.substring(qpos+1);
				// Every js-call closes the overlay first, so the close callback fires before the
				// command runs, even for an unknown command.
				Exit();

				if ("payment".equals(command)) {
					JSONObject rparams = GCUtils.getUrlParametersJson(query);
					// The shared global callback is renamed so its answer carries the paystart
					// action; the query pairs go to paymentManager.pay as JSON.
					CallbackContext2 callback = CallbackContext2.getGlobalCallbackContext();
					((GlobalCallbackContext)callback).setCallbackName("paystart");
					PluginManager.getInstance().call("paymentManager.pay",rparams.toString(), callback);
				}

				else {
					Toast.makeText(mContext, "Not Supported in Current Version", Toast.LENGTH_LONG).show();
				}
			}
			else {
				// Ordinary links load in this same view; returning true keeps the system from
				// handling them.
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// startCallback is not cleared, so every later page finish in this view reports again.
			if (startCallback != null) {
				startCallback.success(url);
			}
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			// A load error fails both listeners but clears neither.
			if (startCallback != null) {
				startCallback.fail(description);
			}

			if (endCallback != null) {
				endCallback.fail(description);
			}
		}
	}
}
