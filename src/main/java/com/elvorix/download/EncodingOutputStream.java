/*
 * A buffered output stream that also writes strings as bytes in a charset chosen when the stream
 * is built.
 */
package com.elvorix.download;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;

public final class EncodingOutputStream extends BufferedOutputStream {

  final CharsetEncoder encoder;

  public EncodingOutputStream(OutputStream out, String encoding, int size) {
    super(out, size);
    encoder = Charset.forName(HttpRequest.useDefaultCharsetIfNull(encoding)).newEncoder();
  }

  public final EncodingOutputStream encode(String value) throws IOException {
    // The encoded buffer's backing array can be longer than its content, so only bytes up to
    // limit() are written.
    ByteBuffer newBuffer = encoder.encode(CharBuffer.wrap(value));
    super.write(newBuffer.array(), 0, newBuffer.limit());

    // Returns this so encode calls can be chained.
    return this;
  }
}
