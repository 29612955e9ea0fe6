/*
 * Forwards a callback to Lua through SuperpowerHelper as a JSON string holding "action" (the
 * stored callback name) and "param" (msg.toString()). A null, empty or literal two-quote name only
 * logs.
 */
package com.solteto.lib;

import android.util.Log;

import com.dorvivia.gcenter.GCCallbackListener;

import org.json.JSONException;
import org.json.JSONObject;

public class CallbackListener implements GCCallbackListener {

	private String callbackName = "";
	
	public CallbackListener(String callbackname)
	{
		this.callbackName = callbackname;
	}
	@Override
	public void onCallbackMessage(int code, Object msg) 
	{
		if(callbackName == null || callbackName.isEmpty() || callbackName.equals("\"\""))
		{
			Log.v("Callback", "no callbackname");
		}
		else
		{
			JSONObject ret = new JSONObject();
			try {
				ret.put("action", callbackName);	
				ret.put("param", msg.toString());	
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The code argument is not forwarded; Lua receives only the name and the message text.
			SuperpowerHelper.callLuaFunctionNotRelease(ret.toString());			
		}
	}

}
