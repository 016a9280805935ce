/*
 * A singleton registry. initialize clears the map, reads the class list, and creates, initializes
 * and stores each plug-in; each on* method then calls the same hook on every stored plug-in in map
 * order. A class that cannot be loaded, has no public no-argument constructor or is not a
 * PluginBase is logged and skipped, so the rest still load.
 */
package com.ixmevia.sdk.utils;

import android.content.Intent;
import android.content.res.Configuration;

import com.elvorix.AppContext;
import com.ixmevia.sdk.SDKTools;
import com.ixmevia.sdk.SodaUnityContext;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Creates the game plug-ins listed in plugin.json ("game" / "plugins", comma-separated class
 * names) and forwards the game activity's lifecycle to them. Each is kept under its simple class
 * name.
 */
public class PluginsUtils {
    private static PluginsUtils instance;

    /**
     * LinkedHashMap keeps insertion order, so hooks reach plug-ins in list order. Two classes with
     * the same simple name share one entry: the later instance sits at the first one's position.
     */
    public Map<String, PluginBase> pluginsMap = new LinkedHashMap<String, PluginBase>();

    public static PluginsUtils getInstance() {
        if (instance == null) {
            instance = new PluginsUtils();
        }
        return instance;
    }

    public void initialize(SodaUnityContext context) {
        // Clearing first makes a second initialize replace the set rather than add to it; the old
        // plug-ins get no onDestroy here.
        pluginsMap.clear();
        // split drops trailing empty strings but keeps inner ones: "A,,B" gives A, an empty string
        // and B, and the empty one is skipped below.
        for (String className : AppContext.queryPluginConfig(context, "game", "plugins").split(",")) {
            if (SDKTools.isNullOrEmpty(className)) {
                continue;
            }
            try {
                Class<?> type = Class.forName(className.trim());
                PluginBase plugin = (PluginBase) type.getConstructor().newInstance();
                plugin.initialize(context);
                // Stored only after initialize returns, so a plug-in whose initialize throws is
                // left out.
                pluginsMap.put(type.getSimpleName(), plugin);
            } catch (Exception e) {
                AppUtils.logE("can not create plugin " + className + ": " + e);
            }
        }
    }

    public void onCreate() {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onCreate();
        }
    }

    public void onStart() {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onStart();
        }
    }

    public void onStop() {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onStop();
        }
    }

    public void onResume() {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onResume();
        }
    }

    public void onPause() {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onPause();
        }
    }

    public void onRestart() {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onRestart();
        }
    }

    public void onNewIntent(Intent intent) {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onNewIntent(intent);
        }
    }

    public void onActivityConfigurationChanged(Configuration configuration) {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onActivityConfigurationChanged(configuration);
        }
    }

    public void onActivityBackPressed() {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onActivityBackPressed();
        }
    }

    public void onDestroy() {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        for (PluginBase plugin : pluginsMap.values()) {
            plugin.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
