/*
 * Runs a batch of DownloadTask objects on an AsyncTask worker thread and tells the listener
 * whether any of them failed. doInBackground passes the list to downloadBatch, which downloads
 * each task in turn and packs the failure count and the failed tasks into an array. onPostExecute
 * then hands that array to notifyResult on the main thread.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * Downloads a list of tasks in the background and reports the result to a listener.
 */

public final class BatchDownloadTask extends AsyncTask {
    public BatchDownloadTask(TransferListener listener) {
        this.listener = listener;
    }

    private TransferListener listener;

    private void notifyResult(Object result) {
        Object[] objs;
        objs = (Object[]) result;
        // Slot 0 holds the number of failed tasks, so any nonzero count is reported through
        // onFailure.
        int error = (Integer) objs[0];
        if (error != 0) {
            listener.onFailure();
        } else {
            listener.onSuccess();
        }
    }

    private Object[] downloadBatch(List<DownloadTask>... params) {
        List<DownloadTask> tasks = params[0];
        DownloadResult result;
        List<DownloadTask> errorTasks = new ArrayList<>();
        // Slot 0 gets the failure count and slot 1 the list of failed tasks; notifyResult reads
        // only slot 0.
        Object[] objs = new Object[2];
        for (DownloadTask task : tasks) {
            result = DownloadManager.download(task, new PackageUtils(this));
            if (result.code != 0) {
                errorTasks.add(task);
                Logger.error("Download failed: " + task.url + " " + result.message);
            }
        }
        objs[0] = errorTasks.size();
        objs[1] = errorTasks;
        return objs;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        // The task list must be the first argument passed to execute.
        return downloadBatch((List<DownloadTask>) params[0]);
    }

    @Override
    protected final void onPostExecute(Object s) {
        notifyResult(s);
    }

    void publishProgress(Long[] values) {
        super.publishProgress((Object[]) values);
    }
}
