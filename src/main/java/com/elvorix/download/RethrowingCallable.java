package com.elvorix.download;

import java.io.IOException;
import java.util.concurrent.Callable;

/**
 * A {@link Callable} that redirects checked exceptions through an unchecked
 * wrapper and finally calls {@link #cleanup()}.
 */
public abstract class RethrowingCallable implements Callable {

  protected RethrowingCallable() {
  }

  /**
   * cleanup runs after every execute. An IOException from either one surfaces as
   * IOExceptionWrapper.
   */
  @Override
  public Object call() {
    // a cleanup failure must not hide an I/O failure that is already being thrown
    boolean thrown = false;
    try {
      return execute();
    } catch (final IOExceptionWrapper e) {
      thrown = true;
      throw e;
    } catch (final IOException e) {
      thrown = true;
      throw new IOExceptionWrapper(e);
    } finally {
      try {
        cleanup();
      } catch (final IOException e) {
        if (!thrown)
          throw new IOExceptionWrapper(e);
      }
    }
  }

  protected abstract Object execute() throws IOException;

  protected abstract void cleanup() throws IOException;

}
