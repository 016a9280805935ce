package com.elvorix.download;

/**
 * An action with a shared no-op instance.
 */
public interface Action {
    /**
     * An action that does nothing.
     */
    Action NO_OP = new NoOpAction();

    /**
     * Executes this action (or does nothing).
     */
    void execute();
}
