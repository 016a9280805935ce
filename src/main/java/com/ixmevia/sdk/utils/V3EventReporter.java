package com.ixmevia.sdk.utils;

import com.elvorix.AppContext;
import com.elvorix.report.EventReporter;

import org.json.JSONException;

/**
 * Gives the event reporter its URL when the game activity starts without the launcher having set
 * it, by the launcher's rule: scheme and host of the config's "bdm" plus /sa/1.gif.
 */
public class V3EventReporter {
    public static void init() throws JSONException {
        String url = EventReporter.getUrl();
        if (url == null || url.isEmpty()) {
            String bdm = AppContext.platformConfig.getString("bdm");
            EventReporter.setUrl(bdm.substring(0, bdm.indexOf("/", bdm.indexOf("//") + 2)) + "/sa/1.gif");
        }
    }
}
