/*
 * Holds a running switch, volatile so a write from one thread reaches readers on others.
 */
package com.elvorix.report;

public final class TailFlag {
    public volatile boolean running;
}
