package com.elvorix.download;

import java.io.IOException;

/**
 * Unchecked, so an IOException can leave methods that declare no checked exceptions. The
 * constructor accepts only an IOException as the cause.
 */
public final class IOExceptionWrapper extends RuntimeException {

    private static final long serialVersionUID = -1170466989781746231L;

    /**
     * Wraps an {@link IOException} instance so that it can be caught upstream.
     */
    public IOExceptionWrapper(final IOException cause) {
        super(cause);
    }

    private IOException getIOException() {
        return  (IOException) super.getCause();
    }

}
