/*
 * Runs on a worker thread: uploads each saved crash slot file, then a new logcat dump, logging any
 * exception. The finally block always ends the process with status 1.
 */
package com.elvorix.report;

import android.content.Context;

import com.elvorix.download.AppLogger;

final class CrashSendTask implements Runnable {
    private String url;
    private Context context;

    CrashSendTask(String url, Context context) {
        this.url = url;
        this.context = context;
    }

    public final void run() {
        try {
            CrashReporter.uploadCrashFiles(this.url, this.context);
            CrashReporter.uploadAdbLog(this.url, this.context);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("got exception on collect:" + e.toString());
        } finally {
            System.exit(1);
        }
    }
}
