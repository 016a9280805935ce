/*
 * Copies characters from reader to writer in chunks of the request's bufferSize. Each chunk's
 * length is added to totalWritten and the progress callback runs after every write; the target and
 * closeTarget flag go to CloseableTask.
 */
package com.elvorix.download;

import java.io.Closeable;
import java.io.Reader;
import java.io.Writer;

final class CharCopyTask extends CloseableTask {

	private HttpRequest processor;

	private Reader reader;

	private Writer writer;

	CharCopyTask(HttpRequest processor, Closeable target, boolean closeTarget, Reader reader, Writer writer) {
		super(target, closeTarget);

		this.processor = processor;
		this.reader = reader;
		this.writer = writer;
	}

	@Override
	public final Object execute() {
		try {
			char[] buffer = new char[processor.bufferSize];
			int read;
			while ((read = reader.read(buffer)) != -1) {
				writer.write(buffer, 0, read);
				processor.totalWritten += read;

				// Update progress for every single read.
				processor.progress.execute();
			}

			return processor;
		} catch (Throwable thrown) {
			// Any failure, checked or not, is rethrown as the original throwable rather than
			// wrapped.
			throw sneakyThrow(thrown);
		}
	}

	// rethrows checked exceptions without declaring them
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so the throwable propagates unchanged; the return
		// type only lets callers write throw.
		throw (T) thrown;
	}
}
