/*
 * Builds the app-wide state that other code reads through static fields and getters: a persistent
 * device identifier, the package name, and JSON settings from the platform.json, package.json and
 * plugin.json assets. initGlobal should run first, from the Application, because getVersionCode
 * reads packageConfig and getPackageName returns null until it has run. The device ID is worked
 * out once, saved to SharedPreferences and cached in memory. Plugin settings load lazily on the
 * first query. Read and parse failures are logged or shown as a toast rather than thrown.
 */
package com.elvorix;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.elvorix.download.FileUtils;
import com.elvorix.download.Logger;

import java.io.StringWriter;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class AppContext {

    private static String deviceIdKeyAlias = "device_id";
    /**
     * The same string names both the SharedPreferences file and the key inside it.
     */
    private static String deviceIdKey = deviceIdKeyAlias;
    private static String deviceId = "";

    private static Integer cachedVersionCode;

    public static String versionJsonText = "";

    public static Integer emulatorInfo = -1;

    public static JSONObject packageConfig;

    public static JSONObject platformConfig;

    public static JSONObject pluginConfig;

    private static String packageName;
    public static Intent launchIntent;

    public AppContext() {

    }

    /**
     * Does the same work as the tail of initGlobal, without loading any config.
     */
    private static void initDeviceAndPackage(Context appContext) {
        getDeviceID(appContext);
        packageName = appContext.getPackageName();
    }

    /**
     * Returns a name-based UUID derived from the telephony device ID, or null when the call fails
     * or gives nothing; any exception, for example a missing permission, is swallowed.
     */
    private static String getDeviceIdFromTelephony(Context context) {
        String deviceId = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            deviceId = telephonyManager.getDeviceId();

            if (deviceId != null) {
                // Hashing makes a fixed-format 36-character UUID string, so the raw hardware ID is
                // never stored as it is.
                deviceId = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
            }
        } catch (Exception e) {
        }
        if (deviceId == null || deviceId.length() == 0)
            deviceId = null;

        return deviceId;
    }

    /**
     * Same hashing scheme as the telephony variant, applied to Settings.Secure.ANDROID_ID; returns
     * null on failure.
     */
    private static String getDeviceIdFromAndroidId(Context context) {
        String deviceId = null;

        try {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            if (deviceId != null) {
                deviceId = UUID.nameUUIDFromBytes(deviceId.getBytes("utf8")).toString();
            }
        } catch (Exception e) {
        }

        if (deviceId == null || deviceId.length() == 0)
            deviceId = null;

        return deviceId;
    }

    /**
     * Resolves the ID in order: in-memory cache, saved preference, hashed ANDROID_ID, hashed
     * telephony ID, then a random UUID, so the result is never null.
     */
    public static String getDeviceID(Context context) {
        // An empty string counts as unset, and the field starts as "", so the first call always
        // goes into the synchronized block.
        if (deviceId != null && !deviceId.isEmpty())
            return deviceId;
        synchronized (AppContext.class) {
            final SharedPreferences preferences = context.getSharedPreferences(deviceIdKey, Context.MODE_PRIVATE);
            // A value found here was saved with its dashes already removed, so the later replace
            // leaves it unchanged.
            deviceId = preferences.getString(deviceIdKey, null);
            if (deviceId == null) {
                deviceId = getDeviceIdFromAndroidId(context);
            }
            if (deviceId == null) {
                deviceId = getDeviceIdFromTelephony(context);
            }
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString();
            }

            // Removes dashes, e.g. a 36-character UUID becomes 32 hex characters.
            deviceId = deviceId.replaceAll("-", "");
            // apply() writes in the background; the value is saved on every slow-path call, even
            // when it was just read back.
            preferences.edit().putString(deviceIdKey, deviceId).apply();
        }
        return deviceId;
    }

    public static String getDeviceId() {
        return deviceId;
    }

    public static String getPackageName() {
        return packageName;
    }

    /**
     * Returns 0 when packageConfig is null or has no "versionCode" entry; otherwise the stored
     * string is parsed as an int.
     */
    public static Integer getVersionCode() {
        try {
            if (AppContext.packageConfig != null) {
                String versionCode = AppContext.packageConfig.getString("versionCode");
                return Integer.parseInt(versionCode);
            }
            return 0;
        } catch (JSONException e) {
            return 0;
        }
    }

    /**
     * Each config is parsed only while its field is null, so repeat calls skip reading the assets
     * again.
     */
    public static void initGlobal(Application app) {
        try {
            if (AppContext.platformConfig == null) {
                StringWriter writer = new StringWriter();
                // A failure here jumps to the catch and skips packageConfig, the device ID and the
                // package name.
                FileUtils.readAssetText(app.getResources(), "platform.json", writer);
                String config = writer.toString();
                AppContext.platformConfig = new JSONObject(config);
                writer.close();
            }
            if (AppContext.packageConfig == null) {
                StringWriter writer = new StringWriter();
                FileUtils.readAssetText(app.getResources(), "package.json", writer);
                String config = writer.toString();
                AppContext.packageConfig = new JSONObject(config);
                writer.close();
            }
            getDeviceID(app);
            AppContext.packageName = app.getPackageName();
        } catch (Exception e) {
            e.printStackTrace();
            Logger.showToast(app, "Can not init application, please contact the Admin. " + e.toString());
        }
    }

    /**
     * Returns the string at pluginConfig[moduleName][key], or "" when the file, module or key is
     * missing or any JSON step fails.
     */
    public static String queryPluginConfig(Context context, String moduleName, String key) {
        // pluginConfig stays null after a failed load, so the next call tries to read the asset
        // again.
        if (pluginConfig == null) {
            StringWriter writer = new StringWriter();
            try {
                FileUtils.readAssetText(context.getApplicationContext().getResources(), "plugin.json", writer);
                String config = writer.toString();
                pluginConfig = new JSONObject(config);
            } catch (Exception e) {
                e.printStackTrace();
                Logger.logError("queryPluginConfig " + e.toString());
                return "";
            }
        }
        try {
            // Checking with has() first keeps a missing module or key from raising JSONException;
            // the result is simply "".
            if (pluginConfig.has(moduleName)) {
                JSONObject pluginInfo = pluginConfig.getJSONObject(moduleName);
                if (pluginInfo.has(key))
                    return pluginInfo.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
            Logger.logError("queryPluginConfig " + e.toString());
        }
        return "";
    }
}
