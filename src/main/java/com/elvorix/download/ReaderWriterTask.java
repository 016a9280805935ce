/*
 * Same copy through processor.copy as the buffered variant, but built on FlushableTask, which
 * receives only a Flushable target and no close flag.
 */
package com.elvorix.download;

import java.io.Flushable;
import java.io.Reader;
import java.io.Writer;

final class ReaderWriterTask extends FlushableTask {
	private HttpRequest processor;

	private Reader reader;

	private Writer writer;

	ReaderWriterTask(HttpRequest processor, Flushable target, Reader reader, Writer writer) {
		super(target);

		this.processor = processor;
		this.reader = reader;
		this.writer = writer;
	}

	@Override
	protected final Object execute() {
		return processor.copy(reader, writer);
	}
}
