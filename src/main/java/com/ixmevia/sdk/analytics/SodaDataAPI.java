/*
 * Reports a device-install event to a remote endpoint on each call, flagging whether the
 * first-install flag was still set. A lazily created singleton loads that persisted flag when it
 * is constructed. trackInstallation reads the flag, persists false, posts device details as JSON
 * on a new thread, and returns the value it read.
 */
package com.ixmevia.sdk.analytics;

import android.app.Application;
import android.content.Context;
import android.os.Build;

import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.analytics.data.PersistentLoader;
import com.ixmevia.sdk.analytics.data.persistent.PersistentFirstTrackInstallation;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.utils.GUtils;
import com.ixmevia.sdk.utils.SodaHttpUtils;

import java.util.HashMap;
import java.util.Map;

public class SodaDataAPI {

    /**
     * Created on the first getInstance call, and later calls return that same object.
     */
    private static SodaDataAPI _instance;

    private final PersistentFirstTrackInstallation mFirstTrackInstallation;

    SodaDataAPI(Context context) {
        PersistentLoader.initLoader(context);

        // If this is null, trackInstallation returns false and sends nothing.
        mFirstTrackInstallation = (PersistentFirstTrackInstallation)PersistentLoader.loadPersistent("first_track_installation");
    }

    public static SodaDataAPI getInstance() {
        // The application is fetched on every call but used only when the instance is first
        // created.
        Application application = SodaSDK.getInstance().getApplication();

        if (_instance == null) {
            _instance = new SodaDataAPI(application);
        }
        return _instance;
    }

    public boolean trackInstallation() {

        if (mFirstTrackInstallation != null) {

            final boolean isFirstTrackInstallation = mFirstTrackInstallation.get();
            // The flag is cleared before the request is sent, so a later call reports "N" even if
            // this post fails.
            mFirstTrackInstallation.commit(false);

            // For example, a fresh install sends "Y" and every later call sends "N".
            final String bFirst = isFirstTrackInstallation ? "Y" : "N";

            // The network request runs off the calling thread, so the return value does not wait
            // for the post.
            Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        Map<String, String> params = new HashMap<>();

                        params.put("uuid", GUtils.getDeviceID(SodaSDK.getInstance().getApplication()));
                        params.put("name", android.os.Build.PRODUCT);
                        params.put("model", android.os.Build.BRAND + " " + android.os.Build.MODEL);
                        params.put("os", "Android");
                        params.put("version", "" + android.os.Build.VERSION.SDK_INT);
                        params.put("first", bFirst);
                        params.put("bundleId", SodaSDK.getInstance().getApplication().getPackageName());

                        // The path is appended to the base URL without adding a separator.
                        String urlPath = SodaSDK.getInstance().getSodaUrl() + "api/v2/event/device_track";
                        Log.d("SodaSDK", "track:" + urlPath + " " + params);
                        SodaHttpUtils.httpPostByJson(urlPath, params);
                    }
            });
            thread.start();

            return isFirstTrackInstallation;
        }

        return false;
    }
}
