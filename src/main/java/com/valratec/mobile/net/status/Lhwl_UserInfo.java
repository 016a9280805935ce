package com.valratec.mobile.net.status;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

/**
 * The signed-in account: Google id (thirdUid), platform uid, user name and session token. The
 * last login is saved so the next start can offer the auto-login popup.
 */
public class Lhwl_UserInfo {
	private static Lhwl_UserInfo mInstance;
	/**
	 * Name of the prefs file holding the saved login; renaming it forgets every saved account.
	 */
	private static final String PREFS = "lhwl_user";

	private String thirdUid;
	private String uid;
	private String userName;
	private String token;

	public static Lhwl_UserInfo getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_UserInfo();
		}
		return mInstance;
	}

	public void setThirdUid(String thirdUid) {
		this.thirdUid = thirdUid;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	/**
	 * apply writes to disk in the background. Reads in this process see the new values at once,
	 * but a kill right after may lose them.
	 */
	public void save(Context context) {
		context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
				.putString("thirdUid", thirdUid)
				.putString("uid", uid)
				.putString("userName", userName)
				.putString("token", token)
				.apply();
	}

	/** Loads the saved account; false when none was saved. */
	public boolean restore(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		// The token alone decides. A saved login without a token counts as none, and the in-memory
		// fields are left as they were.
		if (TextUtils.isEmpty(prefs.getString("token", null))) {
			return false;
		}
		thirdUid = prefs.getString("thirdUid", null);
		uid = prefs.getString("uid", null);
		userName = prefs.getString("userName", null);
		token = prefs.getString("token", null);
		return true;
	}
}
