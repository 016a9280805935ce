/*
 * The game server's login answer, with suc telling whether the other fields were filled. The
 * no-argument constructor leaves every string null and suc false. The long constructor sets suc
 * true and stores the strings. Setters can replace several fields later, but suc cannot change
 * after construction.
 */
package com.ixmevia.sdk.verify;

/**
 * The game server's auth token. The no-argument form is a failed token.
 */
public class SToken {
	/**
	 * Check this before reading the strings; on a failed token they are all null.
	 */
	private boolean suc;
	private String userID;
	private String sdkUserID;
	private String username;
	private String sdkUsername;
	private String token;
	private String extension;
	private String code;
	private String channelId;
	private String connectId;

	public SToken() {
		this.suc = false;
	}

	public SToken(String userID, String sdkUserID, String username, String sdkUsername, String token,
			String extension, String reserved, String code, String channelId, String connectId) {
		this.suc = true;
		this.userID = userID;
		this.sdkUserID = sdkUserID;
		this.username = username;
		this.sdkUsername = sdkUsername;
		this.token = token;
		this.extension = extension;
		this.code = code;
		this.channelId = channelId;
		this.connectId = connectId;
	}

	public boolean isSuc() {
		return suc;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getSdkUserID() {
		return sdkUserID;
	}

	public void setSdkUserID(String sdkUserID) {
		this.sdkUserID = sdkUserID;
	}

	public String getUsername() {
		return username;
	}

	public String getSdkUsername() {
		return sdkUsername;
	}

	public void setSdkUsername(String sdkUsername) {
		this.sdkUsername = sdkUsername;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExtension() {
		return extension;
	}

	public void setExtension(String extension) {
		this.extension = extension;
	}

	public String getCode() {
		return code;
	}

	public String getChannelId() {
		return channelId;
	}

	public void setChannelId(String channelId) {
		this.channelId = channelId;
	}

	public String getConnectId() {
		return connectId;
	}

	public void setConnectId(String connectId) {
		this.connectId = connectId;
	}
}
