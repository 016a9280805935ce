/*
 * Relays SDK results to the game: a singleton holds the activity and listener given to
 * setOversCallback, and init, login, logout, switch-account, bind and upgrade results reach that
 * listener only when one is set. Payment starts in doPay, which stores the pay params and asks the
 * server for the recharge switch. Based on RechargeType and the returned flag, it then opens the
 * recharge chooser or the pay activity, or takes the Google Play path. That path checks Play
 * services, requests an order id and passes order and params to GooglePlay.buyInApp on the UI
 * thread.
 */
package com.valratec.mobile.haiwai;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.valratec.mobile.HttpParamsCommon;
import com.valratec.mobile.HttpRequestCallBack;
import com.valratec.mobile.Lhwl_ControlCenter;
import com.valratec.mobile.Lhwl_HttpRequestCenter;
import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.activity.Lhwl_LoginGooglePlay;
import com.valratec.mobile.activity.Lhwl_PayActivity;
import com.valratec.mobile.billing.GooglePlay;
import com.valratec.mobile.floatView.Lhwl_FloatView;
import com.valratec.mobile.log.Log;
import com.valratec.mobile.net.model.Lhwl_PayParams;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.statistics.util.ToastUtils;
import com.valratec.mobile.utils.RechargeType;
import com.valratec.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

public class Lhwl_CallBack {
	private static Lhwl_CallBack mInstance;

	/**
	 * Set in setOversCallback; the payment steps and checkPlayServices use this activity, so
	 * setOversCallback must run before doPay.
	 */
	private Activity mActivity;
	private TwCallBackListener mCallBack;
	private final String GOOGLE_PAY = "3";
	private AsyncTask<String, Integer, String> payTypeAsyncTask;
	private String TAG = "CallBack";
	/**
	 * Filled from the order-id response in showGoogleRecharge and overwritten on each Google
	 * purchase attempt.
	 */
	String pkey = "";
	String order = "";

	/**
	 * Set by doPay and read later by showGoogleRecharge, so the Google path buys with whatever
	 * params the latest doPay stored.
	 */
	public Lhwl_PayParams twPayParams;

	private Lhwl_CallBack() {}

	public static Lhwl_CallBack getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_CallBack();
		}
		return mInstance;
	}

	public TwCallBackListener getCallBackListener() {
		if (mCallBack != null) {
			return mCallBack;
		}
		return null;
	}

	/**
	 * The activity is always replaced, but a null callback leaves any earlier listener in place.
	 */
	public void setOversCallback(Activity context, TwCallBackListener callback) {
		this.mActivity = context;
		if (callback != null) {
			this.mCallBack = callback;
		}
	}

	// valraTec SDK 登陆接口
	public void oversLogin(Activity activity) {
		Lhwl_ControlCenter.getInstance().login(activity);
	}

	public interface TwCallBackListener {
		/**
		 * 初始化回调
		 */
		public void onInitResult();

		/**
		 * 登录回调
		 */
		public void onLoginResult(Lhwl_UserInfo userinfo);

		/**
		 * 退出登陆回调
		 */
		public void onLogoutResult();

		/**
		 * 充值回调
		 */
		public void onPayResult(int status);

		/**
		 * 分享回调
		 */
		public void onShareResult(boolean status);

		/**
		 * 点赞评论回调
		 */
		public void onDZResult(boolean status);

		/**
		 * 绑定
		 */
		public void onBindResult(boolean status);

		/**
		 * 切换账户
		 */
		public void onSwitchAccount();

		/**
		 * 绑定账号
		 */
		public void onBindAccountResult(boolean status);

		/**
		 * 账号升级
		 */
		public void onAccountUpgrade(Lhwl_UserInfo userInfo);
	}

	/**
	 * 切换账号
	 */
	public void onSwitchAccountResult(final Activity activity) {
		if (activity == null) {
			Log.i("Lhwl_CallBack", "onSwitchAccountResult activity null");
			return;
		}
		// Posted to the activity's main looper so the float view is destroyed and the listener
		// called there; Facebook logout happens only when a listener is set.
		new Handler(activity.getMainLooper()).post(new Runnable() {

			public void run() {
				Lhwl_FloatView.getInstance().onDestroyFloatView();
				if (mCallBack != null) {
					Lhwl_FaceBookControl.getInstance().facebookLogout();

					mCallBack.onSwitchAccount();

				}
			}
		});

	}

	public void onInitResult() {
		if (mCallBack != null) {
			mCallBack.onInitResult();
		}
	}

	public void onBindAccountResult(boolean status) {
		if (mCallBack != null) {
			mCallBack.onBindAccountResult(status);
		}
	}


	/**
	 * 退出登陆
	 */
	public void logout(Activity activity) {
		// Google sign-out, the login-count reset and tip removal happen even with no listener;
		// user fields are cleared and the float view destroyed only when one is set.
		Lhwl_LoginGooglePlay.signOut();
		Lhwl_GooglePlayControl.getInstance().loginCount = 0;
		Lhwl_ControlCenter.getInstance().removeLoginSuccessTip();
		if (mCallBack != null) {
			Lhwl_UserInfo.getInstance().setThirdUid(null);
			Lhwl_UserInfo.getInstance().setToken(null);
			Lhwl_UserInfo.getInstance().setUid(null);
			Lhwl_UserInfo.getInstance().setUserName(null);

			Lhwl_FloatView.getInstance().onDestroyFloatView();
			mCallBack.onLogoutResult();
		}
	}

	/**
	 * 登陆回调
	 */
	public void onLoginResult() {
		if (mCallBack != null) {
			// 登陆成功回调信息,通过SDK初始化传入的callback,将回调信息发给游戏方
			mCallBack.onLoginResult(Lhwl_UserInfo.getInstance());
			// 登录成功提示
			Lhwl_ControlCenter.getInstance().showLoginSuccessTip();
			Lhwl_ControlCenter.getInstance().upAttributionInfo(2);
		}
	}

	/**
	 * 账号升级
	 */
	public void onAccountUpgradeResult() {
		if (mCallBack != null) {
			// 账号升级回调信息,通过SDK初始化传入的callback,将回调信息发给游戏方
			mCallBack.onAccountUpgrade(Lhwl_UserInfo.getInstance());
		}
	}


	/**
	 * 查询是否绑定账号
	 */
	public void queryBindResult() {
		// Asks the server for the current user's info by user name; the account counts as bound
		// when the returned data has a non-empty email or mobile.
		HttpParamsCommon hpc = new HttpParamsCommon();
		hpc.createCommonParams("get_user_info");
		hpc.addParam("uname", Lhwl_UserInfo.getInstance().getUserName());
		Lhwl_HttpRequestCenter.getInstance().doRequestCommon(hpc, BaseService.BASE_URL, new HttpRequestCallBack() {
			@Override
			public void httpRequestCallBackListener(String request) {
				try {
					// An empty response reports nothing to the listener; a missing "ret", a ret
					// other than 1, or any exception reports false.
					if(!TextUtils.isEmpty(request)) {
						JSONObject jsonObject = new JSONObject(request);
						if (jsonObject.isNull("ret")){
							Lhwl_CallBack.getInstance().onBindAccountResult(false);
							return;
						}

						if (jsonObject.getInt("ret") == 1) {
							JSONObject dataObject = new JSONObject(jsonObject.getString("data"));
							// getString throws when either key is absent, and the catch below
							// turns that into false.
							String email = dataObject.getString("email");
							String mobile = dataObject.getString("mobile");
							if (TextUtils.isEmpty(email) && TextUtils.isEmpty(mobile)) {
								Lhwl_CallBack.getInstance().onBindAccountResult(false);
							} else {
								Lhwl_CallBack.getInstance().onBindAccountResult(true);
							}

						} else {
							Lhwl_CallBack.getInstance().onBindAccountResult(false);
						}
					}
				} catch ( Throwable t) {
					Lhwl_CallBack.getInstance().onBindAccountResult(false);
					t.printStackTrace();

				}
			}
		});
	}

	//支付跳转
	public void jumpPayActivity(Activity activity){
		Lhwl_Platform.GETORDER_STATU = 4;
		Intent i = new Intent(activity, Lhwl_PayActivity.class);
		activity.startActivity(i);
	}

	public void doPay(final Activity activity, Lhwl_PayParams payParams) {
		twPayParams = payParams;
		//先到后台查询一下后台充值开关的状态
		Lhwl_HttpRequestCenter.getInstance().doChargePlatformFlag(new HttpRequestCallBack() {
			@Override
			public void httpRequestCallBackListener(String result) {
				// "-1" shows a network error toast. Otherwise THIRD_TYPE always opens the chooser
				// and ONLYTHIRD_TYPE the pay activity; for other types "0" or "" goes to Google
				// Play, "2" to the pay activity, and "1" or any other value to the chooser. For
				// example, "2" under the default type opens Lhwl_PayActivity.
				if(!result.equals("-1")){
					if(RechargeType.getType() == RechargeType.THIRD_TYPE){
						Lhwl_ControlCenter.getInstance().enterChooseRechargeCenter(mActivity);
					}else if(RechargeType.getType() == RechargeType.ONLYTHIRD_TYPE){
						jumpPayActivity(mActivity);
					}else {
						if (result.equals("0") || result.equals("") || result == null) {
							showGoogleRecharge(mActivity);
						} else if (result.equals("1")) {
							Lhwl_ControlCenter.getInstance().enterChooseRechargeCenter(mActivity);
						} else if (result.equals("2")) {
							jumpPayActivity(mActivity);
						} else {
							Lhwl_ControlCenter.getInstance().enterChooseRechargeCenter(mActivity);
						}
					}
				}else{
					Log.i(TAG, "result is null");
					Lhwl_Platform.GETORDER_STATU = 4;
					String tip = UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_net_error"));
					ToastUtils.toastShow(activity, tip);
				}
			}
		});
	}

	public void showGoogleRecharge(final Activity activity){
		// Runs on the UI thread because checkPlayServices may show a message dialog before any
		// order is requested.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!checkPlayServices()) {
					return;
				}

				Lhwl_HttpRequestCenter.getInstance().doGetOrderId(twPayParams, new HttpRequestCallBack() {
					@Override
					public void httpRequestCallBackListener(String result) {
						try {
							JSONObject jb = new JSONObject(result);
							// ret 1 leads to the purchase; any other ret shows the server's msg,
							// and a JSON error shows the order-failure toast.
							if (jb.getInt("ret") == 1) {
								JSONObject jdata = new JSONObject(jb.getString("data"));
								//得到返回的order
								order = jdata.optString("orderID");
								pkey = jdata.optString("pkey");
								Log.i(TAG, "order : " + order);
								Log.i(TAG, "pkey : " + pkey);

								// buyInApp is posted to the UI thread so it runs there whichever
								// thread delivers the HTTP callback.
								activity.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Lhwl_Platform.CTRL_TYPE = 1;
										Lhwl_Platform.PAY_STUTE = 5;
										GooglePlay.getInstance().buyInApp(mActivity, order, twPayParams);
									}
								});
							} else {
								Toast.makeText(mActivity, jb.getString("msg"), Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
							Toast.makeText(mActivity, mActivity.getString(UtilCom.getIdByName("string", "tw_get_orderfail")), Toast.LENGTH_SHORT).show();
						}

					}
				});
			}
		});
	}

	/**
	 * Returns true only when googleserviceFlag is set and Play services report SUCCESS; both
	 * failure paths show the same message, and only the flag-off path sets GETORDER_STATU.
	 */
	public boolean checkPlayServices() {
		if (Lhwl_LoginGooglePlay.googleserviceFlag) {
			int tempServices = GooglePlayServicesUtil.isGooglePlayServicesAvailable(mActivity);
			if (tempServices != ConnectionResult.SUCCESS) {
				UtilCom.showMessage(UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_tip_dis")), UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_google_fail_tip")));
				return false;
			}
			return true;
		} else {
			Lhwl_Platform.GETORDER_STATU = 4;
			UtilCom.showMessage(UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_tip_dis")), UtilCom.getInfo().getActivity().getString(UtilCom.getIdByName("string", "tw_google_fail_tip")));
			return false;
		}
	}

}
