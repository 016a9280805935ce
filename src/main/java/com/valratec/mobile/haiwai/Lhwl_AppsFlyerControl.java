/*
 * Wraps AppsFlyer calls behind the platform's isOpenAppsFLyer switch: when it is off, each
 * tracking method returns early and nothing reaches the AppsFlyer library. The AppsFlyer UID is
 * looked up once, kept in a static field and also registered as the customer user id, and
 * login-style events are sent under the name "af_login".
 */
package com.valratec.mobile.haiwai;

import android.content.Context;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.utils.UtilCom;

import java.util.HashMap;
import java.util.Map;

public class Lhwl_AppsFlyerControl {
	private static Lhwl_AppsFlyerControl mInstance;

	public static Lhwl_AppsFlyerControl getInstance() {
        if(mInstance == null) {
            mInstance = new Lhwl_AppsFlyerControl();
        }
        return mInstance;
    }

	public  static String track_appsflyer = "";
	/**
	 * Returns "" when tracking is off; otherwise fills the cache from the current activity when
	 * one exists, so an empty result can also mean no activity was ready yet.
	 */
	public String getTrack_appsflyerId(){
		if(!Lhwl_Platform.getInstance().isOpenAppsFLyer){
			return "";
		}
		
		if(TextUtils.isEmpty(track_appsflyer)){
			if(AppsFlyerLib.getInstance() != null && UtilCom.getInfo() != null && UtilCom.getInfo().getActivity() != null){
				setTrack_appsflyerUid(UtilCom.getInfo().getActivity());
			}
		}
		return track_appsflyer;
	}

	public void setTrack_appsflyerUid(Context context){
		if(!Lhwl_Platform.getInstance().isOpenAppsFLyer){
			return;
		}
		// Kept in the static cache so later getTrack_appsflyerId calls skip the lookup.
		track_appsflyer =  AppsFlyerLib.getInstance().getAppsFlyerUID(context);
		AppsFlyerLib.getInstance().setCustomerUserId(track_appsflyer);
	}

	public void onTrackRegEvent(Context context){
	}
  
	public void onTrackLoginEvent(Context context){
		if(!Lhwl_Platform.getInstance().isOpenAppsFLyer){
			return;
		}
		Map<String, Object> eventValue = new HashMap<String, Object>();

		/*
		 * 发送事件参数：
		 * 1、上下文对象
		 * 2、事件名称，AFInAppEventType.LOGIN：登录事件
		 * 3、其他键值对数据，参数可选为空
		 */
		AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);
	}
	/**
	 * The event name sent is always "af_login"; eventName only becomes a key mapped to "login",
	 * e.g. "reg" gives {"reg":"login"}.
	 */
	public void onTrackEvent(Context context, String eventName){
		if(!Lhwl_Platform.getInstance().isOpenAppsFLyer){
			return;
		}
		Map<String, Object> eventValue = new HashMap<String, Object>();

		/*
		 * 发送事件参数：
		 * 1、上下文对象
		 * 2、事件名称，AFInAppEventType.LOGIN：登录事件
		 * 3、其他键值对数据，参数可选为空
		 */
		eventValue.put(eventName, "login");
		AppsFlyerLib.getInstance().trackEvent(context, "af_login", eventValue);

	}
}
