/*
 * The game's entry points into the platform SDK, on one shared instance. Init stores the activity
 * and the game's listener. Login either shows the auto-login popup for a saved account or hands
 * off to Lhwl_CallBack. Pay fills in the game id and user name before passing the order on. Most
 * lifecycle hooks do nothing: resume refreshes the stored activity, and the Google sign-in
 * activity result is forwarded to Lhwl_GooglePlayControl. The account center and customer service
 * calls open dialogs or browser pages built from the current user's details.
 */
package com.valratec.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.valratec.mobile.activity.Lhwl_LoginGooglePlay;
import com.valratec.mobile.dialog.Lhwl_ForgetpwchooseDialog;
import com.valratec.mobile.dialog.Lhwl_SwiAccountCallBack;
import com.valratec.mobile.dialog.Lhwl_SwiAccountLoadingDialog;
import com.valratec.mobile.floatView.Lhwl_FloatView;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.haiwai.Lhwl_FaceBookControl;
import com.valratec.mobile.haiwai.Lhwl_GooglePlayControl;
import com.valratec.mobile.net.model.Lhwl_PayParams;
import com.valratec.mobile.net.model.Lhwl_UserExtraData;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_BaseInfo;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.utils.UtilCom;

import org.json.JSONObject;

/**
 * The platform SDK's entry points for the game: init, login, pay, role data, account center and
 * the outside pages.
 */
public class Lhwl_Platform {
	private static Lhwl_Platform mInstance;

	public boolean isOpenAppsFLyer = true;
	public boolean isAPPinit = false;
	/** The last role data the game submitted; the pay page reads it. */
	public Lhwl_UserExtraData mExtraData;

	/** 4 while no Google purchase is in flight. */
	public static int GETORDER_STATU = 4;
	public static int CTRL_TYPE;
	public static int PAY_STUTE;

	public static Lhwl_Platform getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_Platform();
		}
		return mInstance;
	}

	/**
	 * The activity is stored first, because later UI code reads the stored activity. The
	 * Lhwl_LoginGooglePlay object is built and dropped, so only its constructor's work counts.
	 * isAPPinit is already true when the listener hears onInitResult.
	 */
	public void fhwf_InitSDK(Activity activity, Lhwl_CallBack.TwCallBackListener listener) {
		UtilCom.getInfo().setActivity(activity);
		Lhwl_CallBack.getInstance().setOversCallback(activity, listener);
		new Lhwl_LoginGooglePlay(activity);
		isAPPinit = true;
		Lhwl_CallBack.getInstance().onInitResult();
	}

	public void fhwf_OnActivityResult(int requestCode, int resultCode, Intent data) {
		// Only the Google sign-in request code is handled; other results are ignored.
		if (requestCode == Lhwl_LoginGooglePlay.RC_SIGN_IN) {
			Lhwl_GooglePlayControl.getInstance().onSignInResult(data);
		}
	}

	public void fhwf_OnPause(Activity activity) {
	}

	/**
	 * A null activity keeps the one stored earlier.
	 */
	public void fhwf_OnResume(Activity activity) {
		if (activity != null) {
			UtilCom.getInfo().setActivity(activity);
		}
	}

	public void fhwf_OnNewIntent(Intent intent) {
	}

	public void fhwf_OnStop() {
	}

	public void fhwf_OnRestart() {
	}

	/**
	 * Takes down the floating button when the game's activity is destroyed.
	 */
	public void fhwf_OnDestroy(Activity activity) {
		Lhwl_FloatView.getInstance().onDestroyFloatView();
	}

	public void fhwf_OnConfigurationChanged(Configuration newConfig) {
	}

	/** Share and like go through Facebook's web pages, so there is no Facebook SDK to set up. */
	public void twInitFacebook(Activity activity) {
	}

	/** With a saved account the auto-login popup runs first; otherwise Google sign-in starts. */
	public void fhwf_chooselogin(final Activity activity, boolean autoLogin) {
		// restore runs only when autoLogin is true, because && stops at a false left side. A false
		// from either goes straight to the normal login.
		if (autoLogin && Lhwl_UserInfo.getInstance().restore(activity)) {
			Lhwl_SwiAccountLoadingDialog popup = new Lhwl_SwiAccountLoadingDialog(activity);
			// The popup ends one of two ways: timeOutLogin logs in again with the saved session,
			// and swiAccount falls back to the normal login.
			popup.setTwSwiAccountCallBack(new Lhwl_SwiAccountCallBack() {
				@Override
				public void timeOutLogin() {
					Lhwl_GooglePlayControl.getInstance().autoLogin();
				}

				@Override
				public void swiAccount() {
					Lhwl_CallBack.getInstance().oversLogin(activity);
				}
			});
			popup.showPop();
		} else {
			Lhwl_CallBack.getInstance().oversLogin(activity);
		}
	}

	/**
	 * Overwrites any game id and user name the caller set on params.
	 */
	public void fhwf_Pay(Activity activity, Lhwl_PayParams params) {
		params.setGameId(Lhwl_BaseInfo.gAppId);
		params.setUserName(Lhwl_UserInfo.getInstance().getUserName());
		Lhwl_CallBack.getInstance().doPay(activity, params);
	}

	public void fhwf_Logout(Activity activity) {
		Lhwl_CallBack.getInstance().logout(activity);
	}

	/**
	 * Kept in memory only, and replaced by each new submission.
	 */
	public void fhwf_SubmitExtendData(Lhwl_UserExtraData data) {
		mExtraData = data;
	}

	/** Account center: switch account, forgot password, bind status. */
	public void fhwf_showUserCenter(final Activity activity) {
		String[] items = {
				activity.getString(UtilCom.getIdByName("string", "tw_switch_account")),
				activity.getString(UtilCom.getIdByName("string", "tw_forget_pwd")),
				activity.getString(UtilCom.getIdByName("string", "tw_bind_status"))};
		new AlertDialog.Builder(activity)
				.setTitle(UtilCom.getIdByName("string", "tw_user_center"))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 switches account, 1 starts the password reset, and any other
						// index queries bind status.
						if (which == 0) {
							Lhwl_CallBack.getInstance().onSwitchAccountResult(activity);
						} else if (which == 1) {
							showForgetPassword(activity);
						} else {
							Lhwl_CallBack.getInstance().queryBindResult();
						}
					}
				})
				.show();
	}

	/** The reset code goes to the account's own email or mobile, which get_user_info gives. */
	private void showForgetPassword(final Activity activity) {
		// The name is captured before the request, so the dialog gets the name that was asked
		// about.
		final String uname = Lhwl_UserInfo.getInstance().getUserName();
		HttpParamsCommon hpc = new HttpParamsCommon();
		hpc.createCommonParams("get_user_info");
		hpc.addParam("uname", uname);
		Lhwl_HttpRequestCenter.getInstance().doRequestCommon(hpc, BaseService.BASE_URL, new HttpRequestCallBack() {
			@Override
			public void httpRequestCallBackListener(String result) {
				// uname is always in the bundle; email and mobile are added only when ret is 1.
				Bundle args = new Bundle();
				args.putString("uname", uname);
				// A failed request gives "", which fails to parse and is caught here, so it ends
				// at the no-binding message below.
				try {
					JSONObject json = new JSONObject(result);
					if (json.getInt("ret") == 1) {
						JSONObject data = new JSONObject(json.getString("data"));
						args.putString("email", data.optString("email"));
						args.putString("mobile", data.optString("mobile"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// With no email and no mobile there is nowhere to send a code, so a message is
				// shown and no dialog opens.
				if (TextUtils.isEmpty(args.getString("email")) && TextUtils.isEmpty(args.getString("mobile"))) {
					UtilCom.showMessage(activity.getString(UtilCom.getIdByName("string", "tw_tip_dis")),
							activity.getString(UtilCom.getIdByName("string", "tw_no_bind")));
					return;
				}
				Lhwl_ForgetpwchooseDialog dialog = new Lhwl_ForgetpwchooseDialog();
				dialog.setArguments(args);
				dialog.show(activity.getFragmentManager(), "forgetpw");
			}
		});
	}

	public void fhwf_showCustomerService(Activity activity) {
		// Each value is percent-encoded by appendQueryParameter; a null uid or name is not
		// replaced by "".
		Uri uri = Uri.parse(BaseService.URL_SERVICE).buildUpon()
				.appendQueryParameter("appid", Lhwl_BaseInfo.gAppId)
				.appendQueryParameter("uid", Lhwl_UserInfo.getInstance().getUid())
				.appendQueryParameter("uname", Lhwl_UserInfo.getInstance().getUserName())
				.build();
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}

	public void fhwf_FBsharelink(Activity activity) {
		// The listener is told only if one is set; shared is false when no app could open the
		// page.
		boolean shared = Lhwl_FaceBookControl.getInstance().shareLink(activity);
		if (Lhwl_CallBack.getInstance().getCallBackListener() != null) {
			Lhwl_CallBack.getInstance().getCallBackListener().onShareResult(shared);
		}
	}

	public void fhwf_dz(Activity activity) {
		boolean liked = Lhwl_FaceBookControl.getInstance().like(activity);
		if (Lhwl_CallBack.getInstance().getCallBackListener() != null) {
			Lhwl_CallBack.getInstance().getCallBackListener().onDZResult(liked);
		}
	}

	/**
	 * The market: scheme opens the Play Store app; when no app handles it, the same page opens at
	 * its web address.
	 */
	public void fhwf_openGpShop(Activity activity) {
		String pkg = activity.getPackageName();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg)));
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + pkg)));
		}
	}
}
