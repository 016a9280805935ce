/*
 * Sends the SDK's server requests for account verification, game-server login, order creation and
 * payment check and completion, and turns the replies into SToken, SServer, SOrder, SCheckResult
 * or boolean results. Each public method reads settings from the SodaSDK singleton and, where
 * given, PayParams, fills a parameter map and, except login, adds a sign: a lowercase MD5 hex of
 * key=value text followed by the app key. Requests go through SodaHttpUtils as GET or POST, and a
 * JSON reply counts as success only when its code is 10000. Failures become empty objects, null or
 * false instead of exceptions. getOrder needs the token stored after auth unless the game is
 * single-player, and login reads that token directly.
 */
package com.ixmevia.sdk.verify;

import android.text.TextUtils;

import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.SDKParams;
import com.ixmevia.sdk.SodaExtraData;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.utils.EncryptUtils;
import com.ixmevia.sdk.utils.GUtils;
import com.ixmevia.sdk.utils.SodaHttpUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SodaProxy {

	/**
	 * Sends login data for verification and never returns null: an exception, an empty reply or a
	 * failed parse all give an empty SToken. Only appID, channelID and the login data are signed,
	 * even though more fields are sent.
	 */
	public static SToken auth(String loginData) {
		try {
			Map<String, String> params = new HashMap<String, String>();
			SodaExtraData extraInfo = SodaSDK.getInstance().getSodaExtraData();
			params.put("appId", "" + extraInfo.getGameId()); // 应用ID
			params.put("channelId", "" +extraInfo.getChannel()); // 主渠道号
			params.put("subChannelID", "" + SodaSDK.getInstance().getSubChannel()); // 子渠道号
			params.put("ext", loginData);
			params.put("sdkVersionCode", SodaSDK.getInstance()
					.getSDKVersionCode());
			params.put("deviceId",
					GUtils.getDeviceID(SodaSDK.getInstance().getContext()));
			params.put("platform", ""+extraInfo.getGroupId()); // 平台标识

			// Pairs are joined with no separator; game 5, channel 3, data "abc" and key K give
			// "appID=5channelID=3extension=abcK" before hashing.
			StringBuilder sb = new StringBuilder();

			sb.append("appID=").append(extraInfo.getGameId()); // 应用ID
			sb.append("channelID=").append(
					extraInfo.getChannel()); // 主渠道号
			sb.append("extension=").append(loginData);
			sb.append(SodaSDK.getInstance().getAppKey()); // 应用KEY

			String sign = EncryptUtils.md5(sb.toString());
			// The sign is sent as lowercase hex whatever case md5 returns.
			sign = sign.toLowerCase();
			params.put("sign", sign);

			String result = SodaHttpUtils.httpGet(SodaSDK.getInstance()
					.getAuthURL(), params);
			Log.d("SodaSDK", "The sign is " + sign + " The auth result is "
					+ result);

			return parseAuthResult(result);
		} catch (Exception e) {
			Log.e("SodaSDK", "Sodaserver auth exception.", e);
			e.printStackTrace();
		}

		return new SToken();
	}

	/**
	 * Returns null for null params, an empty reply, unparsable JSON or any exception; otherwise
	 * suc and state, each 0 when missing from the reply.
	 */
	public static SCheckResult check(PayParams params){
		if(params == null){
			return null;
		}
		
		try {
			// t is computed once so the value sent and the value signed are the same string.
			String t = "" + System.nanoTime();

			Map<String, String> param = new HashMap<String, String>();
			param.put("appID", "" + SodaSDK.getInstance().getAppID());
			param.put("channelID", "" + SodaSDK.getInstance().getCurrChannel());
			param.put("orderID", params.getOrderID());
			param.put("t", t);

			StringBuilder sb = new StringBuilder();
			sb.append("appID=").append(
					"" + SodaSDK.getInstance().getAppID());
			sb.append("channelID=").append(SodaSDK.getInstance().getCurrChannel());
			sb.append("orderID=").append(params.getOrderID());
			sb.append("t=").append(t);
			sb.append(SodaSDK.getInstance().getAppKey());

			String sign = EncryptUtils.md5(sb.toString());
			sign = sign.toLowerCase();
			param.put("sign", sign);

			String result = SodaHttpUtils.httpPost(SodaSDK.getInstance()
					.getPayCheckURL(), param);


			Log.d("SodaSDK", "pay check the sign is " + sign
					+ " The http post result is " + result);

			// An empty reply gives null, the same as a failure, so callers cannot tell the two
			// apart.
			if (TextUtils.isEmpty(result)) {
				return null;
			}
			// A parse error is caught here and falls through to the final return null.
			try {
				JSONObject json = new JSONObject(result);
				int suc = json.optInt("suc", 0);
				int state = json.optInt("state", 0);
				return new SCheckResult(suc, state);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e("SodaSDK", "Sodaserver check exception.", e);
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Reports the payment as complete only when the reply body is SUCCESS in any letter case.
	 */
	public static boolean completePay(PayParams params){
		if(params == null){
			return false;
		}
		
		try {
			String t = "" + System.nanoTime();

			Map<String, String> param = new HashMap<String, String>();
			param.put("appID", "" + SodaSDK.getInstance().getAppID());
			param.put("channelID", "" + SodaSDK.getInstance().getCurrChannel());
			param.put("orderID", params.getOrderID());
			// A null channel order ID becomes "" both here and in the signed text, so the two stay
			// the same.
			param.put("channelOrderID", params.getChannelOrderID() == null ? "" : params.getChannelOrderID());
			param.put("t", t);

			StringBuilder sb = new StringBuilder();
			sb.append("appID=").append(
					"" + SodaSDK.getInstance().getAppID());
			sb.append("channelID=").append(SodaSDK.getInstance().getCurrChannel());
			sb.append("orderID=").append(params.getOrderID());
			sb.append("channelOrderID=").append(params.getChannelOrderID() != null ? params.getChannelOrderID() : "");
			sb.append("t=").append(t);
			sb.append(SodaSDK.getInstance().getAppKey());

			String sign = EncryptUtils.md5(sb.toString());
			sign = sign.toLowerCase();
			param.put("sign", sign);

			String result = SodaHttpUtils.httpPost(SodaSDK.getInstance()
					.getPayCompleteURL(), param);


			Log.d("SodaSDK", "completePay the sign is " + sign
					+ " The http get result is " + result);
			
			// The constant is the receiver, so a null reply gives false instead of throwing.
			if("SUCCESS".equalsIgnoreCase(result)){
				return true;
			}
			
			return false;
		} catch (Exception e) {
			Log.e("SodaSDK", "Sodaserver completePay exception.", e);
			e.printStackTrace();
		} 
		return false;
	}

	/**
	 * Builds the order sign: goodsCode, roleId and serverID with nulls as "", then an optional
	 * &notifyUrl, then single-game IDs, then the app key. The whole text is URL-encoded as UTF-8
	 * before MD5. Product "p1", role "r", server "s", no notify URL, not single-game and key K
	 * hash the encoding of "goodsCode=p1roleId=rserverID=sK".
	 */
	private static String generateSign(SToken token,PayParams params) throws UnsupportedEncodingException {
		
		StringBuilder param = new StringBuilder();

		SDKParams sdkParams = SodaSDK.getInstance().getSDKParams();
		if (sdkParams != null) {
			// The value is read but not used; the sign uses the SDK's app key
			sdkParams.getString("SODA_APPKEY");
		}

		param.append("goodsCode=")
				.append(params.getProductId() == null ? "" : params.getProductId());
		param.append("roleId=")
				.append(params.getRoleId() == null ? "" : params.getRoleId());
		param.append("serverID=")
				.append(params.getServerId() == null ? "" : params.getServerId());
		if (!TextUtils.isEmpty(params.getPayNotifyUrl())) {
			param.append("&notifyUrl=").append(params.getPayNotifyUrl());
		}
		
		if(SodaSDK.getInstance().isSingleGame()){
			param.append("&appID=").append(""+SodaSDK.getInstance().getAppID());
			param.append("&channelID=").append(""+SodaSDK.getInstance().getCurrChannel());
			// The sub-channel is signed only when it is above zero, so 0 leaves it out of the
			// signed text even though getOrder still sends it.
			if(SodaSDK.getInstance().getSubChannel() > 0){
				param.append("&subChannelID=").append(""+SodaSDK.getInstance().getSubChannel());
			}
		}

		param.append(SodaSDK.getInstance().getAppKey());
		
		// The hash covers the encoded form, so '=' and '&' enter it as %3D and %26.
		String encodeStr = URLEncoder.encode(param.toString(), "UTF-8");
		
		String sign = EncryptUtils.md5(encodeStr);
		sign = sign.toLowerCase();
		Log.d("SodaSDK", "The getOrderID sign is " + sign);
		return sign;
	}

	
	/**
	 * Asks the server for an order ID. Without a token, online games return null at once, while
	 * single-player games go on with clientToken "0". Any exception also gives null.
	 */
	public static SOrder getOrder(PayParams params){
		try {
			SToken token = SodaSDK.getInstance().getUToken();
			if (token == null) {
				if(!SodaSDK.getInstance().isSingleGame()){
					Log.e("SodaSDK", "The user not logined. the token is null");
					return null;
				}
			}

			Map<String, String> p = new HashMap<String, String>();
			// Concatenation turns a null role ID or name into the text "null", while serverId and
			// goodsCode are stored as they are, nulls included.
			p.put("roleId", "" + params.getRoleId());
			p.put("clientToken",token != null ? ("" + token.getToken()) : "0");
			p.put("serverId",params.getServerId());
			p.put("goodsCode",params.getProductId());
			p.put("roleName", "" + params.getRoleName());
			if(SodaSDK.getInstance().isSingleGame()){
				p.put("appID",  "" + SodaSDK.getInstance().getAppID());
				p.put("channelID", "" + SodaSDK.getInstance().getCurrChannel());
				p.put("subChannelID", "" + SodaSDK.getInstance().getSubChannel());
			}
			p.put("signType", "md5");
			// The token is passed but the sign is built from params and SDK settings only.
			String sign = generateSign(token,params);
			p.put("sign", sign);

			String result = SodaHttpUtils.httpPost(SodaSDK.getInstance()
					.getOrderURL(), p);
			
			Log.d("SodaSDK", "The order result is "+result);
			// The product ID is the fallback goodsCode when the reply has none.
			return parseOrderResult(params.getProductId(), result);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Requests the game-server login. A null token makes getToken throw, and that is caught like
	 * any other failure, which returns an empty SServer.
	 */
	public static SServer login(){
		try {
			Map<String, String> params = new HashMap<String, String>();
			SodaExtraData extraInfo = SodaSDK.getInstance().getSodaExtraData();
			params.put("clientToken", SodaSDK.getInstance().getUToken().getToken());
			params.put("platform", ""+extraInfo.getGroupId()); // 平台标识
			params.put("serverId", ""+extraInfo.getServerId()); //玩家所在服务器ID

			String result = SodaHttpUtils.httpGet(SodaSDK.getInstance()
					.getLoginURL(), params);
			return parseLoginResult(result);
		} catch (Exception e) {
			Log.e("SodaSDK", "Sodaserver auth exception.", e);
			e.printStackTrace();
		}

		return new SServer();
	}
	/**
	 * The code is compared as the string "10000". A missing required field such as accountId or
	 * token throws JSONException and gives an empty SToken. channelId and connectId are optional
	 * and default to "", two constructor slots get "", and one gets the code.
	 */
	private static SToken parseAuthResult(String result) {
		if (result == null || TextUtils.isEmpty(result)) {
			return new SToken();
		}
		try {
			JSONObject jsonObj = new JSONObject(result);

			final String code = jsonObj.getString("code");
			if (!("10000".equals(code))) {
				Log.d("SodaSDK", "auth failed. the state is " + code);
				return new SToken();
			}
			JSONObject objVal = jsonObj.getJSONObject("obj");
			return new SToken(

					objVal.getString("accountId"),
					objVal.getString("thirdId"), "",
					objVal.getString("thirdName"), objVal.getString("token"),
					objVal.getString("ext"),
					"", code,
					objVal.has("channelId") ? objVal.getString("channelId") : "",
					objVal.has("connectId") ? objVal.getString("connectId") : ""
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new SToken();
	}

	/**
	 * Needs port and createRole in obj. Any missing field or a code other than "10000" gives an
	 * empty SServer.
	 */
	private static SServer parseLoginResult(String result) {
		if (result == null || TextUtils.isEmpty(result)) {
			return new SServer();
		}
		try {
			JSONObject jsonObj = new JSONObject(result);
			final String code = jsonObj.getString("code");
			if (!("10000".equals(code))) {
				Log.d("SodaSDK", "login failed. the state is " + code);
				return new SServer();
			}
			JSONObject objVal = jsonObj.getJSONObject("obj");
			return new SServer(
					objVal.getString("port"),
					objVal.getString("createRole")
			);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return new SServer();
	}

	/**
	 * Unlike the other parsers, this one reads code as an int and returns null on failure. Any
	 * error, including a missing orderId, falls to that null, while extra, goodsCode and price
	 * default to "", the given code and "1.0".
	 */
	private static SOrder parseOrderResult(String defaultGoodsCode,String result) {
		try {
			JSONObject jsonObj = new JSONObject(result);
			int state = jsonObj.getInt("code");
			if (state != 10000) {
				Log.d("SodaSDK", "get order failed. the state is " + state);
				return null;
			}
			
			JSONObject objVal = jsonObj.getJSONObject("obj");
			return new SOrder(objVal.getString("orderId"), objVal.optString(
					"extra", ""), objVal.optString("goodsCode", defaultGoodsCode),
					objVal.optString("price", "1.0"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
