/*
 * Holds the logged-in player's id, nickname and three location strings, each filled through its
 * own setter. The fields are package-private, so only code in com.dorvivia.gcenter can read them.
 */
package com.dorvivia.gcenter;

/**
 * The logged-in player that GameCenter.userHasLogin hands to every plugin.
 */
public class GCUserInfo {
	String userId;
	String nickName;
	String locationX;
	String locationY;
	String locationServer;

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setLocationX(String locationX) {
		this.locationX = locationX;
	}

	public void setLocationY(String locationY) {
		this.locationY = locationY;
	}

	public void setLocationServer(String locationServer) {
		this.locationServer = locationServer;
	}
}
