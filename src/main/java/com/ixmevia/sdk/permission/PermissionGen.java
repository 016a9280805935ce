/*
 * Built as with(activity).addRequestCode(code).permissions(...).request(). Below Android M, or
 * when every permission is already held, the @PermissionSuccess method runs at once. Otherwise the
 * system prompt asks only for the denied permissions, and the activity must pass its result to
 * onRequestPermissionsResult, which picks success or failure. invoke finds the handlers by
 * reflection, matching annotation and request code, and calls them with no arguments.
 */
package com.ixmevia.sdk.permission;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.permission.utils.PermissionUtils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.List;

/**
 * Runtime permission request whose outcome calls the activity's @PermissionSuccess or
 * @PermissionFail method with the request's code.
 */
public class PermissionGen {
    private final Activity activity;
    private int requestCode;
    private String[] permissions;

    private PermissionGen(Activity activity) {
        this.activity = activity;
    }

    public static PermissionGen with(Activity activity) {
        return new PermissionGen(activity);
    }

    public PermissionGen addRequestCode(int requestCode) {
        this.requestCode = requestCode;
        return this;
    }

    public PermissionGen permissions(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public void request() {
        // Below M, permissions are granted at install, so nothing is checked.
        if (!PermissionUtils.isOverMarshmallow()) {
            invoke(activity, PermissionSuccess.class, requestCode);
            return;
        }
        List<String> denied = PermissionUtils.findDeniedPermissions(activity, permissions);
        if (denied.isEmpty()) {
            invoke(activity, PermissionSuccess.class, requestCode);
        } else {
            // Only the missing permissions are requested; with two asked and one held, the prompt
            // shows one.
            activity.requestPermissions(denied.toArray(new String[0]), requestCode);
        }
    }

    public static boolean isNeedPermissions(Activity activity, String[] permissions) {
        return PermissionUtils.isOverMarshmallow()
                && !PermissionUtils.findDeniedPermissions(activity, permissions).isEmpty();
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
                                                  int[] grantResults) {
        // An empty result means the request was interrupted, which grants nothing.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            // One denial fails the whole request: results {GRANTED, DENIED} call @PermissionFail.
            if (result != PackageManager.PERMISSION_GRANTED) {
                granted = false;
            }
        }
        invoke(activity, granted ? PermissionSuccess.class : PermissionFail.class, requestCode);
    }

    private static void invoke(Activity activity, Class<? extends Annotation> type, int requestCode) {
        // getDeclaredMethods lists only the activity class's own methods, not inherited ones, but
        // it does include private ones, which setAccessible then allows to be called.
        for (Method method : activity.getClass().getDeclaredMethods()) {
            Annotation annotation = method.getAnnotation(type);
            if (annotation == null) {
                continue;
            }
            // Every call passes PermissionSuccess or PermissionFail as type, so whichever cast
            // runs matches the annotation.
            int code = annotation instanceof PermissionSuccess ? ((PermissionSuccess) annotation).requestCode()
                    : ((PermissionFail) annotation).requestCode();
            if (code != requestCode) {
                continue;
            }
            try {
                method.setAccessible(true);
                // Each matching method runs, so two handlers with the same code both fire; a
                // handler that takes parameters throws here and is logged.
                method.invoke(activity);
            } catch (Exception e) {
                Log.e("SodaSDK", "can not call permission handler " + method.getName(), e);
            }
        }
    }
}
