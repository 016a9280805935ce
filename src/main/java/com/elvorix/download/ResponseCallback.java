/*
 * Receives the status, response body and error text from the HTTP tasks.
 */
package com.elvorix.download;

public interface ResponseCallback {
    void onResult(int status, String response, String errMsg);
}
