package com.ixmevia.sdk;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Application proxy named in the SODA_APPLICATION_PROXY_NAME / SODA_Game_Application meta-data.
 */
public interface IApplicationListener {
    void onProxyAttachBaseContext(Context base);

    void onProxyConfigurationChanged(Configuration config);

    void onProxyCreate();

    void onProxyTerminate();
}
