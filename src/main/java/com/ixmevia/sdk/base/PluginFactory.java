package com.ixmevia.sdk.base;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.elvorix.AppContext;
import com.ixmevia.sdk.SDKParams;
import com.ixmevia.sdk.SDKTools;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.log.Log;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Reads the SDK's config assets and creates the plug-ins that plugin.json names.
 */
public class PluginFactory {
    private static final String SDK_PARAMS_FILE = "developer_config.properties";
    private static final String LOCALIZATION_FILE = "soda_localization.properties";

    private static PluginFactory instance;

    private SDKParams sdkParams;

    public static PluginFactory getInstance() {
        if (instance == null) {
            instance = new PluginFactory();
        }
        return instance;
    }

    /**
     * Runs in Application.attachBaseContext, where only the base context works; plugin.json is
     * read later, when the plug-ins are created, because AppContext needs the application context.
     */
    public void loadSDKParams(Context context) {
        sdkParams = new SDKParams(readAssetProperties(context, SDK_PARAMS_FILE));
    }

    /**
     * Loads on first use if attachBaseContext did not. A missing or unreadable file gives params
     * built from an empty map, never null.
     */
    public SDKParams getSDKParams(Context context) {
        if (sdkParams == null) {
            loadSDKParams(context);
        }
        return sdkParams;
    }

    /**
     * Never null: a missing package or an application with no meta-data gives an empty Bundle.
     */
    public Bundle getMetaData(Context context) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                return metaData;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new Bundle();
    }

    public Map<String, String> getLocalizedText(Context context) {
        return readAssetProperties(context, LOCALIZATION_FILE);
    }

    /**
     * The class named in plugin.json under "sdk" and the plug-in type, created with its public
     * no-argument constructor; null if none is named or it cannot be created.
     */
    public Object initPlugin(int type) {
        // Needs SodaSDK's context to be set first. The type number is looked up as its decimal
        // string.
        String className = AppContext.queryPluginConfig(SodaSDK.getInstance().getContext(), "sdk", String.valueOf(type));
        if (SDKTools.isNullOrEmpty(className)) {
            return null;
        }
        try {
            // Class.forName also runs the class's static initialisers. A constructor's exception
            // arrives wrapped, as a ReflectiveOperationException.
            return Class.forName(className).getConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            Log.e("SodaSDK", "can not create plugin " + className, e);
        }
        return null;
    }

    /**
     * Read as UTF-8, whereas Properties.load(InputStream) assumes ISO-8859-1. Any failure gives an
     * empty map.
     */
    private Map<String, String> readAssetProperties(Context context, String name) {
        Map<String, String> map = new HashMap<String, String>();
        try {
            InputStream in = context.getAssets().open(name);
            Properties props = new Properties();
            props.load(new InputStreamReader(in, Charset.forName("UTF-8")));
            in.close();
            for (String key : props.stringPropertyNames()) {
                map.put(key, props.getProperty(key));
            }
        } catch (Exception e) {
            Log.e("SodaSDK", "can not read asset " + name, e);
        }
        return map;
    }
}
