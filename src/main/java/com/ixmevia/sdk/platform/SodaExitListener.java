/*
 * SodaPlatform calls this only when no user plug-in handles exit.
 */
package com.ixmevia.sdk.platform;

public interface SodaExitListener {
    void onGameExit();
}
