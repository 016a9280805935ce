/*
 * Acts as SodaSDK's user plugin. Building it registers FFSDK's activity callbacks through initSDK.
 * Login, logout, extra data and the account center are delegated to FFSDK. isSupportMethod answers
 * from a fixed list of method names, and the remaining special interface methods do nothing or
 * return fixed values.
 */
package com.ralsarel.dqlm;

import android.app.Activity;

import com.ixmevia.sdk.ISpecialInterface;
import com.ixmevia.sdk.SodaUserAdapter;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.utils.Arrays;

public class FFUser extends SodaUserAdapter implements ISpecialInterface {

    /**
     * Lookup table for isSupportMethod; any name not listed here, such as "pay", is reported as
     * unsupported.
     */
    private String[] supportedMethods = {"login", "switchLogin", "submitExtraData", "logout", "showAccountCenter"};

    public FFUser(){
        // Registers the lifecycle forwarding as soon as SodaSDK creates the user plugin, so the
        // later onCreate can start the platform.
        FFSDK.getInstance().initSDK(null);
    }

    @Override
    public void login() {
        FFSDK.getInstance().login();
    }

    @Override
    public void switchLogin() {
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
        FFSDK.getInstance().submitExtraData(userExtraData);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return Arrays.contain(this.supportedMethods, method);
    }

    @Override
    public boolean showAccountCenter() {
        FFSDK.showAccountCenter();
        // Reports success as soon as the request is handed to FFSDK, without waiting for the
        // platform screen to show.
        return true;
    }

    @Override
    public void logout() {
        FFSDK.getInstance().logout();
    }

    @Override
    public String[] getPermissionArray() {
        // An empty array means this plugin asks for no extra permissions.
        return new String[0];
    }

    @Override
    public boolean isFromGameCenter(Activity activity) {
        return false;
    }

    @Override
    public void performFeature(Activity activity, String featureName) {
    }

    @Override
    public void showGameCenter(Activity activity) {
    }
}
