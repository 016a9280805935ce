/*
 * Runs one HTTP GET on an AsyncTask background thread and hands the outcome to a ResponseCallback
 * on the main thread. doInBackground ignores its parameters and calls doGet, which fills a
 * three-slot array with status, body and error text. onPostExecute then unpacks that array into
 * the callback. Status is 0 for HTTP 200, the HTTP code for any other reply, and -1 when the
 * request throws.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import java.net.HttpURLConnection;

public final class HttpGetTask extends AsyncTask<Object[], Integer, Object[]> {
    private String url;
    private ResponseCallback callback;
    /**
     * Used as both the connect and the read timeout, in milliseconds; it stays 10000 unless
     * setTimeout runs first.
     */
    private int timeout = 10000;


    public HttpGetTask(String url, ResponseCallback callback) {
        super();
        this.url = url;
        this.callback = callback;
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    private void notifyResult(Object[] results) {

        final int status = (Integer) results[0];
        final String response = (String) results[1];
        final String errMsg = (String) results[2];
        if (null != callback) {
            callback.onResult(status, response, errMsg);
        }
    }

    private Object[] doGet() {
        try {
            String url = this.url;
            int timeout = this.timeout;

            Object[] tmp = new Object[3];
            Logger.log("start http get:" + url + " with timeout:"
                    + timeout);
            HttpRequest request = HttpRequest.get(url).connectTimeout(timeout).readTimeout(timeout);
            if (HttpURLConnection.HTTP_OK == request.code()) {
                tmp[0] = 0;
                tmp[1] = request.body("UTF-8");
                tmp[2] = null;
                Logger.log("start http get:" + url + " OK");
            } else {
                tmp[0] = request.code();
                tmp[1] = null;
                tmp[2] = "Http Got Exception" + " code:" + request.code();
                Logger.log("start http get:" + url + " http code:" + request.code());
            }
            return tmp;
        } catch (Exception e) {
            Logger.log(e);
            return new Object[]{-1, null, e.toString()};
        }
    }


    @Override
    protected final Object[] doInBackground(Object[]... params) {
        return doGet();
    }

    @Override
    protected final void onPostExecute(final Object[] result) {
        if (null != callback) {
            callback.onResult((Integer) result[0], (String) result[1], (String) result[2]);
        }
    }

}
