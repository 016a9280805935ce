/*
 * Combines device queries with a progress relay. getScreenMetrics caches the real display size in
 * a static array on first use, getScreenSize fills a caller's array on every call, and
 * getNetworkType maps the active connection to a NetworkType constant. As a ProgressListener, an
 * instance built with a PatchTask and a file index forwards each three-value progress update to
 * that task, with the index put in front.
 */
package com.elvorix.download;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

@SuppressWarnings("unused")
public class DeviceInfo implements ProgressListener {

    /**
     * 缓存的屏幕宽高
     */
    static int[] sScreenMetrics;

    /**
     * Set only by the two-argument constructor; onProgress needs it to be non-null.
     */
    private PatchTask task;

    private Long fileIndex;

    public DeviceInfo() {
    }

    /**
     * @param task      PatchTask
     * @param fileIndex Long
     */
    @SuppressWarnings("unused")
    DeviceInfo(PatchTask task, Long fileIndex) {
        this.task = task;
        // File index passed first in every progress publication.
        this.fileIndex = fileIndex;
    }

    /**
     * 获取屏幕宽高，只在第一次调用时计算
     *
     * @param activity Activity
     * @return int[]
     */
    public static int[] getScreenMetrics(Activity activity) {
        if (sScreenMetrics == null) {
            DisplayMetrics metrics = new DisplayMetrics();
            // Below API 17 the metrics object is never filled, and whatever the fresh
            // DisplayMetrics holds is cached and returned.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
            }
            sScreenMetrics = new int[]{metrics.widthPixels, metrics.heightPixels};
        }
        return sScreenMetrics;
    }

    /**
     * @param context Context
     * @return int
     */
    @SuppressWarnings("unused")
    private static int getNetworkType(Context context) {
        // Returns NONE when there is no active network, otherwise a NetworkType constant.
        int network = NetworkType.UNKNOWN;
        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (null == networkInfo) {
            return NetworkType.NONE;
        }
        int networkType = networkInfo.getType();
        // Connection types other than Wi-Fi and mobile keep the UNKNOWN value set above.
        if (networkType == ConnectivityManager.TYPE_WIFI) {
            network = NetworkType.WIFI;
        } else if (networkType == ConnectivityManager.TYPE_MOBILE) {
            int subType = networkInfo.getSubtype();
            TelephonyManager telManager = (TelephonyManager) context.getSystemService(Context
                    .TELEPHONY_SERVICE);
            // LTE maps to FOUR_G, UMTS and HSDPA to THREE_G, EVDO_0 to THREE_G, and CDMA and every
            // other subtype to TWO_G. Roaming lowers LTE and EVDO_0 to TWO_G. Example: an HSPA
            // subtype falls to the default and gives TWO_G.
            switch (subType) {
                case TelephonyManager.NETWORK_TYPE_LTE:
                    network = telManager.isNetworkRoaming() ? NetworkType.TWO_G
                            : NetworkType.FOUR_G;
                    break;
                case TelephonyManager.NETWORK_TYPE_UMTS:
                case TelephonyManager.NETWORK_TYPE_HSDPA:
                    network = NetworkType.THREE_G;
                    break;
                case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    network = telManager.isNetworkRoaming() ? NetworkType.TWO_G
                            : NetworkType.THREE_G;
                    break;
                case TelephonyManager.NETWORK_TYPE_CDMA:
                    network = telManager.isNetworkRoaming() ? NetworkType.TWO_G
                            : NetworkType.TWO_G;
                    break;
                default:
                    network = NetworkType.TWO_G;
                    break;
            }
        }
        return network;
    }

    /**
     * @param context
     * @param outSize 用于接收屏幕宽高
     */
    @SuppressWarnings("unused")
    public static void getScreenSize(Context context, int[] outSize) {

        WindowManager windowManager = (WindowManager) context.getSystemService(Context
                .WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int screenWidth;
        int screenHeight;
        // From API 17 getRealSize gives the full display size, including system decoration areas.
        // On API 13 to 16 getSize is used, and older versions read width and height directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point displaySize = new Point();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                display.getRealSize(displaySize);
            } else {
                display.getSize(displaySize);
            }
            screenWidth = displaySize.x;
            screenHeight = displaySize.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }

        // outSize must have room for at least two entries: width at index 0 and height at index 1.
        outSize[0] = screenWidth;
        outSize[1] = screenHeight;
    }

    /**
     * @param values Long[]
     */
    @Override
    public void onProgress(Long[] values) {
        // values must hold at least three entries, and they are passed on after the file index in
        // this order: index, values[0], values[1], values[2].
        task.publishProgress(fileIndex, values[0], values[1], values[2]);
    }
}
