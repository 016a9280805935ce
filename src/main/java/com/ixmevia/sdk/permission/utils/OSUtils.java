package com.ixmevia.sdk.permission.utils;

import android.text.TextUtils;

public class OSUtils {
    /**
     * MIUI sets this system property; its permission prompts also apply below Android M.
     */
    public static boolean isMIUI() {
        try {
            // SystemProperties is reached by reflection. Any failure counts as not MIUI.
            Class<?> properties = Class.forName("android.os.SystemProperties");
            String version = (String) properties.getMethod("get", String.class).invoke(null, "ro.miui.ui.version.name");
            return !TextUtils.isEmpty(version);
        } catch (Exception e) {
            return false;
        }
    }
}
