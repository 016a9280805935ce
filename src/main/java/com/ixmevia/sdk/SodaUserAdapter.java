/*
 * Gives empty default implementations of IUser, so a subclass overrides only what it supports;
 * isSupportMethod alone must be implemented. The defaults return an empty order extension, false
 * from showAccountCenter, an empty permission array, and "{}" from filterContent.
 */
package com.ixmevia.sdk;

public abstract class SodaUserAdapter implements IUser {


    @Override
    public void exit() {

    }

    @Override
    public void logout() {

    }

    @Override
    public String getOrderExt() {
        return "";
    }

    @Override
    public void submitExtraData(UserExtraData data) {

    }

    @Override
    public void login() {

    }

    @Override
    public void loginCustom(String data) {

    }

    @Override
    public void switchLogin() {

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    /**
     * Redeclared abstract, so every concrete subclass must state which methods it supports.
     */
    @Override
    public abstract boolean isSupportMethod(String method);

    @Override
    public void queryProducts() {

    }

    @Override
    public void queryAntiAddiction(String data) {

    }

    @Override
    public void realNameRegister(String data) {

    }

    @Override
    public String[] getPermissionArray() {
        return new String[]{};
    }

    @Override
    public String filterContent(UserExtraData userExtraData){
        return "{}";
    }

    @Override
    public void postGiftCode(String code){

    }
}
