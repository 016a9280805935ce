package com.elvorix.report;

import android.content.Context;

/**
 * Default uncaught-exception handler set by CrashReporter.init: logs the crash, keeps it in a
 * crash slot, then hands the upload to JamService and ends the process.
 */
final class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Context context;

    CrashHandler(Context context) {
        this.context = context;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The crash is logged and stored before restartApp, which ends the process.
        CrashReporter.logCrash(thread, throwable);
        CrashReporter.saveCrash(context, thread, throwable);
        CrashReporter.restartApp();
    }
}
