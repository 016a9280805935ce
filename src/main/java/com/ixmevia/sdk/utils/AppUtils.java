/*
 * init keeps the activity used to open assets, so init must run before loadFromStreamingAssets. An
 * asset is read into memory in 4 KB chunks, and both log helpers use the "SodaSDK" tag.
 */
package com.ixmevia.sdk.utils;

import android.app.Activity;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class AppUtils {
    private static final String TAG = "SodaSDK";

    private static Activity activity;

    public static void init(Activity context) {
        activity = context;
    }

    /**
     * Unity's StreamingAssets are the APK's assets. Empty on failure, so the caller's JSON parse
     * fails instead of a null dereference.
     */
    public static byte[] loadFromStreamingAssets(String name) {
        try {
            // If init has not run, the null activity throws here; the exception is caught and the
            // method returns the empty array.
            InputStream in = activity.getAssets().open(name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at the end of the stream; a 4096-byte asset takes one full read and
            // then one -1.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            return out.toByteArray();
        } catch (Exception e) {
            logE("can not read streaming asset " + name + ": " + e);
            return new byte[0];
        }
    }

    public static void logD(String msg) {
        android.util.Log.d(TAG, msg);
    }

    public static void logE(String msg) {
        android.util.Log.e(TAG, msg);
    }
}
