package com.elvorix.download;

/**
 * The result of a download task
 */
public final class DownloadResult {
    /**
     * Error code, 0 for success
     */
    public int code = 0;
    /**
     * Null on success; otherwise holds the reason for the failure.
     */
    public String message = null;

    public DownloadTask task;
}
