package com.ixmevia.sdk;

/**
 * Pay plug-in of a channel.
 */
public interface IPay {
    void pay(PayParams params);

    /**
     * Lets callers check that a named method is supported before using it.
     */
    boolean isSupportMethod(String method);
}
