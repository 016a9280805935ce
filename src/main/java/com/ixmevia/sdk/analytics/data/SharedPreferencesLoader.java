/*
 * Loads Android SharedPreferences off the calling thread. loadPreferences wraps a
 * LoadSharedPreferences callable in a FutureTask, hands it to one background thread, and returns
 * the task as a Future. Callers block on get() only when they need the preferences.
 */
package com.ixmevia.sdk.analytics.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

/**
 * SharedPreferencesLoader, load shared preferences in background
 *
 */
class SharedPreferencesLoader {
    /**
     * There is one worker thread per loader, so several loadPreferences calls run one after
     * another in the order they were submitted.
     */
    private final Executor mExecutor = Executors.newSingleThreadExecutor();

    SharedPreferencesLoader() {
    }

    Future<SharedPreferences> loadPreferences(Context context, String sharedPreferencesName) {
        final LoadSharedPreferences loadSharedPreferences =
                new LoadSharedPreferences(context, sharedPreferencesName);
        final FutureTask<SharedPreferences> preferencesFuture =
                new FutureTask<SharedPreferences>(loadSharedPreferences);
        // The task is queued before returning, so the load may still be running when the caller
        // first holds the Future.
        mExecutor.execute(preferencesFuture);
        return preferencesFuture;
    }

    private static class LoadSharedPreferences implements Callable<SharedPreferences> {
        private final Context mContext;
        private final String mPrefsName;

        LoadSharedPreferences(Context context, String sharedPreferencesName) {
            mContext = context;
            mPrefsName = sharedPreferencesName;
        }

        @Override
        public SharedPreferences call() {
            // MODE_PRIVATE limits the preferences file to this app.
            return mContext.getSharedPreferences(mPrefsName, Context.MODE_PRIVATE);
        }

    }
}
