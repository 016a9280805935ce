/*
 * Passes each SDK log call straight to android.util.Log with the caller's tag. init and destroy do
 * nothing, so no call order is needed.
 */
package com.ixmevia.sdk.log;

import android.content.Context;

/**
 * The SDK's log, written to android.util.Log.
 */
public class Log {
    public static void init(Context context) {
    }

    public static void d(String tag, String msg) {
        android.util.Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        android.util.Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable e) {
        android.util.Log.e(tag, msg, e);
    }

    public static void destroy() {
    }
}
