/*
 * Process-wide singleton that sits between an Android game and its SDK plugins. Application
 * lifecycle calls fan out to proxy listeners built by reflection from manifest meta-data, activity
 * lifecycle calls fan out to registered activity callbacks, and SDK results fan out to registered
 * listeners. onAppAttachBaseContext has to run first, because it loads the params, meta-data and
 * localized text that the getters read; without them most getters fall back to null, "", 0 or a
 * default. Login and authentication run as AsyncTasks whose results come back on the main thread
 * through onPostExecute. Endpoint URLs come from the base URL plus a configured path, a configured
 * full value, or the server URL plus a fixed suffix.
 */
package com.ixmevia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.ixmevia.sdk.analytics.SDAgent;
import com.ixmevia.sdk.analytics.SodaDataAPI;
import com.ixmevia.sdk.base.IActivityCallback;
import com.ixmevia.sdk.base.ISODASDKListener;
import com.ixmevia.sdk.base.PluginFactory;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.platform.SodaExitListener;
import com.ixmevia.sdk.platform.SodaPlatform;
import com.ixmevia.sdk.plugin.SodaAnalytics;
import com.ixmevia.sdk.plugin.SodaDownload;
import com.ixmevia.sdk.plugin.SodaPay;
import com.ixmevia.sdk.plugin.SodaPush;
import com.ixmevia.sdk.plugin.SodaShare;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;
import com.ixmevia.sdk.verify.SodaProxy;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SodaSDK {
	/**
	 * 静态实例
	 */
	private static SodaSDK instance = null;

	private List<ISODASDKListener> listeners;// 事件监听列表
	/**
	 * Lifecycle callbacks forwarded from the host activity; setActivityCallback keeps out null and
	 * duplicates.
	 */
	private List<IActivityCallback> activityCallbacks;
	/**
	 * Rebuilt by onAppAttachBaseContext, which clears it first so a repeated attach does not
	 * register the same proxies twice.
	 */
	private List<IApplicationListener> applicationListeners;
	/**
	 * Current activity, set by init, attachBaseContext or setContext; it owns the exit dialog and
	 * is the fallback target of runOnMainThread.
	 */
	private Activity context;
	private Application application;
	/**
	 * Params loaded by PluginFactory; null until onAppAttachBaseContext has run, which is why most
	 * getters check it first.
	 */
	private SDKParams developInfo;
	private Bundle metaData;
	private SToken tokenData = null;
	private String sdkUserID = null;
	/**
	 * Value of SODA_BASE_URL, used as the prefix for the relative paths the endpoint getters read.
	 */
	private String sodaBaseUrl;
	private Map<String, String> localization;
	/**
	 * Result of trackInstallation, recorded once during onAppAttachBaseContext.
	 */
	private boolean bFirstInstall;
	/**
	 * Bound to the main looper when the object is built, so posted work runs on the UI thread
	 * whichever thread posts it.
	 */
	private Handler mainThreadHandler = new Handler(Looper.getMainLooper());
	private SodaExtraData sodaInfo;
	private SodaAntiParams antiInfo;

	/**
	 * Meta-data key holding a comma-separated list of proxy listener class names.
	 */
	private static final String APP_PROXY_NAME = "SODA_APPLICATION_PROXY_NAME";
	/**
	 * Meta-data key holding one class name, registered after the proxy list.
	 */
	private static final String APP_GAME_NAME = "SODA_Game_Application";
	/**
	 * Prefix put in front of class names that start with ".".
	 */
	private static final String DEFAULT_PKG_NAME = "com.ixmevia.sdk";

	/**
	 * Small initial capacities for the callback lists; they grow as callbacks are added.
	 */
	public SodaSDK() {
		listeners = new ArrayList<ISODASDKListener>();
		activityCallbacks = new ArrayList<IActivityCallback>(1);
		applicationListeners = new ArrayList<IApplicationListener>(2);
	}

	/**
	 * 获取插件实例
	 * 
	 * @return 返回插件实例
	 */
	public static SodaSDK getInstance() {
		// Created lazily on the first call; every later call returns the same object.
		if (instance == null) {
			instance = new SodaSDK();
		}
		return instance;
	}

	/**
	 * Returns null for an empty name or when loading or instantiating the class fails; the caller
	 * then skips it. The class needs an accessible no-argument constructor.
	 */
	private IApplicationListener newApplicationInstance(Application application, String className){
		if(className == null || SDKTools.isNullOrEmpty(className)) return null;
		// A relative name is resolved against the SDK package, e.g. ".GameApp" becomes
		// "com.ixmevia.sdk.GameApp".
		if (className.startsWith(".")) {
			className = DEFAULT_PKG_NAME + className;
		}
		try {
			Class<?> newClass = Class.forName(className);
			return (IApplicationListener)newClass.newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 验证结果
	 * 
	 * @param tokenData
	 */
	private void onAuthResult(SToken tokenData) {
		// Only a successful token is stored, but every listener is told of the result, failures
		// included.
		if (tokenData.isSuc()){
			setSToken(tokenData);
		}
		for (ISODASDKListener listener : listeners) {
			listener.onAuthResult(tokenData);
		}
	}

	/**
	 * 开始验证任务
	 */
	private void startAuthTask(String userID) {
		// On API 11 and later the task uses the shared thread pool, so it can run beside other
		// AsyncTasks rather than queuing on the default serial executor.
		AuthTask task = new AuthTask();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {userID});
		} else {
			task.execute(new String[] {userID});
		}
	}

	/**
	 * 开始登录任务
	 */
	private void startLoginTask(String userID) {
		// Started the same way as the auth task; the background step calls SodaProxy.login, and
		// the result reaches onServerLoginResult.
		LoginTask task = new LoginTask();
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[] {userID});
		} else {
			task.execute(new String[] {userID});
		}
	}

	/**
	 * Needs context to be set before it is called. The positive button does nothing beyond closing
	 * the dialog; the neutral one notifies the listener, finishes the activity, then ends the
	 * process. Labels come from getLocalization, so missing keys show "empty".
	 */
	public void showGameExitAlert(final SodaExitListener listener) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(SodaSDK.getInstance().getLocalization("quit_title"));
		dialog.setMessage(SodaSDK.getInstance().getLocalization("quit_content"));
		dialog.setCancelable(true);
		dialog.setPositiveButton(SodaSDK.getInstance().getLocalization("quit_tip1"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {

					}
				});

		dialog.setNeutralButton(SodaSDK.getInstance().getLocalization("quit_tip2"),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						if (null != listener) {
							listener.onGameExit();
						}
						context.finish();
						System.exit(0);
					}
				});
		dialog.show();
	}

	public void attachBaseContext(Activity activity, Context context) {
		// Remembers the activity, then gives every callback the wrapped base context.
		this.context = activity;
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.attachBaseContext(context);
			}
		}
	}

	public void auth(Activity activity, SodaExtraData data) {
		// Kept so that login can later write the chosen server id into it.
		sodaInfo = data;
		SodaPlatform.getInstance().login(activity);
	}

	public List<ISODASDKListener> getAllListeners() {
		return listeners;
	}

	/**
	 * Resolution order: base URL plus SODA_ANALYTICS_URL when both are non-empty; otherwise the
	 * configured value as it stands, even when empty; otherwise the server URL plus "/user"; null
	 * when none of these exist.
	 */
	public String getAnalyticsURL() {
		if (developInfo == null) {
			return null;
		}
		String sub = developInfo.getString("SODA_ANALYTICS_URL");
		if (sub != null && !sub.isEmpty() && sodaBaseUrl != null && !sodaBaseUrl.isEmpty()) {
			return sodaBaseUrl + sub;
		}else if (developInfo.contains("SODA_ANALYTICS_URL")) {
			return developInfo.getString("SODA_ANALYTICS_URL");
		} 
		String url = getSodaServerURL();
		if (url == null) {
			return null;
		}
		url += "/user";
		return url;
	}

	public SodaAntiParams getAntiInfo() {
		if (antiInfo == null) {
			antiInfo = new SodaAntiParams();
		}
		return antiInfo;
	}

	public int getAppID() {
		// 0 when params are not loaded or the key is missing.
		if (developInfo != null  && developInfo.contains("SODA_APPID")) {
			return developInfo.getInt("SODA_APPID");
		}
		return 0;
	}

	public String getAppKey() {
		if (developInfo != null  && developInfo.contains("SODA_APPKEY")) {
			return developInfo.getString("SODA_APPKEY");
		}
		return "";
	}

	public Application getApplication() {
		return application;
	}

	/**
	 * Same three-step resolution as getAnalyticsURL, with "/user/getToken" as the fallback suffix;
	 * isAuth depends on this returning non-null.
	 */
	public String getAuthURL() {
		if (developInfo == null) {
			return null;
		}
		String sub = developInfo.getString("SODA_AUTH_URL");
		if (sub != null && !sub.isEmpty() && sodaBaseUrl != null && !sodaBaseUrl.isEmpty()) {
			return sodaBaseUrl + sub;
		}else if (developInfo.contains("SODA_AUTH_URL")) {
			return developInfo.getString("SODA_AUTH_URL");
		} 

		String url = getSodaServerURL();
		if (url == null) {
			return null;
		}
		url += "/user/getToken";
		return url;
	}

	public Activity getContext() {
		return context;
	}

	public int getCurrChannel() {
		if (developInfo != null  && developInfo.contains("SODA_Channel")) {
			return developInfo.getInt("SODA_Channel");
		}
		return 0;
	}

	public String getCurrChannelName() {
		if (developInfo != null  && developInfo.contains("SODA_ChannelName")) {
			return developInfo.getString("SODA_ChannelName");
		}
		// Falls back to "soda" when no channel name is configured.
		return "soda";
	}

	public String getLocalization(String key) {
		// Missing map or key yields the literal text "empty", never null.
		if (localization == null || !localization.containsKey(key)) {
			return "empty";
		}

		return localization.get(key);
	}

	/**
	 * Falls back to the same "/user/getToken" suffix as getAuthURL.
	 */
	public String getLoginURL() {
		if (developInfo == null) {
			return null;
		}
		String sub = developInfo.getString("SODA_LOGIN_URL");
		if (sub != null && !sub.isEmpty() && sodaBaseUrl != null && !sodaBaseUrl.isEmpty()) {
			return sodaBaseUrl + sub;
		}else if (developInfo.contains("SODA_LOGIN_URL")) {
			return developInfo.getString("SODA_LOGIN_URL");
		} 
		String url = getSodaServerURL();
		if (url == null) {
			return null;
		}
		url += "/user/getToken";
		return url;
	}

	public Bundle getMetaData() {
		return metaData;
	}

	/**
	 * Same resolution as the other endpoints, with "/pay/getOrderID" as the fallback suffix.
	 */
	public String getOrderURL() {
		if (developInfo == null) {
			return null;
		}
		String sub = developInfo.getString("SODA_ORDER_URL");
		if (sub != null && !sub.isEmpty() && sodaBaseUrl != null && !sodaBaseUrl.isEmpty()) {
			return sodaBaseUrl + sub;
		}else if (developInfo.contains("SODA_ORDER_URL")) {
			return developInfo.getString("SODA_ORDER_URL");
		} 

		String url = getSodaServerURL();
		if (url == null) {
			return null;
		}
		url += "/pay/getOrderID";
		return url;
	}

	/**
	 * Built only from the server URL; unlike the endpoints above there is no per-key override.
	 */
	public String getPayCheckURL() {
		if (developInfo == null) {
			return null;
		}
		String url = getSodaServerURL();
		if (url == null) {
			return null;
		}
		url += "/pay/check";
		return url;
	}

	public String getPayCompleteURL() {
		if (developInfo == null) {
			return null;
		}
		String url = getSodaServerURL();
		if (url == null) {
			return null;
		}
		url += "/pay/complete";
		return url;
	}

	public String getPayPrivateKey() {
		if (developInfo != null  && developInfo.contains("SODA_PAY_PRIVATEKEY")) {
			return developInfo.getString("SODA_PAY_PRIVATEKEY");
		}
		return "";
	}

	public SDKParams getSDKParams() {
		return developInfo;
	}

	public String getSDKUserID() {
		return sdkUserID;
	}

	public String getSDKVersionCode() {
		if (developInfo != null  && developInfo.contains("SODA_SDK_VERSION_CODE")) {
			return developInfo.getString("SODA_SDK_VERSION_CODE");
		}
		return "";
	}

	public String getSDKVersionName() {
		if (developInfo != null  && developInfo.contains("SODA_SDK_VERSION_NAME")) {
			return developInfo.getString("SODA_SDK_VERSION_NAME");
		}
		return "";
	}

	public SodaExtraData getSodaExtraData() {
		return sodaInfo;
	}

	/**
	 * A blank value gives null. Trailing slashes are all stripped, so "srv//" becomes "srv" and
	 * appending "/pay/check" gives "srv/pay/check" with a single slash.
	 */
	public String getSodaServerURL() {
		if (developInfo != null  && developInfo.contains("SODASERVER_URL")) {
			String url = developInfo.getString("SODASERVER_URL");
			if (url == null || url.trim().length() == 0)
				return null;

			while (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			return url;
		}
		return null;
	}

	public String getSodaUrl(){
		return sodaBaseUrl;
	}


	public int getSubChannel() {
		if (developInfo != null  && developInfo.contains("SODA_Sub_Channel")) {
			return developInfo.getInt("SODA_Sub_Channel");
		}
		return 0;
	}

	public SToken getUToken() {
		return tokenData;
	}

	/**
	 * isUseSodaAnalytics returns false, so the analytics agent is skipped. The plugins start in a
	 * fixed order, and an exception stops the rest of them after it is printed.
	 */
	public void init(Activity activity) {
		this.context = activity;
		try {
			if (isUseSodaAnalytics()) {
				SDAgent.getInstance().init(activity);
			}
			SodaPush.getInstance().init();
			SodaUser.getInstance().init();
			SodaPay.getInstance().init();
			SodaShare.getInstance().init();
			SodaAnalytics.getInstance().init();
			SodaDownload.getInstance().init();
		}catch(Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isAuth() {
		// Authentication counts as enabled whenever an auth URL can be resolved.
		return getAuthURL()!=null;
	}	

	public boolean isGetOrder() {
		// The mere presence of DISABLE_SODAORDER turns ordering off, whatever its value.
		if(developInfo.contains("DISABLE_SODAORDER")){
			return false;
		}
		return getOrderURL()!=null;
	}

	public boolean isSDKShowSplash() {
		if(developInfo != null  && developInfo.contains("SODA_SDK_SHOW_SPLASH")){

			// Compared without regard to case, so "TRUE" counts; any other value means false.
			return "true".equalsIgnoreCase(developInfo.getString("SODA_SDK_SHOW_SPLASH"));
		}
		return false;
	}

	public boolean isSingleGame() {
		if (developInfo != null  && developInfo.contains("SODA_SINGLE_GAME")) {
			return developInfo.getBoolean("SODA_SINGLE_GAME");
		}
		return false;
	}

	public boolean isUseSodaAnalytics() {
		return false;
	}

	public boolean isbFirstInstall(){
		return bFirstInstall;
	}

	public void login(String serverId) {
		// The server id is recorded only if auth has already supplied extra data.
		if(sodaInfo != null){
			sodaInfo.setServerId(serverId);
		}
		startLoginTask("");
	}

	/**
	 * Forwarded unchanged to every activity callback, in registration order.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	public void onAntiResult(SodaAntiParams antiParams) {
		for (ISODASDKListener listener : listeners) {
			listener.onAntiResult(antiParams);
		}
	}

	/**
	 * Order matters here: multidex and logging first, then params, meta-data and text, then the
	 * proxies. Multidex and logging have their own try block, so their failure does not stop the
	 * params loading. A failure in the second block skips the remaining steps, but proxies already
	 * added still receive onProxyAttachBaseContext.
	 */
	public void onAppAttachBaseContext(Application application, Context base) {
		this.application = application;
		try{
			MultiDex.install(base);
			Log.init(base);
		}catch(Exception e) {
			e.printStackTrace();
		}
		applicationListeners.clear();
		try {
			PluginFactory.getInstance().loadSDKParams(base);
			developInfo = PluginFactory.getInstance().getSDKParams(base);
			metaData =  PluginFactory.getInstance().getMetaData(base);
			localization = PluginFactory.getInstance().getLocalizedText(base);
			sodaBaseUrl = developInfo.getString("SODA_BASE_URL");
			if(metaData.containsKey(APP_PROXY_NAME)){
				String appNames = metaData.getString(APP_PROXY_NAME);
				// Entries register in list order and empty ones are skipped; "a,,.b" registers a,
				// then com.ixmevia.sdk.b.
				String[] proxyNames = appNames.split(",");
				for(String proxyName : proxyNames){
					if(TextUtils.isEmpty(proxyName)) continue;
					Log.d("SodaSDK","add a new application listener:" + proxyName);
					IApplicationListener proxy = newApplicationInstance(application,proxyName);
					if(proxy != null)
					applicationListeners.add(proxy);
				}
			}
			if(metaData.containsKey(APP_GAME_NAME)){
				String appName = metaData.getString(APP_GAME_NAME);
				IApplicationListener proxy = newApplicationInstance(application,appName);
				if(proxy != null) {
					Log.e("SodaSDK","add a game application listener:" + appName);
					applicationListeners.add(proxy);
				}
			}

			// The install flag is read last, so an earlier exception leaves it false.
			bFirstInstall =  SodaDataAPI.getInstance().trackInstallation();
		}catch(Exception e) {
			e.printStackTrace();
		}

		for (IApplicationListener proxy : applicationListeners) {
			proxy.onProxyAttachBaseContext(base);
		}
	}

	public void onAppConfigurationChanged(Application application, Configuration configuration) {
		for (IApplicationListener proxy : applicationListeners) {
			proxy.onProxyConfigurationChanged(configuration);
		}
	}

	public void onAppCreate(Application application) {
		this.application = application;
		for (IApplicationListener proxy : applicationListeners) {
			proxy.onProxyCreate();
		}
	}

	/**
	 * Only listeners that implement IFullApplicationListener take part in this extra step.
	 */
	public void onAppCreateAll(Application application) {
		for (IApplicationListener proxy : applicationListeners) {
			if(proxy instanceof IFullApplicationListener){
				((IFullApplicationListener)proxy).onProxyCreateAll();
			}
		}
	}

	public void onBackPressed() {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onBackPressed();
			}
		}
	}

	public void onServerLoginResult(SServer sServer) {
		for (ISODASDKListener listener : listeners) {
			listener.onLoginResult(sServer);
		}
	}

	public void onConfigurationChanged(Configuration configuration) {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onConfigurationChanged(configuration);
			}
		}
	}

	public void onCreate() {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onCreate();
			}
		}
	}

	public void onCustomCallResult(String customResult) {
		for (ISODASDKListener listener : listeners) {
			listener.onCustomCallResult(customResult);
		}
	}

	public void onDestroy() {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onDestroy();
			}
		}
		// In single-game mode the automatic task is stopped after every callback has seen
		// onDestroy.
		if (getInstance().isSingleGame()) {
			SodaSDKSingle.getInstance().stopAutoTask();
		}
	}

	/**
	 * Listeners get the raw login result first; when an auth URL exists that result becomes the
	 * user id for the auth task, whose outcome arrives later through onAuthResult.
	 */
	public void onLoginResult(String result) {
		for (ISODASDKListener listener : listeners) {
			listener.onSDKLoginResult(result);
		}
		if (isAuth()) startAuthTask(result);
	}

	public void onLogout() {
		for (ISODASDKListener listener : listeners) {
			listener.onLogout();
		}
	}

	public void onNewIntent(Intent intent) {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onNewIntent(intent);
			}
		}
	}

	public void onPause() {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onPause();
			}
		}
	}

	public void onPayResult(PayParams payParams) {
	}

	public void onProductQueryResult(List<ProductQueryResult> productQueryResults) {
		for (ISODASDKListener listener : listeners) {
			listener.onProductQueryResult(productQueryResults);
		}
	}

	public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onRequestPermissionResult(requestCode, permissions, grantResults);
			}
		}
	}

	public void onRestart() {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onRestart();
			}
		}
	}

	/**
	 * In single-game mode the handling is posted to the main thread, so it runs after this method
	 * returns; the listeners below are called at once on the caller's thread.
	 */
	public void onResult(final int code, final String msg) {
		Log.d("SodaSDK", "onResult in SodaSDK. code:" + code + ";msg:" + msg);
		if (getInstance().isSingleGame()) {
			runOnMainThread(new Runnable(){
				@Override
				public void run() {
					SodaSDKSingle.getInstance().handleResult(code, msg);
				}
			});
		}
		for (ISODASDKListener listener : listeners) {
			listener.onResult(code, msg);
		}
	}

	public void onResume() {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onResume();
			}
		}
	}

	public void onStart() {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onStart();
			}
		}
	}

	public void onStop() {
		if (activityCallbacks != null) {
			for (IActivityCallback callback : activityCallbacks) {
				callback.onStop();
			}
		}
	}

	public void onSwitchAccount() {
		for (ISODASDKListener listener : listeners) {
			listener.onSwitchAccount();
		}
	}

	/**
	 * Same flow as onLoginResult: listeners first, then re-authentication for the new user id when
	 * an auth URL exists.
	 */
	public void onSwitchAccount(String userID) {
		for (ISODASDKListener listener : listeners) {
			listener.onSwitchAccount(userID);
		}
		if (isAuth()) {
			startAuthTask(userID);
		}
	}

	/**
	 * Proxies are told first, and the log is destroyed only after them, so they can still log.
	 */
	public void onTerminate() {
		for (IApplicationListener proxy : applicationListeners) {
			proxy.onProxyTerminate();
		}
		Log.destroy();
	}

	/**
	 * Always posts through the handler, so the runnable is queued even when the caller is already
	 * on the main thread.
	 */
	public void runOnMainThread(Runnable runnable) {
		if (mainThreadHandler != null) {
			mainThreadHandler.post(runnable);
		} else if (context != null){
			context.runOnUiThread(runnable);
		}
	}

	public void setActivityCallback(IActivityCallback callback) {
		if (!activityCallbacks.contains(callback) && callback != null) {
			activityCallbacks.add(callback);
		}
	}
	
	public void setContext(Activity context) {
		this.context = context;
	}

	/**
	 * 设置插件消息接收器
	 * 
	 * @param listener
	 *            消息接收器
	 */
	public void setSDKListener(ISODASDKListener listener) {

		// Null and already registered listeners are ignored, so each listener is called once per
		// event.
		if (!listeners.contains(listener) && listener != null) {
			listeners.add(listener);
		}
	}

	/**
	 * The SDK user id is taken from the token, so the two always change together.
	 */
	public void setSToken(SToken tokenData) {
		this.sdkUserID = tokenData.getSdkUserID();
		this.tokenData = tokenData;
	}
	/**
	 * 验证任务
	 */
	class AuthTask extends AsyncTask<String, Void, SToken> {
		@Override
		protected SToken doInBackground(String... params) {
			String userID = params[0];
			Log.d("SodaSDK", "begin to auth...");
			return SodaProxy.auth(userID);
		}

		@Override
		protected void onPostExecute(SToken tokenData) {
			onAuthResult(tokenData);
		}
	}

	/**
	 * Same shape as AuthTask, with the resulting server passed to onServerLoginResult on the main
	 * thread.
	 */
	class LoginTask extends AsyncTask<String, Void, SServer> {
		@Override
		protected SServer doInBackground(String... params) {
			Log.d("SodaSDK", "begin to auth...");
			return SodaProxy.login();
		}

		@Override
		protected void onPostExecute(SServer server) {
			onServerLoginResult(server);
		}
	}
}
