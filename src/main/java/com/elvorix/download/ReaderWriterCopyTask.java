/*
 * Task that copies a buffered reader into a writer by delegating to processor.copy and returning
 * its result; the target and whether to close it go to CloseableTask.
 */
package com.elvorix.download;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.Writer;

final class ReaderWriterCopyTask extends CloseableTask {

	private HttpRequest processor;

	private BufferedReader reader;

	private Writer writer;

	ReaderWriterCopyTask(HttpRequest processor, Closeable target, boolean closeTarget, BufferedReader reader, Writer writer) {
		super(target, closeTarget);

		this.processor = processor;
		this.reader = reader;
		this.writer = writer;
	}

	@Override
	public final Object execute() {
		return processor.copy(reader, writer);
	}
}
