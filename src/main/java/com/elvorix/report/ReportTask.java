/*
 * Sends one GET to a ready-made event URL, with 3 s connect and read timeouts, and logs a non-200
 * reply or any exception; there is no retry and no result.
 */
package com.elvorix.report;

import com.elvorix.download.AppLogger;
import com.elvorix.download.HttpRequest;

import java.net.HttpURLConnection;

final class ReportTask implements Runnable {
    private String url;

    ReportTask(String url) {
        this.url = url;
    }

    public final void run() {
        try {
            if (HttpURLConnection.HTTP_OK != HttpRequest.get(this.url).connectTimeout(3000).readTimeout(3000).code()) {
                AppLogger.error("failed report url : " + this.url);
            }
        } catch (Exception e) {
            AppLogger.error("failed report url : " + this.url + " exception:" + e.toString());
        }
    }
}
