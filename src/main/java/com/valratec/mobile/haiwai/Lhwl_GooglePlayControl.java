/*
 * Turns a Google sign-in result or a saved session into a platform login. Both paths build a form
 * with HttpParamsCommon and share platformLogin, which sends it through Lhwl_HttpRequestCenter.
 * When ret is 1, platformLogin copies google_id, uid, uname and token into Lhwl_UserInfo, saves
 * them, counts the login and tells Lhwl_CallBack. Any other answer shows a login-failure toast on
 * the stored activity.
 */
package com.valratec.mobile.haiwai;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.tasks.Task;
import com.valratec.mobile.HttpParamsCommon;
import com.valratec.mobile.HttpRequestCallBack;
import com.valratec.mobile.Lhwl_HttpRequestCenter;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.statistics.util.ToastUtils;
import com.valratec.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Finishes a login: the Google account (or the saved session) is logged in at the platform server,
 * and the account it answers becomes the current, saved user.
 */
public class Lhwl_GooglePlayControl {
	private static Lhwl_GooglePlayControl mInstance;
	private String TAG = "Lhwl_GooglePlayControl";

	/**
	 * Goes up by one on each successful platform login and is never reset here.
	 */
	public int loginCount = 0;

	public static Lhwl_GooglePlayControl getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_GooglePlayControl();
		}
		return mInstance;
	}

	/** The Google advertising id: nothing reads it from Play services, so it is empty. */
	public String getGAid() {
		return "";
	}

	public void onSignInResult(Intent data) {
		Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
		// A cancelled or failed sign-in ends here with a log line only; the game gets no callback.
		if (!task.isSuccessful()) {
			Log.i(TAG, "Google sign-in cancelled or failed");
			return;
		}
		GoogleSignInAccount account = task.getResult();
		HttpParamsCommon params = new HttpParamsCommon();
		params.createCommonParams("google_login");
		params.addParam("google_id", account.getId());
		params.addParam("email", account.getEmail());
		platformLogin(params);
	}

	/** Logs in again with the saved session of the current user. */
	public void autoLogin() {
		HttpParamsCommon params = new HttpParamsCommon();
		params.createCommonParams("auto_login");
		// Sends the name and token Lhwl_UserInfo holds at the time; null values go out as ""
		// through addParam.
		params.addParam("uname", Lhwl_UserInfo.getInstance().getUserName());
		params.addParam("token", Lhwl_UserInfo.getInstance().getToken());
		platformLogin(params);
	}

	private void platformLogin(HttpParamsCommon params) {
		Lhwl_HttpRequestCenter.getInstance().doRequestCommon(params, BaseService.BASE_URL, new HttpRequestCallBack() {
			@Override
			public void httpRequestCallBackListener(String result) {
				Activity activity = UtilCom.getInfo().getActivity();
				try {
					JSONObject json = new JSONObject(result);
					// data is read with getString and parsed again, and all four fields are
					// required. If one is missing the exception skips the save and the callback,
					// but the fields set before it stay changed in memory.
					if (json.getInt("ret") == 1) {
						JSONObject data = new JSONObject(json.getString("data"));
						Lhwl_UserInfo user = Lhwl_UserInfo.getInstance();
						user.setThirdUid(data.getString("google_id"));
						user.setUid(data.getString("uid"));
						user.setUserName(data.getString("uname"));
						user.setToken(data.getString("token"));
						user.save(activity);
						loginCount++;
						Lhwl_CallBack.getInstance().onLoginResult();
						return;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Reached when ret is not 1, the JSON is bad, or the result is "" from a failed
				// request.
				ToastUtils.toastShow(activity, activity.getString(UtilCom.getIdByName("string", "tw_login_fail")));
			}
		});
	}
}
