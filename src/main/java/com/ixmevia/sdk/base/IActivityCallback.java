/*
 * Declares hooks whose names and signatures mirror Android Activity lifecycle and event methods,
 * so an implementer can receive those events.
 */
package com.ixmevia.sdk.base;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

public interface IActivityCallback {
    void attachBaseContext(Context newBase);

    void onCreate();

    void onRestart();

    void onStart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onBackPressed();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onNewIntent(Intent newIntent);

    void onConfigurationChanged(Configuration newConfig);

    /**
     * permissions and grantResults are parallel arrays, as in Android's permission result
     * callback.
     */
    void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults);
}
