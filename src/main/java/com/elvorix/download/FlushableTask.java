/*
 * Hook for RethrowingCallable that flushes the target in cleanup and never closes it, unlike
 * CloseableTask.
 */
package com.elvorix.download;

import java.io.Flushable;
import java.io.IOException;

/**
 * After the work, flushes the target.
 */
abstract class FlushableTask extends RethrowingCallable {
	private Flushable target;

	protected FlushableTask(Flushable target) {
		this.target = target;
	}

	@Override
	protected void cleanup() throws IOException {
		target.flush();
	}
}
