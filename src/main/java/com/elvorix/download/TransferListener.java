package com.elvorix.download;

/**
 * Transfer lifecycle: onProgress with byte counts, then onSuccess or onFailure.
 */
public interface TransferListener {
    void onFailure();

    void onProgress(long transferredBytes);

    void onSuccess();
}
