/*
 * Shows the platform's UI pieces: Google sign-in, a login toast, a two-item recharge chooser, a
 * loading dialog and the password-reset page in a browser. The shared instance keeps the loader
 * and the toast so later calls can take them down. Lhwl_HttpRequestCenter calls hideDialog
 * whenever a request answers. Most methods take their activity from UtilCom's stored activity, so
 * that must already be set, as Lhwl_Platform's init and resume do.
 */
package com.valratec.mobile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import com.valratec.mobile.activity.Lhwl_LoginGooglePlay;
import com.valratec.mobile.haiwai.Lhwl_AppsFlyerControl;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.utils.UtilCom;

/**
 * Opens the platform's screens: Google login, the recharge chooser, the loader, the password-reset
 * page, and the login tip.
 */
public class Lhwl_ControlCenter {
	private static Lhwl_ControlCenter mInstance;

	private Context mContext;
	private ProgressDialog mLoading;
	private Toast mLoginTip;

	public static Lhwl_ControlCenter getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_ControlCenter();
		}
		return mInstance;
	}

	/**
	 * Keeps the application context instead of the given one, so this long-lived instance holds no
	 * activity.
	 */
	public void setContext(Context context) {
		mContext = context.getApplicationContext();
	}

	public Context getContext() {
		return mContext;
	}

	public void login(Activity activity) {
		// A new helper each time, so sign-in starts from the activity asking for it.
		new Lhwl_LoginGooglePlay(activity).login();
	}

	/**
	 * The string resource is formatted with the current user name. The toast is kept so
	 * removeLoginSuccessTip can cancel it early.
	 */
	public void showLoginSuccessTip() {
		Activity activity = UtilCom.getInfo().getActivity();
		String tip = activity.getString(UtilCom.getIdByName("string", "tw_login_success"), Lhwl_UserInfo.getInstance().getUserName());
		mLoginTip = Toast.makeText(activity, tip, Toast.LENGTH_SHORT);
		mLoginTip.show();
	}

	public void removeLoginSuccessTip() {
		if (mLoginTip != null) {
			mLoginTip.cancel();
			mLoginTip = null;
		}
	}

	/** 2 is the login event, the one attribution event this SDK sends after login. */
	public void upAttributionInfo(int type) {
		// Any other type does nothing.
		if (type == 2) {
			Lhwl_AppsFlyerControl.getInstance().onTrackLoginEvent(mContext);
		}
	}

	/**
	 * Item 0 opens Google recharge; any other item opens the pay page.
	 */
	public void enterChooseRechargeCenter(final Activity activity) {
		String[] items = {
				activity.getString(UtilCom.getIdByName("string", "tw_recharge_google")),
				activity.getString(UtilCom.getIdByName("string", "tw_recharge_web"))};
		new AlertDialog.Builder(activity)
				.setTitle(UtilCom.getIdByName("string", "tw_recharge_choose"))
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							Lhwl_CallBack.getInstance().showGoogleRecharge(activity);
						} else {
							Lhwl_CallBack.getInstance().jumpPayActivity(activity);
						}
					}
				})
				.show();
	}

	/**
	 * An open loader is dismissed first, so at most one stays up and its reference is not lost.
	 */
	public void showDialog() {
		Activity activity = UtilCom.getInfo().getActivity();
		hideDialog();
		mLoading = new ProgressDialog(activity);
		mLoading.setIndeterminate(true);
		mLoading.setMessage(activity.getString(UtilCom.getIdByName("string", "tw_loading")));
		mLoading.show();
	}

	public void hideDialog() {
		if (mLoading != null) {
			mLoading.dismiss();
			mLoading = null;
		}
	}

	/** The step after the code: the platform's reset page, in the browser. */
	public void enterForgetPwcodeCenter(Context context, Bundle bundle) {
		// The bundle gives the user name and the chosen check type, and a null bundle gives empty
		// values for both. The session id is the current user's token. appendQueryParameter
		// percent-encodes each value.
		hideDialog();
		Uri uri = Uri.parse(BaseService.URL_RESETPWD).buildUpon()
				.appendQueryParameter("uname", bundle == null ? "" : bundle.getString("uname"))
				.appendQueryParameter("type", bundle == null ? "" : String.valueOf(bundle.getInt("chooseCheckBoxType")))
				.appendQueryParameter("sessionid", Lhwl_UserInfo.getInstance().getToken())
				.build();
		context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
