/*
 * Static helpers for the game center: a reflective method call, a foreground check, parsing a
 * query string into JSON, form-encoded HTTP, reading a price from a SKU, and app and device facts.
 * The HTTP helpers block the calling thread until the answer or a timeout, and they return null on
 * failure instead of throwing, so callers must test for null.
 */
package com.dorvivia.gcenter.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class GCUtils {
	/**
	 * Used for both the connect and the read timeout, so one request can last about 30 seconds
	 * before it gives up.
	 */
	private static final int TIMEOUT_MS = 15000;

	/**
	 * Invokes the method of that name and parameter types, declared by the object's class or by
	 * one of its superclasses. A null or unknown name throws NoSuchMethodException.
	 */
	public static Object invokeParentOrSubclassMethod(Object owner, String methodName, Class<?>[] parameterTypes, Object[] args)
			throws NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// Walks from the runtime class up to Object. The first class that declares the signature
		// wins, so a subclass override is found before the parent's version.
		for (Class<?> c = owner.getClass(); c != null && methodName != null; c = c.getSuperclass()) {
			Method method;
			try {
				// getDeclaredMethod needs an exact parameter-type match; a method that would
				// accept a supertype of an argument is not found.
				method = c.getDeclaredMethod(methodName, parameterTypes);
			} catch (NoSuchMethodException e) {
				continue;
			}
			return method.invoke(owner, args);
		}
		throw new NoSuchMethodException("no method " + methodName);
	}

	/**
	 * True when this app's process is the one the user sees.
	 */
	public static boolean isAppOnForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		// This list can be null, and a null list is read as not in the foreground.
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			// Only the process whose name equals the package name counts, and the first match
			// decides the result.
			if (context.getPackageName().equals(process.processName)) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * "a=1&b=x%20y" -> {"a":"1","b":"x y"}. A pair without "=" gets an empty value.
	 */
	public static JSONObject getUrlParametersJson(String query) {
		JSONObject json = new JSONObject();
		// Empty pieces, such as those from "a=1&&b=2" or a trailing "&", are skipped. A null query
		// throws NullPointerException here.
		for (String pair : query.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			try {
				// URLDecoder also turns "+" into a space, so "q=a+b" gives "a b".
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				// A repeated key overwrites the earlier value, so for "a=1&a=2" the value is "2".
				json.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	public static String httpGet(String url) {
		return request(url, null);
	}

	/**
	 * Posts the pairs form-encoded. Returns the body of a 2xx answer, else null.
	 */
	public static String httpPost(String url, ArrayList<NameValuePair> pairs) {
		StringBuilder body = new StringBuilder();
		try {
			// A null list, or a pair with a null name, throws inside the try and makes the method
			// return null.
			for (NameValuePair pair : pairs) {
				if (body.length() > 0) {
					body.append('&');
				}
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (Exception e) {
			return null;
		}
		// An empty list still sends a POST, because the body is "" and not null.
		return request(url, body.toString());
	}

	private static String request(String url, String postBody) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			// A null body is how httpGet asks for a GET.
			if (postBody != null) {
				conn.setRequestMethod("POST");
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				out.write(postBody.getBytes("UTF-8"));
				out.close();
			}
			// Integer division keeps the hundreds digit: 204 gives 2 and is read, while 302 or 404
			// return null.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			return bytes.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, including the early null returns.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * The SKU ends with its US price in cents ("gold_499" costs 4.99 USD); 0 when it does not.
	 */
	public static double getUSDollarNotCent(String sku) {
		int start = sku.length();
		// For "gold_499", start moves back from 8 to 5 and stops at '_', so the substring is "499"
		// and the result is 4.99. A SKU made only of digits is parsed whole.
		while (start > 0 && Character.isDigit(sku.charAt(start - 1))) {
			start--;
		}
		// start equal to the length means no trailing digit, as in "gold", which gives 0. A digit
		// run too long for a long throws NumberFormatException.
		return start == sku.length() ? 0 : Long.parseLong(sku.substring(start)) / 100.0;
	}

	public static int getAppVersion(Context context) {
		try {
			// Returns 0 when the package lookup fails.
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getAppVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isTablet(Context context) {
		// Both large and xlarge screens count as tablets, since xlarge sorts above large.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				>= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static String getDeviceOSVersion() {
		return Build.VERSION.RELEASE;
	}

	public static String getHardwareVersion() {
		return Build.MODEL;
	}

	/**
	 * The Wi-Fi address as a.b.c.d, "0.0.0.0" when not connected.
	 */
	public static String getHostIpAddress(Context context) {
		WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		int ip = wm.getConnectionInfo().getIpAddress();
		return (ip & 0xff) + "." + (ip >> 8 & 0xff) + "." + (ip >> 16 & 0xff) + "." + (ip >> 24 & 0xff);
	}
}
