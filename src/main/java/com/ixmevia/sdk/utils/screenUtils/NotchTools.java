/*
 * Lets an activity's window draw into the display cutout, and reports two heights the game lays
 * out around: the system status bar and the cutout's top inset. One shared instance is created on
 * the first request.
 */
package com.ixmevia.sdk.utils.screenUtils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

/**
 * Full-screen layout that reaches into the display cutout, and the heights the game lays out
 * around.
 */
public class NotchTools {
    private static NotchTools instance;

    public static NotchTools getFullScreenTools() {
        if (instance == null) {
            instance = new NotchTools();
        }
        return instance;
    }

    /**
     * Below Android 9 (API 28) there is no cutout mode, so the window is left as it is.
     * Short-edges mode lets content reach into the cutout in both portrait and landscape.
     */
    public void fullScreenUseStatus(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowManager.LayoutParams params = activity.getWindow().getAttributes();
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(params);
        }
    }

    /**
     * Looks up the system's status_bar_height dimension by name; gives 0 when the resource is not
     * found.
     */
    public int getStatusHeight(Window window) {
        Resources res = window.getContext().getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }

    public int getNotchHeight(Window window) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Root insets are null until the decor view is attached, so before that this returns
            // 0.
            WindowInsets insets = window.getDecorView().getRootWindowInsets();
            DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
            if (cutout != null) {
                return cutout.getSafeInsetTop();
            }
        }
        return 0;
    }
}
