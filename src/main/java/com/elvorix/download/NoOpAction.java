package com.elvorix.download;

/**
 * Backs Action.NO_OP. It holds no state, so one shared instance serves every caller.
 */
final class NoOpAction implements Action {

    /**
     * Empty {@link Action} implementation for passing around.
     */
    NoOpAction() {
    }

    @Override
    public final void execute() {
        // No-op.
    }
}
