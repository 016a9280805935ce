/*
 * Declares a final class with no fields, methods or explicit constructor.
 */
package com.elvorix.download;

public final class EmptyHolder {
}
