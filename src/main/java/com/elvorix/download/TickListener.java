/*
 * Declares onTick, the no-argument hook CountdownTask calls on the UI thread once per elapsed
 * interval.
 */
package com.elvorix.download;

public interface TickListener {

    void onTick();
}
