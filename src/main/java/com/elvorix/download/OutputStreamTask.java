/*
 * Task whose execution passes output to processor.receive and returns that call's result; the
 * target and close flag go to CloseableTask.
 */
package com.elvorix.download;

import java.io.Closeable;
import java.io.OutputStream;

final class OutputStreamTask extends CloseableTask {

	private HttpRequest processor;

	private OutputStream output;

	OutputStreamTask(HttpRequest processor, Closeable target, boolean closeable, OutputStream output) {
		super(target, closeable);

		this.processor = processor;
		this.output = output;
	}

	@Override
	protected final Object execute() {
		return processor.receive(output);
	}
}
