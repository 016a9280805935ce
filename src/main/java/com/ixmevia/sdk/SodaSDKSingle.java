package com.ixmevia.sdk;

import com.ixmevia.sdk.log.Log;

/**
 * Single-game mode (SODA_SINGLE_GAME). This app records no pending orders, so there is no
 * automatic task to stop and results are only logged.
 */
public class SodaSDKSingle {
    private static SodaSDKSingle instance;

    public static SodaSDKSingle getInstance() {
        if (instance == null) {
            instance = new SodaSDKSingle();
        }
        return instance;
    }

    /**
     * Does nothing: single-game mode records no pending orders, so there is no task to stop.
     */
    public void stopAutoTask() {
    }

    /**
     * The result only reaches the log; no listener is called.
     */
    public void handleResult(int code, String msg) {
        Log.d("SodaSDK", "single game result. code:" + code + ";msg:" + msg);
    }
}
