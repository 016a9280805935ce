/*
 * init creates the download plug-in through PluginFactory and stores it. The field is null when
 * plugin.json names none or it fails to build.
 */
package com.ixmevia.sdk.plugin;

import com.ixmevia.sdk.base.Constants;
import com.ixmevia.sdk.base.PluginFactory;

/**
 * Holds the download plug-in, if plugin.json names one.
 */
public class SodaDownload {
    private static SodaDownload instance;

    private Object plugin;

    public static SodaDownload getInstance() {
        if (instance == null) {
            instance = new SodaDownload();
        }
        return instance;
    }

    public void init() {
        plugin = PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_DOWNLOAD);
    }
}
