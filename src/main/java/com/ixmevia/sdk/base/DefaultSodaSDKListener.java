/*
 * Implements every ISODASDKListener callback as an empty method, so a caller can subclass it and
 * override only the events it handles. Any callback that is not overridden is silently ignored.
 */
package com.ixmevia.sdk.base;

import com.ixmevia.sdk.ProductQueryResult;
import com.ixmevia.sdk.SodaAntiParams;
import com.ixmevia.sdk.SodaOrder;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;

import java.util.List;

/**
 * Default Soda SDK Listener.
 *
 */
public class DefaultSodaSDKListener implements ISODASDKListener {
    @Override
    public void onAntiResult(SodaAntiParams params) {
    }

    @Override
    public void onAuthResult(SToken token) {
    }

    @Override
    public void onCustomCallResult(String result) {
    }

    @Override
    public void onProductQueryResult(List<ProductQueryResult> productInfos) {
    }

    @Override
    public void onResult(int retCode, String message) {
    }

    @Override
    public void onLoginResult(SServer sServer) {
    }

    @Override
    public void onSDKLoginResult(String result) {
    }


    /**
     * There are two onSwitchAccount overloads. Overriding one does not cover the other, so a
     * subclass that needs both the plain and the userID variant must override both.
     */
    @Override
    public void onSwitchAccount() {
    }

    @Override
    public void onSwitchAccount(String userID) {
    }

    @Override
    public void onSinglePayResult(int retCode, SodaOrder sodaOrder) {
    }


    @Override
    public void onLogout() {
    }
}
