/*
 * A Handler bound to a given Looper that takes messages from CallbackDispatcher and checks the
 * dispatcher's callbacks map for the message's what code.
 */
package com.elvorix.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

final class DispatchHandler extends Handler {

    private CallbackDispatcher dispatcher;

    /**
     * @param dispatcher CallbackDispatcher
     * @param looper     Looper
     */
    DispatchHandler(CallbackDispatcher dispatcher, Looper looper) {
        super(looper);
        this.dispatcher = dispatcher;
    }

    /**
     * @param msg Message
     */
    @Override
    public final void handleMessage(Message msg) {
        super.handleMessage(msg);
        // msg.what is autoboxed to Integer here, which matches the boxed int codes used as keys
        // when callbacks are registered.
        if (dispatcher.callbacks.containsKey(msg.what)) {
            dispatcher.callbacks.get(msg.what);
            Object obj = msg.obj;
        }
    }
}
