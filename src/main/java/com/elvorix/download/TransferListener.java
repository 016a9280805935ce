package com.elvorix.download;

/**
 * Transfer lifecycle: onStart once, onProgress with byte counts, then onEnd.
 */
public interface TransferListener {
    void onStart();

    void onProgress(long transferredBytes);

    void onEnd();
}
