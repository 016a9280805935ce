/*
 * init asks PluginFactory for the analytics plug-in and keeps the object, or null if none is named
 * or it cannot be created; each call replaces the earlier one.
 */
package com.ixmevia.sdk.plugin;

import com.ixmevia.sdk.base.Constants;
import com.ixmevia.sdk.base.PluginFactory;

/**
 * Holds the analytics plug-in, if plugin.json names one.
 */
public class SodaAnalytics {
    private static SodaAnalytics instance;

    private Object plugin;

    public static SodaAnalytics getInstance() {
        if (instance == null) {
            instance = new SodaAnalytics();
        }
        return instance;
    }

    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_ANALYTICS);
    }
}
