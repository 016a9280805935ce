/*
 * Every IActivityCallback method here has an empty body, so a subclass overrides only the
 * lifecycle, result, intent, configuration or permission calls it needs and inherits no-op
 * versions of the rest. No method keeps state or calls another, so the order in which a host
 * invokes them does not matter to this class.
 */
package com.ixmevia.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.ixmevia.sdk.base.IActivityCallback;

/**
 * No-op IActivityCallback, so a plug-in overrides only the lifecycle calls it needs.
 */
public class ActivityCallbackAdapter implements IActivityCallback {
    @Override
    public void attachBaseContext(Context newBase) {
    }

    @Override
    public void onCreate() {
    }

    @Override
    public void onRestart() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onNewIntent(Intent newIntent) {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    }

    @Override
    public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
