/*
 * Keeps a map from integer codes to Callback objects and a DispatchHandler bound to the main
 * Looper. A code and its arguments are packed into a Message and given straight to that handler.
 * The handler reads the map through the package-visible callbacks field.
 */
package com.elvorix.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.HashMap;

public final class CallbackDispatcher {

    /**
     * A raw map whose keys come from autoboxed int codes, so they are Integer values;
     * DispatchHandler looks them up with msg.what.
     */
    HashMap callbacks;

    /**
     * 注册
     *
     * @param code
     * @param callback
     */
    private void registerCallback(int code, Callback callback) {
        // The first callback registered under a code stays, and a later one with the same code is
        // ignored rather than replacing it.
        if (!callbacks.containsKey(code)) {
            callbacks.put(code, callback);
        }
    }

    /**
     * 用Handler在当前线程同步分发消息
     *
     * @param callbackCode
     * @param args
     */
    private void dispatchToHandler(int callbackCode, Object... args) {
        Message msg = handler.obtainMessage(callbackCode);
        msg.obj = args;
        // dispatchMessage runs the handler's logic at once on the calling thread, so the main
        // Looper given to the handler is not used for this delivery.
        handler.dispatchMessage(msg);
    }

    private Handler handler;

    public CallbackDispatcher() {
        callbacks = new HashMap();
        handler = new DispatchHandler(this, Looper.getMainLooper());
    }
}
