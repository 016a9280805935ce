/*
 * Copies from a buffered reader to an Appendable in chunks of bufferSize and returns the request.
 * Unlike the stream copies, it adds nothing to totalWritten and reports no progress.
 */
package com.elvorix.download;

import java.io.BufferedReader;
import java.io.Closeable;
import java.nio.Buffer;
import java.nio.CharBuffer;

final class ReaderAppendableTask extends CloseableTask {

	private HttpRequest processor;

	private BufferedReader reader;

	private Appendable appendable;

	ReaderAppendableTask(HttpRequest processor, Closeable target, boolean closeTarget, BufferedReader reader, Appendable appendable) {
		super(target, closeTarget);

		this.processor = processor;
		this.reader = reader;
		this.appendable = appendable;
	}

	@Override
	public final Object execute() {
		try {
			final CharBuffer buffer = CharBuffer.allocate(processor.bufferSize);
			int read;
			while ((read = reader.read(buffer)) != -1) {
				((Buffer) buffer).rewind();
				appendable.append(buffer, 0, read);
				((Buffer) buffer).rewind();
			}
			return processor;
		} catch (Throwable thrown) {
			// Checked I/O exceptions escape unchanged through sneakyThrow, without being wrapped.
			throw sneakyThrow(thrown);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
