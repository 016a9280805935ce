package com.elvorix.report;

import android.os.Build;

import com.elvorix.download.AppLogger;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * Starts a logcat dump and reads the flag once. No output is read or sent, and url is not used.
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
            new BufferedReader(new InputStreamReader(Runtime.getRuntime().exec(Build.VERSION.SDK_INT <= 15 ? "logcat -d -v time MyApp:v dalvikvm:v System.err:v *:s" : "logcat -d -v time").getInputStream()));
            boolean running = this.flag.running;
        } catch (Exception e) {
            e.printStackTrace();
            AppLogger.error("tailing logcat report got exception:" + e.toString());
        }
    }
}
