/*
 * Hands out persistent-value wrappers by key, all backed by one preferences file. initLoader must
 * run first: it stores the context and starts loading the preferences as a Future. loadPersistent
 * builds a new wrapper on every call, sharing that one Future, and returns null for an unknown
 * key.
 */
package com.ixmevia.sdk.analytics.data;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixmevia.sdk.analytics.data.persistent.PersistentDistinctId;
import com.ixmevia.sdk.analytics.data.persistent.PersistentFirstDay;
import com.ixmevia.sdk.analytics.data.persistent.PersistentFirstStart;
import com.ixmevia.sdk.analytics.data.persistent.PersistentFirstTrackInstallation;
import com.ixmevia.sdk.analytics.data.persistent.PersistentFirstTrackInstallationWithCallback;
import com.ixmevia.sdk.analytics.data.persistent.PersistentIdentity;

import java.util.concurrent.Future;

/**
 * Creates the persistent values by key, all kept in one preferences file.
 */
public class PersistentLoader {
    /**
     * Name of the preferences file that every wrapper shares.
     */
    private static final String PREFS_NAME = "com.ixmevia.sdk.analytics.data";

    // Kept as passed: inside attachBaseContext the application context is still null.
    private static Context context;
    /**
     * Shared by all wrappers, so each one waits on the same single load instead of starting its
     * own.
     */
    private static Future<SharedPreferences> storedPreferences;

    public static void initLoader(Context ctx) {
        context = ctx;
        storedPreferences = new SharedPreferencesLoader().loadPreferences(ctx, PREFS_NAME);
    }

    public static PersistentIdentity loadPersistent(String key) {
        // A switch on a String throws NullPointerException for a null key, while any other unknown
        // key falls to the default and returns null.
        switch (key) {
            case "first_track_installation":
                return new PersistentFirstTrackInstallation(storedPreferences);
            case "first_track_installation_with_callback":
                return new PersistentFirstTrackInstallationWithCallback(storedPreferences);
            case "first_day":
                return new PersistentFirstDay(storedPreferences);
            case "first_start":
                return new PersistentFirstStart(storedPreferences);
            case "events_distinct_id":
                // Only the distinct-id wrapper also receives the stored context.
                return new PersistentDistinctId(storedPreferences, context);
            default:
                return null;
        }
    }
}
