/*
 * At startup, initialises Firebase, gives the control center the application context, and copies
 * string resources and manifest meta-data into static fields of Lhwl_BaseInfo. It then sets the
 * platform base URL and starts AppsFlyer tracking. The Lhwl_BaseInfo fields are filled first
 * because the AppsFlyer calls at the end read the sender ID and dev key from them.
 */
package com.valratec.mobile.activity;

import android.app.Application;
import android.util.Log;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.valratec.mobile.Lhwl_ControlCenter;
import com.valratec.mobile.haiwai.Lhwl_AppsFlyerControl;
import com.valratec.mobile.haiwai.Lhwl_FirebaseControl;
import com.valratec.mobile.haiwai.Lhwl_GooglePlayControl;
import com.valratec.mobile.net.service.BaseService;
import com.valratec.mobile.net.status.Lhwl_BaseInfo;
import com.valratec.mobile.statistics.util.Util;

import java.util.Map;

public class Lhwl_Application extends Application {
    String TAG = "Lhwl_Application";

    @Override
    public void onCreate() {
        super.onCreate();

        Lhwl_FirebaseControl
                .getInstance()
                .initFireBase(this);

        Lhwl_ControlCenter.getInstance().setContext(this);

        Lhwl_BaseInfo.fb_senderid = Util.getString(this, "fb_senderid");
        Lhwl_BaseInfo.appsf_dev_key = Util.getString(this, "appsf_dev_key");
        Lhwl_BaseInfo.gsdkVersion = Util.getString(this, "sdk_version");
        Lhwl_BaseInfo.facebook_app_id = Util.getString(this, "facebook_app_id");
        Lhwl_BaseInfo.agent_id = Util.getString(this, "agent_id");
        Lhwl_BaseInfo.site_id = Util.getString(this, "site_id");

        Lhwl_GooglePlayControl.getInstance().getGAid();

        // Concatenating with an empty string turns the int into its decimal text, so a meta-data
        // value of 1234 is stored as "1234".
        Lhwl_BaseInfo.gAppId = Util.getIntFromMetaData(this, "FF_APP_ID")+"";
        // String concatenation turns a null lookup result into the four-character text "null"
        // instead of leaving the field null.
        Lhwl_BaseInfo.gAppKey = Util.getStringFromMetaData(this, "FF_APP_KEY")+"";

        Lhwl_BaseInfo.buglyVersion = Util.getStringFromMetaData(this, "BUGLY_APP_VERSION")+"";

        BaseService.setUrl(Util.getString(this, "platform_url"));

        BaseService.testNetWork();

        // Each of the four callbacks only logs what it receives, so nothing in this class acts on
        // attribution data or errors.
        AppsFlyerConversionListener conversionListener = new AppsFlyerConversionListener() {
            @Override
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                Log.v(TAG, "onInstallConversionDataLoaded map=" + conversionData.toString());
            }

            @Override
            public void onInstallConversionFailure(String errorMessage) {
                Log.v(TAG, "onInstallConversionFailure s=" + errorMessage);

            }

            @Override
            public void onAppOpenAttribution(Map<String, String> attributionData) {
                Log.v(TAG, "onAppOpenAttribution map=" + attributionData.toString());
            }

            @Override
            public void onAttributionFailure(String errorMessage) {
                Log.v(TAG, "onAttributionFailure s=" + errorMessage);
            }
        };


        AppsFlyerLib.getInstance().setDebugLog(false);
        AppsFlyerLib.getInstance().init("", conversionListener, getApplicationContext());
        // Uses the sender ID read from resources above, so that assignment must stay before this
        // call.
        AppsFlyerLib.getInstance().enableUninstallTracking(Lhwl_BaseInfo.fb_senderid);

        // Tracking starts with the dev key read into Lhwl_BaseInfo earlier in onCreate.
        AppsFlyerLib.getInstance().startTracking(this, Lhwl_BaseInfo.appsf_dev_key);
        // Runs last, after AppsFlyer has been initialised and tracking has started.
        Lhwl_AppsFlyerControl.getInstance().setTrack_appsflyerUid(this);


    }
}
