package com.ixmevia.sdk.utils;

import android.content.Context;

import com.elvorix.AppContext;

public class GUtils {
    /**
     * The launcher's device id, so the SDK and the event reports name the device alike.
     */
    public static String getDeviceID(Context context) {
        // Passes straight through, so the id has whatever form AppContext returns.
        return AppContext.getDeviceID(context);
    }
}
