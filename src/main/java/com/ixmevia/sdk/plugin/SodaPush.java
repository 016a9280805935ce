/*
 * init replaces the stored push plug-in with a new one from PluginFactory, or with null when none
 * can be created.
 */
package com.ixmevia.sdk.plugin;

import com.ixmevia.sdk.base.Constants;
import com.ixmevia.sdk.base.PluginFactory;

/**
 * Holds the push plug-in, if plugin.json names one.
 */
public class SodaPush {
    private static SodaPush instance;

    private Object plugin;

    public static SodaPush getInstance() {
        if (instance == null) {
            instance = new SodaPush();
        }
        return instance;
    }

    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_PUSH);
    }
}
