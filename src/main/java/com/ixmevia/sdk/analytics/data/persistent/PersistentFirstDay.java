/*
 * Keeps the first-day value as a plain string under the key "first_day" through
 * PersistentIdentity, using a pass-through serializer.
 */
package com.ixmevia.sdk.analytics.data.persistent;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * A class represents for first day in persistence
 *
 */
public class PersistentFirstDay extends PersistentIdentity<String> {
    public PersistentFirstDay(Future<SharedPreferences> storedPreferences) {
        super(
                storedPreferences,
                "first_day",
                new PersistentSerializer<String>() {
                    @Override
                    public String load(String value) {
                        return value;
                    }

                    @Override
                    public String save(String item) {
                        return item;
                    }

                    // There is no default value. create returns null rather than any computed day,
                    // and save passes a null item through unchanged.
                    @Override
                    public String create() {
                        return null;
                    }
                });
    }
}
