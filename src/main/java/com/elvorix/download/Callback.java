/*
 * Declares one no-argument method, onCallback, for an object notified without any data.
 */
package com.elvorix.download;

public interface Callback {

    void onCallback();
}
