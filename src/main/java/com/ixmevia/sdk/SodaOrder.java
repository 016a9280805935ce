package com.ixmevia.sdk;

/**
 * Payload of a single-game pay result.
 */
public class SodaOrder {
}
