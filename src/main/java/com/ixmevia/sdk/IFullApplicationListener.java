/*
 * Adds onProxyCreateAll to the four IApplicationListener proxy calls.
 */
package com.ixmevia.sdk;

public interface IFullApplicationListener extends IApplicationListener {
    void onProxyCreateAll();
}
