package com.elvorix.report;

import android.os.Build;

import com.elvorix.download.AppLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts a logcat dump, reads the flag once and ends the dump. No output is read or sent, and url
 * is not used.
 */
final class LogcatTailTask implements Runnable {
    private TailFlag flag;
    private String url;

    LogcatTailTask(TailFlag flag, String url) {
        this.flag = flag;
        this.url = url;
    }

    public final void run() {
        try {
            Process process = Runtime.getRuntime().exec(Build.VERSION.SDK_INT <= 15 ? "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s" : "logcat -d -v time");
            new BufferedReader(new InputStreamReader(process.getInputStream()));
            boolean running = this.flag.running;
            // Nothing reads the dump, so the child is ended and its streams closed here.
            process.destroy();
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("tailing logcat report got exception:" + e.toString());
        }
    }
}
