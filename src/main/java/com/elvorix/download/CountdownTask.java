/*
 * Runs a timed tick loop as an AsyncTask. doInBackground sleeps the given interval, decrements an
 * atomic counter and publishes the time each sleep began. onProgressUpdate, which AsyncTask runs
 * on the UI thread, passes each tick on to the TickListener. The loop ends when the counter
 * reaches zero or the thread is interrupted.
 */
package com.elvorix.download;

import android.os.AsyncTask;

import java.util.concurrent.atomic.AtomicInteger;

public final class CountdownTask extends AsyncTask<Integer, Long, Void> {

    private TickListener listener;

    /**
     * 剩余的心跳次数
     */
    private final AtomicInteger counter = new AtomicInteger();

    /**
     * @param listener
     */
    public CountdownTask(TickListener listener) {
        this.listener = listener;
    }

    /**
     * @param params 心跳间隔（毫秒），可选的心跳次数
     * @return
     */
    @Override
    protected final Void doInBackground(Integer... params) {
        // params[0] is required and is the sleep interval in milliseconds; the count defaults to
        // one tick. Example: execute(500, 3) sleeps 500 ms three times and publishes three ticks.
        // A count of 0 publishes nothing.
        int tick = params[0];
        long startTime;
        counter.set(1);
        if (params.length > 1) {
            counter.set(params[1]);
        }
        int remaining = counter.get();
        // A negative count keeps decrementing away from zero, so the loop goes on until the thread
        // is interrupted.
        while (remaining != 0) {
            try {
                startTime = System.currentTimeMillis();
                Thread.sleep(tick);
                // The counter is read fresh on each pass, so a set() made by another method
                // changes how many ticks remain.
                remaining = counter.decrementAndGet();
                publishProgress(startTime);
            } catch (InterruptedException e) {
                Logger.log(e);
                return null;
            }
        }
        return null;
    }

    /**
     * @param values Long[]
     */
    @Override
    protected final void onProgressUpdate(Long... values) {
        TickListener listener = this.listener;
        System.currentTimeMillis();
        values[0].longValue();
        // The listener is called with no arguments, so the published start time is not passed on.
        listener.onTick();
    }

    private void startCounter() {
        counter.set(1);
    }

    /**
     * @param lastTick 最近一次的心跳
     */
    private void notifyTick(Long... lastTick) {
        TickListener listener = this.listener;
        System.currentTimeMillis();
        lastTick[0].longValue();
        listener.onTick();
    }

    private void stopCounter() {
        counter.set(2);
    }
}
