package com.ixmevia.sdk;

/**
 * One product of a product query result.
 */
public class ProductQueryResult {
}
