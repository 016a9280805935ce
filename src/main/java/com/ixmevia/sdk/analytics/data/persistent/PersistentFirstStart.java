/*
 * Records a first-start flag under the key "first_start" through PersistentIdentity, using a
 * Boolean serializer that never reads the stored text.
 */
package com.ixmevia.sdk.analytics.data.persistent;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * A class represents for first start in persistence
 *
 */
public class PersistentFirstStart extends PersistentIdentity<Boolean> {
    public PersistentFirstStart(Future<SharedPreferences> storedPreferences) {
        super(
                storedPreferences,
                "first_start",
                new PersistentSerializer<Boolean>() {
                    @Override
                    public Boolean load(String value) {
                        // Any stored string, "true" included, loads as false. Only create yields
                        // true.
                        return false;
                    }

                    @Override
                    public String save(Boolean item) {
                        // Every save writes "true". A non-null item maps straight to it, and null
                        // goes through create(), so even save(false) stores "true".
                        if (item == null) {
                            return create().toString();
                        } else {
                            return String.valueOf(true);
                        }
                    }

                    @Override
                    public Boolean create() {
                        return true;
                    }
                });
    }
}
