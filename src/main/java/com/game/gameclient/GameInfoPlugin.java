/*
 * Script-callable plugin methods that report build config and device facts as JSON strings, open
 * the store page or a mail composer, and pass player info on. Each method answers through its
 * callback. The activity saved in initialize supplies the package name, system services and
 * formatting context.
 */
package com.game.gameclient;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.format.Formatter;
import android.util.Log;

import com.game.gamecenter.CallbackContext2;
import com.game.gamecenter.GameConfig;
import com.game.gamecenter.Plugin;
import com.game.gamecenter.PluginInfo;
import com.game.gamecenter.PluginManager;
import com.game.gamecenter.SetPlayerInfoPlugin;
import com.solteto.lib.util.Utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class GameInfoPlugin extends Plugin {

	public Activity activity;
	
	@Override
	public void initialize(PluginInfo info, Activity activity, Bundle savedInstanceState) {
		super.initialize(info, activity, savedInstanceState);
		this.activity = activity;
	}
	
	public void getUpdateInfo(JSONObject params, CallbackContext2 callback) {
		JSONObject json = new JSONObject();
		try {
			json.put("debug", GameConfig.DEBUG);
			json.put("client_version", Utils.getVersion(activity));
			json.put("product_id", GameConfig.PRODUCT);
			json.put("lng",   GameConfig.LANGUAGE);
			// The debug flag picks which update URL is sent.
			json.put("update_url", GameConfig.DEBUG ? GameConfig.UPDATE_DEBUG_URL : GameConfig.UPDATE_URL);
			json.put("TotalMemory", getTotalMemory());
		} catch (JSONException e) {
			// A JSON error is only logged; the callback still gets whatever keys were put before
			// it.
			e.printStackTrace();
		}
		callback.success(json.toString());
	}
	
	public void gotoMarket(JSONObject params, CallbackContext2 callback) {
		// Points the store app at this package's own listing.
		String marketString = "market://details?id=" + activity.getPackageName();
		Uri uri = Uri.parse(marketString);
		Intent intent = new Intent(Intent.ACTION_VIEW, uri);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activity.startActivity(intent);
		callback.success();
	}
	
	public void setPlayerInfo(JSONObject params, CallbackContext2 callback) {
		// The caller is told success before any listener runs; every SetPlayerInfoPlugin then gets
		// the same params.
		callback.success();
		for (Plugin plugin : PluginManager.getInstance().getAll()) {
			if (plugin instanceof SetPlayerInfoPlugin) {
				((SetPlayerInfoPlugin)plugin).setPlayerInfo(params);
			}
		}
	}

	public void goToMailApp(JSONObject params, CallbackContext2 callback) {
		String mail    = params.optString("mail");
		String title   = params.optString("title");
		String content = params.optString("content");	
		
		// A missing mail key gives a bare mailto: URI with no recipient.
		String uriStr = "mailto:" + mail;
		Uri uri = Uri.parse(uriStr);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);

		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT,    content);
		activity.startActivity(intent);
		// Told after the start, so a device without a mail app answers with the failure.
		callback.success();
	}
	
	public void getDeviceInfo(JSONObject params, CallbackContext2 callback) {
		JSONObject json = new JSONObject();
		try {
			// The memory values are human-readable strings from Formatter, not byte counts.
			json.put("name", Build.MODEL);
			json.put("cpu", Build.CPU_ABI);
			json.put("sysVersion", Build.VERSION.RELEASE);
			json.put("AvailMemory", getAvailMemory());
			json.put("TotalMemory", getTotalMemory());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		callback.success(json.toString());
	}
	
	
	private String getAvailMemory() { // 获取android当前可用内存大小      
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);      
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();      
        // availMem is the byte count the system reports at this moment.
        am.getMemoryInfo(mi);      
        return Formatter.formatFileSize(activity, mi.availMem);// 将获取的内存大小规格化      
    }
	
	 private String getTotalMemory() { // 获得系统总内存      
         
        String dir = "/proc/meminfo";      
        
        long totalMemory = 0;
        
        try { 
            FileReader fr = new FileReader(dir);      
            BufferedReader br = new BufferedReader(fr, 8192);      
            // Only the first line is read, which on Linux is the MemTotal line.
            String memoryLine = br.readLine();      
 
            String[] fields = memoryLine.split("\\s+");      
            for (String num : fields) {      
                Log.i(memoryLine, num + "\t");      
            }      
 
            // Example: MemTotal: 3882952 kB splits into fields whose second is 3882952;
            // multiplying by 1024L gives 3976142848 bytes in long arithmetic.
            totalMemory = Integer.parseInt(fields[1]) * 1024L;// 获得系统总内存，单位是KB，乘以1024转换为Byte      
            br.close(); 
            
            return Formatter.formatFileSize(activity, totalMemory);
        } catch (IOException e) {
        	// If the file cannot be read, the total stays 0 and that is what gets formatted.
        	return Formatter.formatFileSize(activity, totalMemory);
        }
    }	
	
}
