/*
 * Carries one purchase request's five strings (channel id, iap, payload, format and pay URL)
 * between Android components as a Parcelable. Each field holds "0" until its setter replaces it.
 * writeToParcel and the private Parcel constructor must handle the fields in the same order, and
 * CREATOR rebuilds instances through that constructor.
 */
package com.dorvivia.gcenter.pay;

import android.os.Parcel;
import android.os.Parcelable;

public class GCBuyInfo implements Parcelable {

	private static final long serialVersionUID = -2173791165305425618L;
	String m_channel_id = "0";
	String m_iap = "0";
	String m_payload = "0";
	String m_format = "0";
	String m_pay_url = "0";

	public GCBuyInfo() {
	}

	/**
	 * Reads the fields in exactly the order writeToParcel writes them, so adding or reordering a
	 * field means changing both methods together.
	 */
	private GCBuyInfo(Parcel in) {
		m_channel_id = in.readString();
		m_iap = in.readString();
		m_payload = in.readString();
		m_format = in.readString();
		m_pay_url = in.readString();
	}

	public String getChannelID() {
		return m_channel_id;
	}

	public void setChannelID(String channel_id) {
		m_channel_id = channel_id;
	}

	public String getIAP() {
		return m_iap;
	}

	public void setIAP(String iap) {
		m_iap = iap;
	}

	public String getFormat() {
		return m_format;
	}

	public void setFormat(String format) {
		m_format = format;
	}

	public String getPayload() {
		return m_payload;
	}

	public void setPayload(String payload) {
		m_payload = payload;
	}

	public String getURL() {
		return m_pay_url;
	}

	public void setURL(String url) {
		m_pay_url = url;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// This order is the parcel layout that the private constructor reads back.
		dest.writeString(m_channel_id);
		dest.writeString(m_iap);
		dest.writeString(m_payload);
		dest.writeString(m_format);
		dest.writeString(m_pay_url);
	}

	/**
	 * The Parcelable contract needs this static CREATOR field, and Android uses it to unmarshal
	 * instances.
	 */
	public static final Parcelable.Creator<GCBuyInfo> CREATOR = new Parcelable.Creator<GCBuyInfo>() {
		public GCBuyInfo createFromParcel(Parcel in) {
			return new GCBuyInfo(in);
		}

		public GCBuyInfo[] newArray(int size) {
			return new GCBuyInfo[size];
		}
	};

	public static long getSerialversionuid() {
		return serialVersionUID;
	}
}
