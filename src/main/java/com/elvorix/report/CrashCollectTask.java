/*
 * Runs on a worker thread to upload any saved crash slot files, logging any exception it gets.
 * When built with exit true, it then ends the process with status 1, whether or not the upload
 * worked.
 */
package com.elvorix.report;

import android.content.Context;

import com.elvorix.download.AppLogger;

final class CrashCollectTask implements Runnable {
    private String url;
    private Context context;
    private boolean exit;

    CrashCollectTask(String url, Context context, boolean exit) {
        this.url = url;
        this.context = context;
        this.exit = exit;
    }

    public final void run() {
        try {
            CrashReporter.uploadCrashFiles(this.url, this.context);
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("got exception on collect crash logs:" + e.toString());
        } finally {
            if (this.exit) {
                System.exit(1);
            }
        }
    }
}
