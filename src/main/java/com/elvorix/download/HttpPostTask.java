/*
 * Runs one HTTP POST on an AsyncTask background thread and reports status, body and error text to
 * a ResponseCallback on the main thread. The constructor fixes the body. doPost sends it as UTF-8,
 * using the timeout field for both connect and read. onPostExecute unpacks the resulting
 * three-slot array into the callback.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import java.io.UnsupportedEncodingException;

public final class HttpPostTask extends  AsyncTask<Object[], Integer, Object[]> {
    private  String url;
    private String body;
    private boolean enabled;
    private ResponseCallback callback;
    private int timeout = 10000;

    private HttpPostTask(String url, ResponseCallback callback, String... params) {
        super();
        this.url = url;
        this.callback = callback;

        // Two or more params are treated as key, value pairs and URL-encoded through buildQuery. A
        // single param is sent as the raw body, and no params throw
        // ArrayIndexOutOfBoundsException. If encoding fails, body stays null and doPost reports
        // status -1.
        if (params.length > 1) {
            try {
                this.body = HttpHelper.buildQuery(params);
            } catch (UnsupportedEncodingException e) {
               Logger.log(e);
            }
        }else{
            this.body = params[0];
        }
    }

    private void setTimeout(int timeout) {
        this.timeout = timeout;

    }

    private void setEnabled(boolean enabled) {
    }

    private void notifyResult(Object[] results) {

        final int status = (Integer) results[0];
        final String response = (String) results[1];
        final String errMsg = (String) results[2];
        if (null != callback) {
            callback.onResult(status, response, errMsg);
        }
    }

    private Object[] doPost() {

        Object[] ret = new Object[3];
        try {
            String url = this.url;
            String body = this.body;
            int timeout = this.timeout;
            Logger.log("start http post:" + url + " with timeout:"
                    + timeout);
            ret[1] = HttpRequest.post(url).connectTimeout(timeout).readTimeout(timeout).send(body.getBytes("UTF-8")).body("UTF-8");
            // Status 0 means only that no exception was thrown; the HTTP code is not compared with
            // 200 as it is in HttpGetTask.
            ret[0] = 0;
            ret[2] = null;

        } catch (Exception e) {
            e.printStackTrace();
            ret[0] = -1;
            ret[1] = null;
            ret[2] = e.toString();
        }
        return ret;

    }


    @Override
    protected final Object[] doInBackground(Object[]... unused) {
        return doPost();
    }

    @Override
    protected final void onPostExecute(Object[] result) {
        if (null != callback) {
            callback.onResult((Integer) result[0], (String) result[1], (String) result[2]);
        }
    }



}
