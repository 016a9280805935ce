/*
 * init creates the user plug-in, and every call is passed on to it. Without a plug-in, void calls
 * do nothing and queries return neutral values: isSupport false, an empty permission array, an
 * empty order extension and "{}" for filterContent. SodaPlatform checks isSupport before optional
 * calls such as exit, logout and showAccountCenter.
 */
package com.ixmevia.sdk.plugin;

import com.ixmevia.sdk.IUser;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.base.Constants;
import com.ixmevia.sdk.base.PluginFactory;

/**
 * Holds the user plug-in; without one every call does nothing.
 */
public class SodaUser {
    private static SodaUser instance;

    private IUser userPlugin;

    public static SodaUser getInstance() {
        if (instance == null) {
            instance = new SodaUser();
        }
        return instance;
    }

    public void init() {
        userPlugin = (IUser) PluginFactory.getInstance().initPlugin(Constants.PLUGIN_TYPE_USER);
    }

    public boolean isSupport(String method) {
        // A method counts as supported only if a plug-in exists and lists it by name;
        // isSupport("exit") is false with no plug-in.
        return userPlugin != null && userPlugin.isSupportMethod(method);
    }

    public String[] getPermissionArray() {
        return userPlugin == null ? new String[0] : userPlugin.getPermissionArray();
    }

    public void login() {
        if (userPlugin != null) {
            userPlugin.login();
        }
    }

    public void logout() {
        if (userPlugin != null) {
            userPlugin.logout();
        }
    }

    public void exit() {
        if (userPlugin != null) {
            userPlugin.exit();
        }
    }

    public void showAccountCenter() {
        if (userPlugin != null) {
            userPlugin.showAccountCenter();
        }
    }

    public void submitExtraData(UserExtraData data) {
        if (userPlugin != null) {
            userPlugin.submitExtraData(data);
        }
    }

    public void queryAntiAddiction(String data) {
        if (userPlugin != null) {
            userPlugin.queryAntiAddiction(data);
        }
    }

    public void realNameRegister(String data) {
        if (userPlugin != null) {
            userPlugin.realNameRegister(data);
        }
    }

    public String getOrderExt() {
        return userPlugin == null ? "" : userPlugin.getOrderExt();
    }

    public String filterContent(UserExtraData data) {
        // "{}" is an empty JSON object, so callers that parse the result get no fields instead of
        // a parse error.
        return userPlugin == null ? "{}" : userPlugin.filterContent(data);
    }
}
