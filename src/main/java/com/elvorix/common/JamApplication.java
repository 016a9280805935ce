/*
 * Runs the app's startup setup when the Application is created, and exposes it as a static method
 * that another Application can call. initOnCreate keeps a fixed order: class loader, global
 * context and crash reporting, event 100, then paths and asset extraction, then event 102.
 */
package com.elvorix.common;

import android.app.Application;

import com.elvorix.AppContext;
import com.elvorix.report.EventReporter;
import com.elvorix.report.CrashReporter;
import com.elvorix.download.AssetExtractor;
import com.elvorix.download.FileUtils;

public class JamApplication extends Application {
    /**
     * Holds the class loader of whichever Application was last passed to initOnCreate.
     */
    public static ClassLoader pluginClassLoader;

    public static native int bin(String path, String key, String compress);

    public static native int file(String path);

    public static void initOnCreate(Application app){
        pluginClassLoader = app.getClassLoader();

        AppContext.initGlobal(app);
        CrashReporter.init(app);
        EventReporter.report(100, "");
        FileUtils.initPaths(app);
        AssetExtractor.init(app);
        EventReporter.report(102, "");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initOnCreate(this);
    }
}
