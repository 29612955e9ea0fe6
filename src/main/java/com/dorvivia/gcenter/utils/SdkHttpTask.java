/*
 * Runs one HTTP GET or POST in the background and reports the outcome to an SdkHttpListener. doGet
 * or doPost stores the listener and mode in fields and then starts the task, and doInBackground
 * reads them to call GCUtils.httpGet or httpPost. onPostExecute or onCancelled then notifies the
 * listener once and drops it. An AsyncTask executes only once, so each request needs a new
 * instance.
 */
package com.dorvivia.gcenter.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.NameValuePair;

/**
 * Description: a simple class to asynchronously get and post data by http.
 */
public class SdkHttpTask extends AsyncTask<String, Void, String> {
	private static final String TAG = "SdkHttpTask";
	private SdkHttpListener mListener;
	private boolean mIsHttpPost;
	private ArrayList<NameValuePair> mKeyValueArray;
	private Context mContext;
	
	public SdkHttpTask(Context context) {
		mContext = context;
	}

	public void doPost(SdkHttpListener listener, ArrayList<NameValuePair> keyValueArray, String url) {
		mListener = listener;
		mIsHttpPost = true;
		mKeyValueArray = keyValueArray;
		doExecute(url);
	}

	public void doGet(SdkHttpListener listener, String url) {
		mListener = listener;
		mIsHttpPost = false;
		doExecute(url);
	}

	@SuppressLint("NewApi")
	private void doExecute(String url) {
		// From Honeycomb on, execute runs tasks one at a time on a shared serial executor, so the
		// thread pool is named to let requests run concurrently.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			execute(url);
		} else {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{url});
		}
	}
	
	@Override
	protected String doInBackground(String... param) {
		String url = param[0];
		return (mIsHttpPost ? GCUtils.httpPost(url, mKeyValueArray) : GCUtils.httpGet(url));
	}
	
	@Override
	protected void onCancelled() {
		super.onCancelled();
		if (null != mListener) {
			Log.d(TAG, toString() + "||onCancelled");
			mListener.onCancelled();
			mListener = null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (null != mListener) {
			// Null and empty bodies both count as failure and are reported as CODE_NULL_RESPONSE.
			if (TextUtils.isEmpty(result)) {
				mListener.onFail(SdkHttpListener.CODE_NULL_RESPONSE);
			} else {
				mListener.onResponse(result);
			}
			mListener = null;
		}
	}

	/**
	 * Line breaks are dropped, so "a\nb" becomes "ab". A read error returns the text read so far,
	 * and the stream is closed either way.
	 */
	private static String convertStreamToString(InputStream is) {
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder sb = new StringBuilder();
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
