/*
 * init stores the share plug-in PluginFactory creates, or null when plugin.json names none or
 * creation fails.
 */
package com.ixmevia.sdk.plugin;

import com.ixmevia.sdk.base.Constants;
import com.ixmevia.sdk.base.PluginFactory;

/**
 * Holds the share plug-in, if plugin.json names one.
 */
public class SodaShare {
    private static SodaShare instance;

    private Object plugin;

    public static SodaShare getInstance() {
        if (instance == null) {
            instance = new SodaShare();
        }
        return instance;
    }

    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_SHARE);
    }
}
