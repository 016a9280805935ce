/*
 * Keeps a flag for install tracking with a callback under the key
 * "first_track_installation_with_callback" through PersistentIdentity, with a Boolean serializer
 * whose load ignores stored text.
 */
package com.ixmevia.sdk.analytics.data.persistent;

import android.content.SharedPreferences;

import java.util.concurrent.Future;

/**
 * A class represents for installation with callback in persistence
 *
 */
public class PersistentFirstTrackInstallationWithCallback extends PersistentIdentity<Boolean> {
    public PersistentFirstTrackInstallationWithCallback(Future<SharedPreferences> storedPreferences) {
        super(
                storedPreferences,
                "first_track_installation_with_callback",
                new PersistentSerializer<Boolean>() {
                    @Override
                    public Boolean load(String value) {
                        // Whatever string was saved, load returns false, so reading the flag back
                        // never gives true.
                        return false;
                    }

                    @Override
                    public String save(Boolean item) {
                        // Each save yields "true". A null item reaches it through
                        // create().toString(), and any non-null item, false included, reaches it
                        // through String.valueOf(true).
                        if (item == null) {
                            return create().toString();
                        } else {
                            return String.valueOf(true);
                        }
                    }

                    @Override
                    public Boolean create() {
                        // Defaults to true, the only true Boolean this serializer produces.
                        return true;
                    }
                });
    }
}
