/*
 * Turns a stored string into T and back, and makes a new T.
 */
package com.ixmevia.sdk.analytics.data.persistent;

public interface PersistentSerializer<T> {
    T load(String value);

    String save(T item);

    T create();
}
