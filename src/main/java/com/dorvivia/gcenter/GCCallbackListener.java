/*
 * Reports a SUCCESS, FAIL or CANCEL result code, along with an untyped message object, back to a
 * caller.
 */
package com.dorvivia.gcenter;

public interface GCCallbackListener {
	
	public static final int SUCCESS = 1;
	
	public static final int FAIL = 2;
	
	public static final int CANCEL = 3;
	
	public void onCallbackMessage(int mType, Object mMessage);

}
