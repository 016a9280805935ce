/*
 * Stores the distinct id under the key "events_distinct_id" by passing that key and a string
 * serializer to PersistentIdentity. Stored strings load unchanged, and a null id is replaced with
 * the device id from GUtils when it is saved.
 */
package com.ixmevia.sdk.analytics.data.persistent;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmevia.sdk.utils.GUtils;

import java.util.concurrent.Future;

/**
 * A class represents for distinct id in persistence
 *
 */
public class PersistentDistinctId extends PersistentIdentity<String> {

    public PersistentDistinctId(Future<SharedPreferences> storedPreferences, final Context context) {
        super(
                storedPreferences,
                "events_distinct_id",
                new PersistentSerializer<String>() {
                    @Override
                    public String load(String value) {
                        return value;
                    }

                    @Override
                    public String save(String item) {
                        // A null id is never written as null. For example, save(null) returns
                        // GUtils.getDeviceID(context), while save("abc") returns "abc".
                        if (item == null) {
                            return create();
                        } else {
                            return item;
                        }
                    }

                    @Override
                    public String create() {
                        // context is captured from the constructor, so the device id is looked up
                        // each time create runs.
                        return GUtils.getDeviceID(context);
                    }
                });
    }
}
