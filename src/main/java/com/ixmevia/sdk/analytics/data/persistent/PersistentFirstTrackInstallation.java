/*
 * Holds a flag for first install tracking under the key "first_track_installation" via
 * PersistentIdentity, with a Boolean serializer that ignores the stored value.
 */
package com.ixmevia.sdk.analytics.data.persistent;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * A class represents for track installation in persistence
 *
 */
public class PersistentFirstTrackInstallation extends PersistentIdentity<Boolean> {
    public PersistentFirstTrackInstallation(Future<SharedPreferences> storedPreferences) {
        super(
                storedPreferences,
                "first_track_installation",
                new PersistentSerializer<Boolean>() {
                    @Override
                    public Boolean load(String value) {
                        // The stored text is not parsed, and load returns false for every value it
                        // is given.
                        return false;
                    }

                    @Override
                    public String save(Boolean item) {
                        // Both branches produce the string "true". For example, save(false) and
                        // save(null) each write "true", the second by way of create().
                        if (item == null) {
                            return create().toString();
                        } else {
                            return String.valueOf(true);
                        }
                    }

                    @Override
                    public Boolean create() {
                        // create is the only method here that returns true as a Boolean.
                        return true;
                    }
                });
    }
}
