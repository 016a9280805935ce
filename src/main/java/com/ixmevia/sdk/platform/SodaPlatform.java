/*
 * A singleton that links the game activity and SodaSDK. init stores the game's listener, registers
 * one SDKListener with SodaSDK, starts the SDK and reports 1 or 2 directly. The game's calls go on
 * to SodaUser and SodaPay; login and pay first make the activity SodaSDK's context. SDKListener
 * posts each SodaSDK callback through runOnMainThread before it calls initListener, so results
 * reach whichever listener init stored last. The switching flag is set by onSwitchAccount(userID)
 * and cleared by onSDKLoginResult, and it decides how an auth result is reported.
 */
package com.ixmevia.sdk.platform;

import android.app.Activity;
import android.text.TextUtils;

import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.ProductQueryResult;
import com.ixmevia.sdk.SodaAntiParams;
import com.ixmevia.sdk.SodaOrder;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.base.DefaultSodaSDKListener;
import com.ixmevia.sdk.plugin.SodaPay;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;

import java.util.List;

/**
 * The game activity's entry to the SDK: starts it, forwards the game's calls to the plug-ins and
 * turns SodaSDK's results into SodaInitListener calls on the main thread.
 */
public class SodaPlatform {
    private static SodaPlatform instance;

    private SodaInitListener initListener;
    /**
     * Read by onAuthResult's runnable when it runs, not when it is posted.
     */
    private boolean switching = false;
    // One listener for the process; a recreated activity only replaces initListener.
    private final SDKListener sdkListener = new SDKListener();

    public static SodaPlatform getInstance() {
        if (instance == null) {
            instance = new SodaPlatform();
        }
        return instance;
    }

    /**
     * Set before SodaSDK starts, so callbacks posted during startup find a listener.
     */
    public void init(Activity activity, SodaInitListener listener) {
        initListener = listener;
        try {
            SodaSDK.getInstance().setSDKListener(sdkListener);
            SodaSDK.getInstance().init(activity);
            SodaSDK.getInstance().onCreate();
            // Success is reported on the caller's thread, not posted. An exception from any of the
            // three steps reports 2 with its message, which may be null.
            listener.onInitResult(1, "");
        } catch (Exception e) {
            e.printStackTrace();
            listener.onInitResult(2, e.getMessage());
        }
    }

    public void login(Activity activity) {
        // The given activity becomes SodaSDK's context before the plug-in acts.
        SodaSDK.getInstance().setContext(activity);
        // The plug-in's login runs through runOnMainThread, not on the caller's thread.
        SodaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SodaUser.getInstance().login();
            }
        });
    }

    public void pay(Activity activity, final PayParams params, SToken token) {
        SodaSDK.getInstance().setContext(activity);
        // The game's token gives the order request its clientToken; one without a token keeps the
        // token from auth.
        if (token != null && !TextUtils.isEmpty(token.getToken())) {
            SodaSDK.getInstance().setSToken(token);
        }
        SodaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                SodaPay.getInstance().pay(params);
            }
        });
    }

    public void showAccountCenter() {
        // Plug-ins report support for optional methods by name; an unsupported call is dropped
        // without any result.
        if (SodaUser.getInstance().isSupport("showAccountCenter")) {
            SodaUser.getInstance().showAccountCenter();
        }
    }

    public void exitSDK(SodaExitListener listener) {
        // With plug-in exit support this listener is not called here; without it, the game exits
        // through the listener at once.
        if (SodaUser.getInstance().isSupport("exit")) {
            SodaUser.getInstance().exit();
        } else {
            listener.onGameExit();
        }
    }

    public void submitExtraData(UserExtraData data) {
        SodaUser.getInstance().submitExtraData(data);
    }

    public void logout() {
        if (SodaUser.getInstance().isSupport("logout")) {
            SodaUser.getInstance().logout();
        }
    }

    public void queryAntiAddiction(String data) {
        SodaUser.getInstance().queryAntiAddiction(data);
    }

    public void realNameRegister(String data) {
        SodaUser.getInstance().realNameRegister(data);
    }

    public String getOrderExt() {
        return SodaUser.getInstance().getOrderExt();
    }

    public String filterContent(UserExtraData data) {
        return SodaUser.getInstance().filterContent(data);
    }

    /**
     * No plug-in offers custom calls; their results would come through onCustomCallResult.
     */
    public String customCall(int code, String data) {
        return "";
    }

    /**
     * Every SDKListener result is passed on through here.
     */
    private void post(Runnable runnable) {
        SodaSDK.getInstance().runOnMainThread(runnable);
    }

    /**
     * initListener is read inside each runnable, so a listener set by a later init also gets
     * results that are still waiting.
     */
    private class SDKListener extends DefaultSodaSDKListener {
        @Override
        public void onResult(final int code, final String msg) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Codes 1 and 2 become init results and 11 a pay result; every other code is
                    // passed on unchanged, e.g. onResult(11, msg) calls onPayResult(11, msg).
                    if (code == 1 || code == 2) {
                        initListener.onInitResult(code, msg);
                    } else if (code == 11) {
                        initListener.onPayResult(code, msg);
                    } else {
                        initListener.onResult(code, msg);
                    }
                }
            });
        }

        @Override
        public void onSDKLoginResult(final String result) {
            // Cleared before posting: a login result ends any switch, so later auth results go to
            // onAuthResult again.
            switching = false;
            post(new Runnable() {
                @Override
                public void run() {
                    initListener.onSDKLoginResult(result);
                }
            });
        }

        @Override
        public void onSwitchAccount(String userID) {
            // Only marks the switch, so the next auth result goes to onSwitchAccount.
            switching = true;
        }

        @Override
        public void onSwitchAccount() {
            // The switch without a user id reaches the game as a logout.
            onLogout();
        }

        @Override
        public void onAuthResult(final SToken token) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (switching) {
                        // During a switch a failed token is passed as null.
                        initListener.onSwitchAccount(token.isSuc() ? token : null);
                    } else {
                        // 58 and 5 are the success and failure codes the game activity handles.
                        initListener.onAuthResult(token.isSuc() ? 58 : 5, token);
                    }
                }
            });
        }

        @Override
        public void onLoginResult(final SServer server) {
            post(new Runnable() {
                @Override
                public void run() {
                    initListener.OnLoginResult(server);
                }
            });
        }

        @Override
        public void onLogout() {
            post(new Runnable() {
                @Override
                public void run() {
                    initListener.onLogout();
                }
            });
        }

        @Override
        public void onAntiResult(final SodaAntiParams params) {
            post(new Runnable() {
                @Override
                public void run() {
                    // String.valueOf gives "null" for a null params and otherwise its toString().
                    initListener.onAntiResult(String.valueOf(params));
                }
            });
        }

        @Override
        public void onCustomCallResult(final String result) {
            post(new Runnable() {
                @Override
                public void run() {
                    initListener.onCustomCallResult(result);
                }
            });
        }

        @Override
        public void onProductQueryResult(final List<ProductQueryResult> results) {
            post(new Runnable() {
                @Override
                public void run() {
                    initListener.onProductQueryResult(results);
                }
            });
        }

        @Override
        public void onSinglePayResult(final int code, final SodaOrder order) {
            post(new Runnable() {
                @Override
                public void run() {
                    initListener.onSinglePayResult(code, order);
                }
            });
        }
    }
}
