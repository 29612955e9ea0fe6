/*
 * Overlays a WebView on an activity's content layout, placed by a JSON rectangle, and reports to a
 * GCCallbackListener. The view, listener and current URL are shared fields of the single instance.
 * show reuses the view in the same activity and reloads only when the URL changes. Finished pages
 * send SUCCESS, load errors send FAIL, and closing via Back or Exit sends CANCEL. Links of the
 * form "js-call:command?query" close the view and run "payment" through SuperpowerHelper; other
 * links load in the same view.
 */
package com.solteto.lib;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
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

import com.dorvivia.gcenter.GCCallbackListener;
import com.dorvivia.gcenter.utils.GCUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class GCPayWebview {
	protected static final String TAG = GCPayWebview.class
			.getSimpleName();
	protected static final String KEY_URL = "url";
	protected static final String KEY_X = "x";
	protected static final String KEY_Y = "y";
	protected static final String KEY_w = "w";
	protected static final String KEY_h = "h";
	private GCCallbackListener mListener;
	private Activity mContext;
	private WebView appView;
	private String url = "";
	private String params = "";
	private int height;
	private int width;
	private int posX;
	private int posY;
	
	/**
	 * Single shared instance; its fields carry the view between show calls.
	 */
	static private GCPayWebview INSTANCE;

	public static GCPayWebview getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new GCPayWebview();
		}
		return INSTANCE;
	}
	
	public void show(Activity context,String jsonString,GCCallbackListener callback) {
		// A view left in an earlier activity's layout is closed, and a new one made for this one.
		if(appView != null && context != mContext) Exit();
		// Any listener still attached gets CANCEL with the current URL before being replaced, even
		// when the same page is shown again; after Exit it is already null, so no second CANCEL is
		// sent.
		if(mListener != null)
		{
			mListener.onCallbackMessage(GCCallbackListener.CANCEL, url);
		}
		this.mListener = callback;
		this.mContext = context;
		// Built only when missing, so repeated show calls in the same activity move and reload one
		// view.
		if(appView == null)
		{
			initLayout();
		}
		try
		{
			JSONObject jsonobj = new JSONObject(jsonString);
			String new_url = jsonobj.optString(KEY_URL);
			posX = jsonobj.optInt(KEY_X);
			posY = jsonobj.optInt(KEY_Y);
			this.width = jsonobj.optInt(KEY_w);
			// Missing w or h reads as 0, which gives a zero-size view in setWebViewRect.
			this.height = jsonobj.optInt(KEY_h);
			if(!TextUtils.isEmpty(new_url))
			{
				new_url = new_url.replaceAll("\\\\", "");
			}		

			// Reload happens only on a new URL; Exit resets url to "", so a view closed and
			// reopened on the same URL loads again.
			if(!new_url.equals(url))
			{
				url = new_url;
				appView.loadUrl(url);
			}	
			this.setWebViewRect(posX,posY, width,height);
		}catch(JSONException e)
		{
			e.printStackTrace();
		}
	}	
	
	@SuppressLint("SetJavaScriptEnabled")
	protected void initLayout() {
		final ViewGroup root = mContext
				.findViewById(android.R.id.content);
		this.appView = new WebView(this.mContext);
		this.appView.setBackgroundColor(Color.TRANSPARENT);
		
		WebSettings settings = this.appView.getSettings();
		settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		settings.setAppCacheEnabled(false);
		settings.setJavaScriptEnabled(true);
		settings.setLoadWithOverviewMode(true);
		settings.setUseWideViewPort(true);
		this.appView.setWebViewClient(new PPWebViewClient());
		this.appView.setWebChromeClient(new WebChromeClient());
		
		this.appView.setOnKeyListener(new View.OnKeyListener() {
	        @Override
	        public boolean onKey(View v, int keyCode, KeyEvent event) {
	            boolean result = false;
				// Back on key down walks the page history first and closes the view only when
				// there is nothing to go back to; the event is consumed either way.
				if (event.getAction()==KeyEvent.ACTION_DOWN 
						&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
					if(appView.canGoBack())
					{
						appView.goBack();
					}
					else
					{
						Exit();
					}
					result = true;
				}
				return result;
	        }
	    });			

		root.addView(this.appView);
	}
	
	
	public void setWebViewRect(int left, int top, int maxWidth, int maxHeight) {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(maxWidth, maxHeight);
        layoutParams.leftMargin = left;
        layoutParams.topMargin = top;
        layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
        this.appView.setLayoutParams(layoutParams);
    }
	
	/**
	 * Calling this with no view still clears url, and the CANCEL listener is notified only when a
	 * view was actually removed.
	 */
	public void Exit()
	{
		if(this.appView != null)
		{
			ViewGroup root = this.mContext.findViewById(android.R.id.content);
			root.removeView(this.appView);
			this.appView = null;
			if(this.mListener != null)
			{
				this.mListener.onCallbackMessage(GCCallbackListener.CANCEL, this.url);
			}
			this.mListener = null;
		}
		this.url = "";
	}
	
	private class PPWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// "js-call:" is 8 characters, so the command starts at index 8; e.g.
			// "js-call:payment?amount=5" gives command "payment" and params "amount=5".
			if (url.startsWith("js-call:")) {
				// js-call:<command>?<query parameters>
				int qpos = url.indexOf("?", 8);
				String command;
				if (qpos < 0) {
					command = url.substring(8);
					params = "";
				} else {
					command = url.substring(8, qpos);
					params = url.substring(qpos + 1);
				}
				// The view is closed, sending CANCEL to the listener, before the command runs.
				Exit();
				if("payment".equals(command))
				{					
					JSONObject rparams = GCUtils.getUrlParametersJson(params);
					SuperpowerHelper.payment(rparams.toString());
				}
				else
				{
					Toast.makeText(mContext,"Not Supported in Current Version",Toast.LENGTH_LONG).show();
				}
			}
			else {
				// Returning true after loading here keeps every navigation inside this view.
				view.loadUrl(url);
			}
			return true;
		}	
		
		@Override
		public void onPageFinished(WebView view, String url)
		{
			super.onPageFinished(view,url);
			// Sent once for each finished page load, with that page's URL rather than the one
			// passed to show.
			if(mListener != null)
			{
				mListener.onCallbackMessage(GCCallbackListener.SUCCESS, url);
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
		{
			super.onReceivedError(view, errorCode, description, failingUrl);
			if(mListener != null)
			{
				mListener.onCallbackMessage(GCCallbackListener.FAIL, description);
			}
		}
	}	

}
