/*
 * Builds GET URLs for analytics events and sends each one on its own thread through ReportTask or
 * LinearReportTask. The senders share static state. url must start with "http", or events are
 * dropped; init sets it through setUrl. launchId is made once, from the time of the first event
 * sent, and reused for the rest of the process. reportLinear also sends the milliseconds since its
 * own previous call.
 */
package com.elvorix.report;

import com.elvorix.AppContext;
import com.elvorix.download.AppLogger;

public class EventReporter {
    private static String url = "";
    private static long lastReportTime;
    private static String launchId;

    public static void setUrl(String reportUrl) {
        AppLogger.debug("set event report url : " + reportUrl);
        url = reportUrl;
    }

    /**
     * The query holds app, launchId, version, deviceId, event, params and the send time. params is
     * empty when null and is otherwise added as given.
     */
    public static void report(final Integer event, final String params) {
        if (!(url == null || url.isEmpty() || !url.startsWith("http"))) {
            // Set on the first event actually sent, then kept, so all events from one process
            // share a launchId.
            if (launchId == null) {
                StringBuilder sb = new StringBuilder();
                launchId = sb.append(System.currentTimeMillis()).append("").toString();
            }
            String reportParams = params == null ? "" : params;
            String urlStr = new StringBuilder().append(url).append("?app=").append(AppContext.getPackageName()).append("&launchId=").append(launchId).append("&v=").append(AppContext.getVersionCode()).append("&deviceId=").append(AppContext.getDeviceId()).append("&event=").append(event).append("&params=").append(reportParams).append("&time=").append(System.currentTimeMillis()).toString();
            new Thread(new ReportTask(urlStr)).start();
        }
    }

    public static void reportLinear(final Integer event, final String params) {
        // The first call has no previous time, so it goes through report with no interval
        // parameter.
        if (lastReportTime == 0) {
            report(event, params);
        } else {
            // milliseconds since the previous linear report
            final Integer interval = Integer.valueOf((int) (System.currentTimeMillis() - lastReportTime));
            if (!(url == null || url.isEmpty() || !url.startsWith("http"))) {
                if (launchId == null) {
                    StringBuilder sb = new StringBuilder();
                    launchId = sb.append(System.currentTimeMillis()).append("").toString();
                }
                String reportParams = params == null ? "" : params;
                String urlStr = new StringBuilder().append(url).append("?app=").append(AppContext.getPackageName()).append("&launchId=").append(launchId).append("&v=").append(AppContext.getVersionCode()).append("&deviceId=").append(AppContext.getDeviceId()).append("&event=").append(event).append("&params=").append(reportParams).append("&time=").append(System.currentTimeMillis()).append("&interval=").append(interval).toString();
                new Thread(new LinearReportTask(urlStr)).start();
            }
        }
        // Updated even when url is unset and nothing was sent, so the next interval counts from
        // this call.
        lastReportTime = System.currentTimeMillis();
    }

    /**
     * Works like the later branch of reportLinear, but the caller gives the interval and
     * lastReportTime is left as it is.
     */
    private static void sendWithInterval(Integer event, String params, final Integer interval) {
        if (!(url == null || url.isEmpty() || !url.startsWith("http"))) {
            if (launchId == null) {
                StringBuilder sb = new StringBuilder();
                launchId = sb.append(System.currentTimeMillis()).append("").toString();
            }
            final String reportParams = params == null ? "" : params;
            String urlStr = new StringBuilder().append(url).append("?app=").append(AppContext.getPackageName()).append("&launchId=").append(launchId).append("&v=").append(AppContext.getVersionCode()).append("&deviceId=").append(AppContext.getDeviceId()).append("&event=").append(event).append("&params=").append(reportParams).append("&time=").append(System.currentTimeMillis()).append("&interval=").append(interval).toString();
            new Thread(new LinearReportTask(urlStr)).start();
        }
    }

    public static String getUrl() {
        return url;
    }
}
