/*
 * Each method takes the caller's Activity; performFeature selects a feature by its name string.
 */
package com.ixmevia.sdk;

import android.app.Activity;

/**
 * Channel features beyond IUser.
 */
public interface ISpecialInterface {
    boolean isFromGameCenter(Activity activity);

    void performFeature(Activity activity, String featureName);

    void showGameCenter(Activity activity);
}
