/*
 * Most results arrive through SodaPlatform's main-thread posts, but init's own result is called
 * directly. Init codes 1 and 2 go to onInitResult, code 11 to onPayResult and others to onResult.
 * Auth goes to onAuthResult with 58 or 5, or to onSwitchAccount during a switch.
 */
package com.ixmevia.sdk.platform;

import com.ixmevia.sdk.ProductQueryResult;
import com.ixmevia.sdk.SodaOrder;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;

import java.util.List;

/**
 * The SDK's results as the game activity handles them, with the codes SodaPlatform maps to.
 */
public interface SodaInitListener {
    void OnLoginResult(SServer server);

    void onAntiResult(String result);

    void onAuthResult(int code, SToken token);

    void onCustomCallResult(String result);

    void onDestroy();

    void onInitResult(int code, String msg);

    void onLogout();

    void onPayResult(int code, String msg);

    void onProductQueryResult(List<ProductQueryResult> list);

    void onResult(int code, String msg);

    void onSDKLoginResult(String result);

    void onSinglePayResult(int code, SodaOrder order);

    void onSwitchAccount(SToken token);
}
