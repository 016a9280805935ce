/*
 * Feeds per-block callbacks into three shared atomic counters (bytes added, blocks failed, blocks
 * finished), so one poller can read totals across threads.
 */
package com.elvorix.download;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载器监听器实现
 */
final class SegmentListener implements TransferListener {
	private AtomicLong bytesDone;
	private AtomicInteger failedCount;
	private AtomicInteger finishedCount;

	/**
	 * Counters are held by reference, so instances built with the same objects add into the same
	 * totals.
	 */
	private SegmentListener(AtomicLong bytesDone, AtomicInteger failedCount,AtomicInteger finishedCount) {
		super();
		this.bytesDone = bytesDone;
		this.failedCount = failedCount;
		this.finishedCount = finishedCount;

	}
	
    /**
     * onFailure raises both counts, while onSuccess raises only the finished count.
     */
    @Override
    public final void onFailure() {
        failedCount.incrementAndGet();
        finishedCount.incrementAndGet();
    }

    @Override
    public final void onProgress(long done) {

        bytesDone.addAndGet(done);
    }

    @Override
    public final void onSuccess() {
        finishedCount.incrementAndGet();
    }
    
}
