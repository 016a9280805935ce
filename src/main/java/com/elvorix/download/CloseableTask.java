package com.elvorix.download;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;

/**
 * After the work, flushes the target if it can be flushed and closes it when closeTarget is set.
 */
abstract class CloseableTask extends RethrowingCallable {
	private Closeable target;

	private boolean closeTarget;

	protected CloseableTask(Closeable target, boolean closeTarget) {
		this.target = target;
		this.closeTarget = closeTarget;
	}

	@Override
	protected void cleanup() throws IOException {
		// The target is flushed before it is closed, so buffered output is written while it is
		// still open.
		if (target instanceof Flushable) {
			((Flushable) target).flush();
		}
		// With closeTarget false the caller keeps the target open and owns its closing.
		if (closeTarget) {
			target.close();
		}
	}
}
