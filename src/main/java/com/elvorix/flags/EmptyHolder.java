/*
 * An empty final class that has no fields or methods.
 */
package com.elvorix.flags;

public final class EmptyHolder {

}
