/*
 * Hooks do nothing until a subclass overrides them. PluginsUtils needs a public no-argument
 * constructor and calls initialize before storing the plug-in, so activity is set before any hook
 * runs.
 */
package com.ixmevia.sdk.utils;

import android.content.Intent;
import android.content.res.Configuration;

import com.ixmevia.sdk.SodaUnityContext;

/**
 * A game plug-in named in plugin.json; PluginsUtils forwards the game activity's lifecycle to it.
 */
public class PluginBase {
    protected SodaUnityContext activity;

    public void initialize(SodaUnityContext context) {
        activity = context;
    }

    public void onCreate() {
    }

    public void onStart() {
    }

    public void onStop() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onRestart() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityConfigurationChanged(Configuration configuration) {
    }

    public void onActivityBackPressed() {
    }

    public void onDestroy() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }
}
