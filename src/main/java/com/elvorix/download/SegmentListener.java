package com.elvorix.download;

import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 下载器监听器实现
 */
final class SegmentListener implements TransferListener {
	/**
	 * Byte total and the two counts are shared by all block threads of one download, so they are
	 * atomics updated without locks.
	 */
	private AtomicLong bytesDone;
	private AtomicInteger startedCount;
	private AtomicInteger finishedCount;

	private SegmentListener(AtomicLong bytesDone, AtomicInteger startedCount,AtomicInteger finishedCount) {
		super();
		this.bytesDone = bytesDone;
		this.startedCount = startedCount;
		this.finishedCount = finishedCount;

	}
	
    /**
     * onStart raises both counts, while onEnd raises only the finished count.
     */
    @Override
    public final void onStart() {
        startedCount.incrementAndGet();
        finishedCount.incrementAndGet();
    }

    @Override
    public final void onProgress(long done) {

        bytesDone.addAndGet(done);
    }

    @Override
    public final void onEnd() {
        finishedCount.incrementAndGet();
    }
    
}
