/*
 * Holds the settings that a host app hands to every plugin at start: product ID, language, screen
 * orientation, a debug flag, an existing-user flag and a Bundle for restoring state.
 * GameCenter.init fills in the existing-user flag and then passes this object to each plugin's
 * startPlugin. As a Parcelable, only language, product ID, orientation and the Bundle are carried,
 * so a copy rebuilt from a Parcel has a null Context and false for both flags.
 */
package com.dorvivia.gcenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class GCAppInfo implements Parcelable{
	
	private static final long serialVersionUID = -1772485623230016956L;
	
	Context mContext;
	
	boolean DEBUG = false;
	
	String PRODUCT_ID;
	
	String LANGUAGE;
	
	int SCREEN_ORIENTATION;
	
	boolean isExistingUser;
	
	Bundle savedInstanceState;
	
	public GCAppInfo(Context ctx){
		this.mContext = ctx;
		PRODUCT_ID = null;
		LANGUAGE = null;
		// Orientation starts at Integer.MIN_VALUE until setScreenOrientation is called, so 0 is
		// never a default here.
		SCREEN_ORIENTATION = Integer.MIN_VALUE;
		savedInstanceState = null;
		isExistingUser = false;
	}

	public static final Creator<GCAppInfo> CREATOR = new Creator<GCAppInfo>() {

		@Override
		public GCAppInfo createFromParcel(Parcel source) {
			return new GCAppInfo(source);
		}

		@Override
		public GCAppInfo[] newArray(int size) {
			return new GCAppInfo[size];
		}
	};
	
	/**
	 * Reads in exactly the order writeToParcel writes: language, product ID, orientation, then the
	 * Bundle. Changing one side without the other shifts every later value. isExistingUser is not
	 * read, so it keeps its default of false.
	 */
	private GCAppInfo(Parcel in) {
		DEBUG = false;
		mContext = null;
		LANGUAGE = in.readString();
		PRODUCT_ID = in.readString();
		SCREEN_ORIENTATION = in.readInt();
		savedInstanceState = in.readParcelable(Bundle.class.getClassLoader());
	}

	/**
	 * 在UI改变时可以使用此处的Bundle来还原数据
	 * @return
	 */
	public Bundle getSavedInstanceState() {
		return savedInstanceState;
	}

	/**
	 * 设置用于还原数据的Bundle
	 * @param savedInstanceState
	 */
	public void setSavedInstanceState(Bundle savedInstanceState) {
		this.savedInstanceState = savedInstanceState;
	}

	public boolean isExistingUser() {
		return isExistingUser;
	}

	public void setExistingUser(boolean isExistingUser) {
		this.isExistingUser = isExistingUser;
	}

	public Context getContext() {
		return mContext;
	}

	/**
	 * 设置是否打开调试
	 * @param bEnable
	 */
	public void setDebugEnable(boolean bEnable) {
		DEBUG = bEnable;
	}
	
	/**
	 * 获取是否打开调试
	 * @return
	 */
	public boolean getDebugEnable() {
		return DEBUG;
	}

	/**
	 * 设置当前SDK使用的PRODUCT_ID
	 * @param PRODUCT_ID
	 */
	public void setProductID(String PRODUCT_ID) {
		this.PRODUCT_ID = PRODUCT_ID;
	}

	/**
	 * 获取当前SDK使用的PRODUCT_ID
	 * @return
	 */
	public String getProductID() {
		return PRODUCT_ID;
	}

	/**
	 * 设置SDK语言
	 * @param LANGUAGE
	 */
	public void setLanguage(String LANGUAGE) {
		this.LANGUAGE = LANGUAGE;
	}

	/**
	 * 获取当前SDK语言
	 * @return
	 */
	public String getLanguage() {
		return LANGUAGE;
	}

	/**
	 * 设置SDK当前启动Activity的显示模式, 横屏还是纵屏(landscape | portrait).
	 * @param screenOrientation
	 */
	public void setScreenOrientation(int screenOrientation) {
		this.SCREEN_ORIENTATION = screenOrientation;
	}

	/**
	 * 获取当前SDK启动Activity的显示模式
	 * @return
	 */
	public int getScreenOrientation() {
		return SCREEN_ORIENTATION;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(LANGUAGE);
		dest.writeString(PRODUCT_ID);
		dest.writeInt(SCREEN_ORIENTATION);
		dest.writeParcelable(savedInstanceState, flags);
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
