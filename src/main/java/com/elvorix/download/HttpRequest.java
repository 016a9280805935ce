/*
 * get and post open a connection with that method, and the timeout setters return this so calls
 * can be chained. send opens the request body on first use and copies bytes into it. code closes
 * that body before reading the status, so any body is complete before the response starts. receive
 * picks the normal or error stream by status and copies it out, and body collects it into memory
 * and decodes it. Byte copies run through StreamCopyTask and character copies through
 * CharCopyTask, each given this request.
 */
package com.elvorix.download;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One HTTP request over HttpURLConnection. I/O errors leave every method as IOExceptionWrapper.
 */
public class HttpRequest {
	/**
	 * Read when send first creates the EncodingOutputStream, so a change takes effect only before
	 * the first send.
	 */
	int bufferSize = 8192;

	long totalWritten;

	Action progress = Action.NO_OP;

	private HttpURLConnection connection;

	private EncodingOutputStream output;

	private HttpRequest(CharSequence url, String method) {
		try {
			connection = (HttpURLConnection) new URL(url.toString()).openConnection();
			connection.setRequestMethod(method);
		} catch (IOException e) {
			throw new IOExceptionWrapper(e);
		}
	}

	public static HttpRequest get(CharSequence url) {
		return new HttpRequest(url, "GET");
	}

	public static HttpRequest post(CharSequence url) {
		return new HttpRequest(url, "POST");
	}

	/**
	 * Null or empty falls back to UTF-8: "" gives "UTF-8", while "ISO-8859-1" is returned
	 * unchanged.
	 */
	public static String useDefaultCharsetIfNull(String charset) {
		return charset != null && charset.length() > 0 ? charset : "UTF-8";
	}

	public HttpRequest connectTimeout(int timeout) {
		connection.setConnectTimeout(timeout);
		return this;
	}

	public HttpRequest readTimeout(int timeout) {
		connection.setReadTimeout(timeout);
		return this;
	}

	/** Finishes the request body, if any, and returns the status. */
	public int code() {
		try {
			if (output != null) {
				output.close();
				// Cleared after closing, so a second call to code skips the close and only reads
				// the status.
				output = null;
			}
			return connection.getResponseCode();
		} catch (IOException e) {
			throw new IOExceptionWrapper(e);
		}
	}

	public String body(String charset) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		receive(out);
		try {
			return out.toString(useDefaultCharsetIfNull(charset));
		} catch (UnsupportedEncodingException e) {
			throw new IOExceptionWrapper(e);
		}
	}

	public HttpRequest send(byte[] data) {
		try {
			// Output is switched on and the stream opened only once; later sends append to the
			// same request body.
			if (output == null) {
				connection.setDoOutput(true);
				output = new EncodingOutputStream(connection.getOutputStream(), null, bufferSize);
			}
		} catch (IOException e) {
			throw new IOExceptionWrapper(e);
		}
		InputStream in = new ByteArrayInputStream(data);
		return copy(in, in, output);
	}

	/** Writes the response body, or the error body for a status of 400 and above, into out. */
	public HttpRequest receive(OutputStream out) {
		InputStream in;
		try {
			in = code() < 400 ? connection.getInputStream() : connection.getErrorStream();
		} catch (IOException e) {
			throw new IOExceptionWrapper(e);
		}
		if (in == null) {
			in = new ByteArrayInputStream(new byte[0]);
		}
		return copy(in, in, out);
	}

	public HttpRequest copy(Reader reader, Writer writer) {
		return (HttpRequest) new CharCopyTask(this, reader, true, reader, writer).call();
	}

	private HttpRequest copy(InputStream target, InputStream in, OutputStream out) {
		// The input is passed as the task's closeable with close set to true, so it is closed once
		// the copy ends.
		return (HttpRequest) new StreamCopyTask(this, target, true, in, out).call();
	}
}
