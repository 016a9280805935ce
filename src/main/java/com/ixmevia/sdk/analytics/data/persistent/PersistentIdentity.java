/*
 * Keeps one value of type T in memory and in SharedPreferences under persistentKey, with
 * PersistentSerializer turning it into a string and back. get() waits on the preferences Future
 * the first time it runs, then loads the stored string. If no string is stored, or the read
 * throws, get() makes a new value with create() and commits it, so a read failure writes a new
 * value over the key. commit() sets the cached value first and then saves it with apply(); errors
 * are logged, never thrown.
 */
package com.ixmevia.sdk.analytics.data.persistent;

import android.content.SharedPreferences;

import com.ixmevia.sdk.log.Log;

import java.util.concurrent.Future;

/**
 * A value kept in shared preferences under one key. The first get() on a device without the key
 * creates and stores the value.
 */
public abstract class PersistentIdentity<T> {
    private final Future<SharedPreferences> loadStoredPreferences;
    private final String persistentKey;
    private final PersistentSerializer<T> serializer;
    private T item;

    PersistentIdentity(Future<SharedPreferences> loadStoredPreferences, String persistentKey,
                       PersistentSerializer<T> serializer) {
        this.loadStoredPreferences = loadStoredPreferences;
        this.persistentKey = persistentKey;
        this.serializer = serializer;
    }

    public T get() {
        // The cached item stops later reads, but get() reads again while item stays null, for
        // example when load returns null.
        if (item == null) {
            String data = null;
            try {
                data = loadStoredPreferences.get().getString(persistentKey, null);
            } catch (Exception e) {
                Log.e("SodaSDK", "can not read " + persistentKey, e);
            }
            if (data == null) {
                commit(serializer.create());
            } else {
                item = serializer.load(data);
            }
        }
        return item;
    }

    public void commit(T item) {
        this.item = item;
        try {
            // Because item was already set, get() returns the new value even if this save fails.
            loadStoredPreferences.get().edit().putString(persistentKey, serializer.save(item)).apply();
        } catch (Exception e) {
            Log.e("SodaSDK", "can not save " + persistentKey, e);
        }
    }
}
