/*
 * Callbacks ending an HTTP request: cancelled, response text, or failure reason code.
 */
package com.dorvivia.gcenter.utils;

/**
 * Description: Http请求回调接口
 */
public interface SdkHttpListener {
	public static final int CODE_NULL_RESPONSE = 0;	//返回字符串为NULL

	public void onCancelled();
	public void onResponse(String result);
	public void onFail(int reason);
}
