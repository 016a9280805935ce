/*
 * isSupportMethod answers by method name; loginCustom, queryAntiAddiction and realNameRegister
 * take their input as one data string, while submitExtraData and filterContent take a
 * UserExtraData.
 */
package com.ixmevia.sdk;

/**
 * User plug-in of a channel (login, account, role data).
 */
public interface IUser {
    void exit();

    void logout();

    String getOrderExt();

    void submitExtraData(UserExtraData data);

    void login();

    void loginCustom(String data);

    void switchLogin();

    boolean showAccountCenter();

    boolean isSupportMethod(String method);

    void queryProducts();

    void queryAntiAddiction(String data);

    void realNameRegister(String data);

    String[] getPermissionArray();

    String filterContent(UserExtraData data);

    void postGiftCode(String code);
}
