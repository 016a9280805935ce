/*
 * Sends one GET to a ready-made interval event URL, with 3 s connect and read timeouts, and logs
 * the URL on a non-200 reply or any exception, with no retry.
 */
package com.elvorix.report;

import com.elvorix.download.AppLogger;
import com.elvorix.download.HttpRequest;

import java.net.HttpURLConnection;

final class LinearReportTask implements Runnable {
    private String url;

    LinearReportTask(String url) {
        this.url = url;
    }

    public final void run() {
        try {
            if (HttpURLConnection.HTTP_OK != HttpRequest.get(this.url).connectTimeout(3000).readTimeout(3000).code()) {
                AppLogger.error("failed report linear url : " + this.url);
            }
        } catch (Exception e) {
            AppLogger.error("failed report linear url : " + this.url + " exception:" + e.toString());
        }
    }
}
