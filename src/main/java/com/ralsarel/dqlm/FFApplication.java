/*
 * Connects the app's lifecycle to the SodaSDK singleton. Each lifecycle override first runs the
 * parent class's handling and then forwards the same event to SodaSDK. Two private helpers work
 * out whether the current process is the app's main process by comparing its process name with the
 * package name.
 */
package com.ralsarel.dqlm;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Configuration;

import com.elvorix.common.JamApplication;
import com.valratec.mobile.activity.Lhwl_Application;
import com.ixmevia.sdk.SodaSDK;

public class FFApplication extends Lhwl_Application {

    @Override
    public void onCreate() {
        super.onCreate();
        // JamApplication is set up before SodaSDK, so SodaSDK's creation hooks run after both
        // parent and JamApplication initialization.
        JamApplication.initOnCreate(this);
        SodaSDK.getInstance().onAppCreateAll(this);
        SodaSDK.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // super runs first so the base context is attached before SodaSDK receives it.
        SodaSDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SodaSDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        SodaSDK.getInstance().onTerminate();
    }

    /**
     * Returns true both when the process name matches the package name and when the lookup throws,
     * so an error is treated as the main process.
     */
    private boolean isMainProcess(Context context) {
        try {
            String packageName = context.getPackageName();
            String processName = getCurrentProcessName(context);
            return packageName.equals(processName);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 获取当前进程名
     */
    private String getCurrentProcessName(Context context) {
        int pid = android.os.Process.myPid();
        String processName = "";
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // The loop keeps the name of the last entry whose pid matches; with no match the result
        // stays the empty string, which never equals a package name.
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
            }
        }
        return processName;
    }

}
