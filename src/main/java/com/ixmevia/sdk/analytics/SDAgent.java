package com.ixmevia.sdk.analytics;

import android.app.Activity;

/**
 * The SDK's own analytics agent; SodaSDK leaves it off (isUseSodaAnalytics).
 */
public class SDAgent {
    private static SDAgent instance;

    public static SDAgent getInstance() {
        if (instance == null) {
            instance = new SDAgent();
        }
        return instance;
    }

    /**
     * Starting the agent has no effect: the body is empty.
     */
    public void init(Activity activity) {
    }
}
