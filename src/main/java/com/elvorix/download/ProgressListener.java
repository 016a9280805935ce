/*
 * Callback for download progress, given as a variable list of Long values.
 */
package com.elvorix.download;

public interface ProgressListener {
    public void onProgress(Long...values);
}
