/*
 * Runs platform server requests off the main thread and returns their answers on it. Each call
 * builds a form with HttpParamsCommon. request() then starts a new thread that posts the form,
 * turns the body into a string that is never null, and posts back to the main looper. There the
 * loading dialog is hidden before the callback runs. The charge-flag query is cut down to the flag
 * from its JSON, and other requests hand back the raw body. getCp_Data and getDevice_Data send
 * nothing; they build URL-encoded JSON for the pay page.
 */
package com.valratec.mobile;

import android.os.Handler;
import android.os.Looper;

import com.elvorix.download.HttpRequest;

import com.valratec.mobile.haiwai.Lhwl_AppsFlyerControl;
import com.valratec.mobile.haiwai.Lhwl_GooglePlayControl;
import com.valratec.mobile.net.model.Lhwl_PayParams;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.utils.UtilCom;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URLEncoder;

/**
 * Platform server requests. Each runs on its own thread; its answer comes back on the main thread,
 * "" (or "-1" for the charge flag) when the request failed.
 */
public class Lhwl_HttpRequestCenter {
	private static Lhwl_HttpRequestCenter mInstance;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread first creates
	 * the instance.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static Lhwl_HttpRequestCenter getInstance() {
		if (mInstance == null) {
			mInstance = new Lhwl_HttpRequestCenter();
		}
		return mInstance;
	}

	/**
	 * The caller gives the URL and a form already started with createCommonParams.
	 */
	public void doRequestCommon(HttpParamsCommon params, String url, HttpRequestCallBack callBack) {
		request(url, params, false, callBack);
	}

	/** Answers the bare flag: "0"/"" Google Play, "1" chooser, "2" pay page; "-1" when the query failed. */
	public void doChargePlatformFlag(HttpRequestCallBack callBack) {
		// Sends the current user's id and name; the answer goes through toChargeFlag instead of
		// being passed on raw.
		HttpParamsCommon params = new HttpParamsCommon();
		params.createCommonParams("charge_flag");
		params.addParam("uid", Lhwl_UserInfo.getInstance().getUid());
		params.addParam("uname", Lhwl_UserInfo.getInstance().getUserName());
		request(BaseService.BASE_URL, params, true, callBack);
	}

	/**
	 * The price is sent as its String.valueOf text. The raw server body is handed to the callback.
	 */
	public void doGetOrderId(Lhwl_PayParams payParams, HttpRequestCallBack callBack) {
		HttpParamsCommon params = new HttpParamsCommon();
		params.createCommonParams("get_order");
		params.addParam("uid", Lhwl_UserInfo.getInstance().getUid());
		params.addParam("uname", Lhwl_UserInfo.getInstance().getUserName());
		params.addParam("product_id", payParams.getPruductId());
		params.addParam("price", String.valueOf(payParams.getPrice()));
		params.addParam("server_id", payParams.getServerId());
		params.addParam("server_name", payParams.getServerName());
		params.addParam("role_id", payParams.getRoleId());
		params.addParam("role_name", payParams.getRoleName());
		params.addParam("role_level", payParams.getRoleLevel());
		params.addParam("cp_orderid", payParams.getCpOrderId());
		request(BaseService.BASE_URL, params, false, callBack);
	}

	/** The game's order data for the pay page query, URL-encoded. */
	public String getCp_Data(Lhwl_PayParams payParams) {
		JSONObject json = new JSONObject();
		try {
			json.put("cp_orderid", payParams.getCpOrderId());
			json.put("server_id", payParams.getServerId());
			json.put("role_id", payParams.getRoleId());
			json.put("role_name", payParams.getRoleName());
			json.put("product_id", payParams.getPruductId());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// URLEncoder uses form encoding; {"a":"b"} becomes %7B%22a%22%3A%22b%22%7D, and spaces
		// become "+".
		return urlEncode(json.toString());
	}

	/** The device ids for the pay page query, URL-encoded. */
	public String getDevice_Data(Lhwl_PayParams payParams) {
		// Each id is read from the stored activity or the other controls at call time.
		JSONObject json = new JSONObject();
		try {
			json.put("android_id", UtilCom.getAndroidID(UtilCom.getInfo().getActivity()));
			json.put("mac", UtilCom.getOnlyDevice(UtilCom.getInfo().getActivity()));
			json.put("adid", Lhwl_AppsFlyerControl.getInstance().getTrack_appsflyerId());
			json.put("gps_adid", Lhwl_GooglePlayControl.getInstance().getGAid());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return urlEncode(json.toString());
	}

	/**
	 * Starts one new thread per call. A failed post gives "" here, or "-1" for the charge flag.
	 */
	private void request(final String url, final HttpParamsCommon params, final boolean chargeFlag, final HttpRequestCallBack callBack) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String body = post(url, params.encode());
				final String result = chargeFlag ? toChargeFlag(body) : (body == null ? "" : body);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// The server has answered, so a loader shown for this request is no longer wanted.
						Lhwl_ControlCenter.getInstance().hideDialog();
						callBack.httpRequestCallBackListener(result);
					}
				});
			}
		}).start();
	}

	/**
	 * For {"ret":1,"data":"{\"flag\":\"2\"}"} the result is "2". data is read with getString and
	 * parsed again. A missing flag gives "" through optString. A null body, bad JSON or a ret
	 * other than 1 gives "-1".
	 */
	private static String toChargeFlag(String body) {
		if (body == null) {
			return "-1";
		}
		try {
			JSONObject json = new JSONObject(body);
			if (json.getInt("ret") == 1) {
				return new JSONObject(json.getString("data")).optString("flag");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return "-1";
	}

	/**
	 * Returns null on any non-200 status or any exception; request() maps null to "" or "-1".
	 */
	private static String post(String url, String form) {
		try {
			HttpRequest request = HttpRequest.post(url).connectTimeout(10000).readTimeout(10000).send(form.getBytes("UTF-8"));
			return request.code() == HttpURLConnection.HTTP_OK ? request.body("UTF-8") : null;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * UTF-8 support is required of every Java platform, so the rethrow does not occur in practice.
	 */
	private static String urlEncode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}
}
