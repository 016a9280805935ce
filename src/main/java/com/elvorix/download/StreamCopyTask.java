/*
 * Reads input into a bufferSize byte array and writes each chunk to output. It adds each chunk's
 * length to totalWritten, runs progress after every chunk, and returns the request once input is
 * exhausted.
 */
package com.elvorix.download;

import java.io.Closeable;
import java.io.InputStream;
import java.io.OutputStream;

final class StreamCopyTask extends CloseableTask {

	private HttpRequest processor;

	private InputStream input;

	private OutputStream output;

	StreamCopyTask(HttpRequest processor, Closeable target, boolean closeTarget, InputStream input, OutputStream output) {
		super(target, closeTarget);

		this.processor = processor;
		this.input = input;
		this.output = output;
	}

	@Override
	public final Object execute() {
		try {
			byte[] buffer = new byte[processor.bufferSize];
			int read;
			while ((read = input.read(buffer)) != -1) {
				output.write(buffer, 0, read);
				// totalWritten counts bytes; for example, reads of 8192 and 100 bytes add 8292 and
				// trigger two progress calls.
				processor.totalWritten += read;

				// Update progress for every single read.
				processor.progress.execute();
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
