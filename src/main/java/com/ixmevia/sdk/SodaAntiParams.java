package com.ixmevia.sdk;

/**
 * Anti-addiction result; no channel of this app fills it.
 */
public class SodaAntiParams {
}
