/*
 * Hosts the Unity game as an Android activity and bridges it to the Soda SDK and its plugins. On
 * creation it loads the platform and package JSON configs, starts the plugins, and registers one
 * SodaInitListener whose callbacks become Unity messages through sendCallback. It may then request
 * runtime permissions after a delay. Public methods take JSON strings from Unity, parse them into
 * SDK objects and forward them to SodaSDK or SodaPlatform. Lifecycle, intent, configuration,
 * activity-result and permission events are passed to SodaSDK and/or PluginsUtils as well as the
 * base activity.
 */
package com.ixmevia.sdk;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.widget.Toast;

import com.elvorix.AppContext;
import com.elvorix.report.EventReporter;
import com.elvorix.common.JamUnityActivity;
import com.ixmevia.sdk.log.Log;
import com.ixmevia.sdk.permission.PermissionFail;
import com.ixmevia.sdk.permission.PermissionGen;
import com.ixmevia.sdk.permission.PermissionSuccess;
import com.ixmevia.sdk.permission.utils.OSUtils;
import com.ixmevia.sdk.permission.utils.PermissionUtils;
import com.ixmevia.sdk.platform.SodaExitListener;
import com.ixmevia.sdk.platform.SodaInitListener;
import com.ixmevia.sdk.platform.SodaPlatform;
import com.ixmevia.sdk.plugin.SodaUser;
import com.ixmevia.sdk.utils.AppUtils;
import com.ixmevia.sdk.utils.PluginsUtils;
import com.ixmevia.sdk.utils.V3EventReporter;
import com.ixmevia.sdk.utils.screenUtils.NotchTools;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;
import com.unity3d.player.UnityPlayer;

import java.nio.charset.Charset;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SodaUnityContext extends JamUnityActivity {
    /**
     * Name of the Unity GameObject that receives every message sent by sendCallback. The other
     * CALLBACK_ constants are the method names invoked on it, so both must match the object and
     * methods in the Unity scene.
     */
    public final static String CALLBACK_GAMEOBJECT_NAME = "(sodasdk_callback)";
    public final static String CALLBACK_AUTH = "OnAuthSuc";
    public final static String CALLBACK_LOGOUT = "OnLogout";
    public final static String CALLBACK_INIT = "OnInitSuc";
    public final static String CALLBACK_LOGIN = "OnLoginSuc";
    public final static String CALLBACK_PAY = "OnPaySuc";
    public final static String CALLBACK_SDK_LOGIN = "OnSDKLoginSuc";
    public final static String CALLBACK_SWITCH_LOGIN = "OnSwitchLogin";
    public final static String CALLBACK_CAPTURE_IMG = "OnCaptureImg";
    public final static String CALLBACK_ANTI = "OnAnti";
    public final static String CALLBACK_FILTER = "OnFilterContentResult";
    public final static String CALLBACK_REALNAME = "OnRealName";
    public final static String CALLBACK_CUSTOMCALL = "onCustomResult";


    /**
     * Cleared when the permission check finds missing permissions, and set again only by
     * permissionReqSuccess. It starts true, so a device that needs no request counts as permitted.
     */
    private boolean isPermissioned = true;


    private static final int CODE_SODA_PERMISSION = 1000024;

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Applies the full-screen status setup to this window before initSDK runs.
        NotchTools.getFullScreenTools().fullScreenUseStatus(this);
        initSDK();
    }

    private void initSDK() {
        // Keeps only the first launch intent in the process-wide AppContext, so a recreated
        // activity does not overwrite it.
        if (AppContext.launchIntent == null) {
            AppContext.launchIntent = getIntent();
        }
        getWindow().setFormat(PixelFormat.RGBX_8888);
        AppUtils.init(this);
        // Configs are loaded before the steps that follow, which run in this order: plugin
        // initialize, plugin onCreate, then SodaPlatform init.
        loadConfig();
        EventReporter.report(1500, "unity app oncreate");

        PluginsUtils.getInstance().initialize(this);
        EventReporter.report(1501, "sdk plugins init success");
        PluginsUtils.getInstance().onCreate();
        EventReporter.report(1502, "sdk plugins onCreate");
        // Registers the listener that turns SDK results into Unity messages. Callbacks that are
        // not matched by a switch case below are only logged or ignored.
        SodaPlatform.getInstance().init(SodaUnityContext.this, new SodaInitListener() {
            final String tag = "SodaSDK";

            @Override
            public void OnLoginResult(SServer server) {
                sendLoginResult(server);
            }

            @Override
            public void onAntiResult(String result) {
                Log.d(tag, "========>>> anti result:" + result);
                sendCallback(CALLBACK_ANTI, result);
            }

            @Override
            public void onAuthResult(int code, SToken token) {
                // Only two codes are acted on: 58 sends a non-switch auth result to Unity, and 5
                // reports the failure and shows a toast. Any other code is dropped.
                switch (code) {
                    case 58:
                        sendAuthResult(token, false);
                        break;
                    case 5:
                        EventReporter.report(1604, "sdk login fail");
                        tip("登录失败");
                        break;
                }
            }

            @Override
            public void onCustomCallResult(String result) {
                Log.d(tag, "========>>> CustomCallResult result:" + result);
                sendCallback(CALLBACK_CUSTOMCALL, result);
            }

            @Override
            public void onDestroy() {
                Log.d(tag, "game exit callback called.");
            }

            @Override
            public void onInitResult(int code, String msg) {
                Log.d(tag, "init result.code:" + code + ";msg:" + msg);
                // Code 1 sends the app key to Unity as the init callback. Code 2 only reports and
                // shows a toast, so Unity receives no init message on failure.
                switch (code) {
                    case 1:
                        EventReporter.report(1601, "sdk init suc");
                        sendCallback(CALLBACK_INIT, SodaSDK.getInstance().getAppKey());
                        break;
                    case 2:
                        EventReporter.report(1602, "sdk init fail");
                        tip("初始化失败");
                        break;
                }
            }

            @Override
            public void onLogout() {
                sendCallback(CALLBACK_LOGOUT, null);
            }


            @Override
            public void onPayResult(int code, String msg) {
                Log.d(tag, "pay result. code:" + code + ";msg:" + msg);
            }

            @Override
            public void onProductQueryResult(List<ProductQueryResult> list) {

            }

            @Override
            public void onResult(int code, String msg) {
                // Code 55 forwards a captured-image result, and 59 and 60 both go to the same
                // filter callback. Other codes are ignored.
                switch (code) {
                    case 55:
                        sendCallback(CALLBACK_CAPTURE_IMG, msg);
                        break;
                    case 59:
                    case 60:
                        sendCallback(CALLBACK_FILTER, msg);
                        break;
                }


            }

            @Override
            public void onSDKLoginResult(String result) {
                EventReporter.report(1603, "sdk login suc");
                sendCallback(CALLBACK_SDK_LOGIN, result);
            }

            @Override
            public void onSinglePayResult(int code, SodaOrder order) {
                Log.d(tag, "single pay callback. code:" + code);
            }

            @Override
            public void onSwitchAccount(SToken token) {
                // A null token means the switch failed: the user sees a toast and Unity receives
                // nothing.
                if (token == null) {
                    tip("切换帐号失败，请重试");
                    return;
                }
                sendAuthResult(token, true);
            }
        });
        EventReporter.report(1600, "start sdk init");
        // The request runs only on Marshmallow or later, or on MIUI, and only when the permission
        // list is non-null and non-empty.
        String[] permissions = SodaUser.getInstance().getPermissionArray();
        if ((PermissionUtils.isOverMarshmallow() || OSUtils.isMIUI()) &&
                (permissions != null && permissions.length > 0)) {
            Log.d("SodaSDK", "begin to request permissions");
            checkAndRequestPermission();
        }

    }

    private void checkAndRequestPermission() {
        final String[] permissions = SodaUser.getInstance().getPermissionArray();
        // Asks PermissionGen whether any listed permission is still missing. If none is, nothing
        // is requested and isPermissioned stays true.
        boolean isNeedPermission = PermissionGen.isNeedPermissions(SodaSDK.getInstance().getContext(), permissions);
        if (isNeedPermission) {
            isPermissioned = false;
            // The request is posted to the main looper with a 1500 ms delay, so it runs after
            // onCreate has returned rather than during it.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.d("SodaSDK", "sodasdk need to request permissions.");
                    PermissionGen.with(SodaSDK.getInstance().getContext())
                            .addRequestCode(CODE_SODA_PERMISSION)
                            .permissions(permissions)
                            .request();
                }
            }, 1500);
        } else {
            Log.d("SodaSDK", "soda sdk does not need to request permissions.");
        }
    }

    /**
     * Handler for a grant under CODE_SODA_PERMISSION; results reach PermissionGen through
     * onRequestPermissionsResult at the end of this class.
     */
    @PermissionSuccess(requestCode = CODE_SODA_PERMISSION)
    public void permissionReqSuccess() {
        Log.d("SodaSDK", "permission request success. now to init sodasdk.");
        isPermissioned = true;
    }

    /**
     * On denial, shows a dialog whose two buttons both end the process.
     */
    @PermissionFail(requestCode = CODE_SODA_PERMISSION)
    public void permissionReqFailed() {
        Log.e("SodaSDK", "sodasdk permissions request failed.");
        showPermissionDialog(SodaSDK.getInstance().getContext());
    }

    private void showPermissionDialog(final Activity activity) {
        try {
            String dialogTitle = SodaSDK.getInstance().getLocalization("permission_title");
            // permission_tip1 is a format string whose placeholder receives the concatenated names
            // of the currently denied permissions.
            String dialogMsg = String.format(SodaSDK.getInstance().getLocalization("permission_tip1"), this.parseDeniedPermissionNames());
            String buttonSetting = SodaSDK.getInstance().getLocalization("permission_tip2");
            String buttonCancel = SodaSDK.getInstance().getLocalization("permission_tip3");
            AlertDialog.Builder builder = new AlertDialog.Builder(SodaSDK.getInstance().getContext());
            builder.setTitle(dialogTitle);
            builder.setMessage(dialogMsg);
            builder.setCancelable(true);
            // The positive button carries the cancel label. It finishes the SDK context activity
            // and then calls System.exit(0).
            builder.setPositiveButton(buttonCancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Log.d("SodaSDK", "user cancel to open permission. so app kill self.");
                    SodaSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
            // The neutral button opens this app's system details settings page, then finishes and
            // exits the same way.
            builder.setNeutralButton(buttonSetting, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.parse("package:" + SodaSDK.getInstance().getContext().getPackageName()));
                    SodaSDK.getInstance().getContext().startActivity(intent);
                    SodaSDK.getInstance().getContext().finish();
                    System.exit(0);
                }
            });
            builder.show();
        } catch (Exception e) {
            // Any failure while building or showing the dialog is only printed, and the app keeps
            // running without the permissions.
            e.printStackTrace();
        }
    }


    /**
     * Only four permissions have localized names; other denied permissions add nothing. Names are
     * joined with no separator, so denied READ_PHONE_STATE and READ_SMS give permission_name1
     * followed directly by permission_name4.
     */
    private String parseDeniedPermissionNames() {
        String permissions[] = SodaUser.getInstance().getPermissionArray();
        List<String> deniedPermissions = PermissionUtils.findDeniedPermissions(SodaSDK.getInstance().getContext(), permissions);
        StringBuilder sbPermission = new StringBuilder();
        for (String permission : deniedPermissions) {
            if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
                sbPermission.append(SodaSDK.getInstance().getLocalization("permission_name1"));
            } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
                sbPermission.append(SodaSDK.getInstance().getLocalization("permission_name2"));
            } else if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission)) {
                sbPermission.append(SodaSDK.getInstance().getLocalization("permission_name3"));
            } else if (Manifest.permission.READ_SMS.equals(permission)) {
                sbPermission.append(SodaSDK.getInstance().getLocalization("permission_name4"));
            }
        }
        return sbPermission.toString();
    }


    public void login(String serverId) {
        EventReporter.report(1602, "start sdk login");
        SodaSDK.getInstance().login(serverId);
    }

    /**
     * Returns the same value as getCurrChannel; both read SodaSDK's current channel.
     */
    public int getChannelID() {
        return SodaSDK.getInstance().getCurrChannel();
    }

    public String getChannelName() {
        return SodaSDK.getInstance().getCurrChannelName();
    }

    public int getCurrChannel() {
        return SodaSDK.getInstance().getCurrChannel();
    }

    /**
     * getString throws on a missing or null key. The exception is caught, so the fields after it
     * stay unset: for example, JSON without groupId yields an object with only serverIP set. The
     * key here is serverID, unlike serverId in pay data.
     */
    private SodaExtraData parseSodaData(String data) {
        Log.d("SodaSDK", "parse soda data:" + data);
        SodaExtraData extraData = new SodaExtraData();
        try {
            JSONObject obj = new JSONObject(data);
            extraData.setServerIP(obj.getString("serverIP"));
            extraData.setGroupId(obj.getString("groupId"));
            extraData.setChannel(obj.getString("channel"));
            extraData.setGameId(obj.getString("gameId"));
            extraData.setServerId(obj.getString("serverID"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extraData;
    }

    /**
     * A malformed string still reaches SodaSDK.auth as a partly filled SodaExtraData, because
     * parseSodaData never fails.
     */
    public void auth(String data) {
        SodaExtraData sodaExtraData = parseSodaData(data);
        SodaSDK.getInstance().auth(SodaUnityContext.this, sodaExtraData);
    }

    /**
     * Fills fields in the same partial way as parseSodaData. The first missing key, or a
     * non-integer price, buyNum, coinNum or roleLevel, stops parsing, and the fields set so far
     * are kept.
     */
    private PayParams parsePayParams(String data) {
        PayParams payParams = new PayParams();
        try {
            JSONObject obj = new JSONObject(data);
            payParams.setProductId(obj.getString("productId"));
            payParams.setServerId(obj.getString("serverId"));
            payParams.setRoleId(obj.getString("roleId"));
            payParams.setRoleName(obj.getString("roleName"));
            payParams.setProductName(obj.getString("productName"));
            payParams.setProductDesc(obj.getString("productDesc"));
            payParams.setPrice(obj.getInt("price"));
            payParams.setBuyNum(obj.getInt("buyNum"));
            payParams.setCoinNum(obj.getInt("coinNum"));
            payParams.setServerName(obj.getString("serverName"));
            payParams.setRoleLevel(obj.getInt("roleLevel"));
            payParams.setPayNotifyUrl(obj.getString("payNotifyUrl"));
            payParams.setVip(obj.getString("vip"));
            payParams.setOrderID(obj.getString("orderId"));
            payParams.setExtension(obj.getString("extension"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return payParams;
    }

    /**
     * Reads token fields from the same JSON as the pay params.
     */
    private SToken parseTokenParams(String data) {
        SToken token = new SToken();
        try {
            JSONObject obj = new JSONObject(data);
            // The keys are accountId, thirdId and thirdName, not the userID and sdkUserID names
            // used when auth results are sent back to Unity.
            token.setUserID(obj.getString("accountId"));
            token.setSdkUserID(obj.getString("thirdId"));
            token.setSdkUsername(obj.getString("thirdName"));
            token.setToken(obj.getString("token"));
            token.setExtension(obj.getString("ext"));
            token.setChannelId(obj.getString("channelId"));
            token.setConnectId(obj.getString("connectId"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;
    }

    /**
     * Both parsed objects go to SodaPlatform.pay. A key missing from either set leaves that object
     * partly filled rather than failing the call.
     */
    public void pay(String data) {
        PayParams payParams = parsePayParams(data);
        SToken sToken = parseTokenParams(data);
        SodaPlatform.getInstance().pay(SodaUnityContext.this, payParams, sToken);
    }

    public void nativeLog(String msg) {
        Log.d("SODA_LOG_UNITY", msg);
    }

    /**
     * Shows a short toast on this activity, posted through SodaSDK.runOnMainThread.
     */
    private void tip(final String tip) {
        SodaSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(SodaUnityContext.this, tip, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 展示个人中心界面
     */
    public void showAccountCenter() {
        SodaPlatform.getInstance().showAccountCenter();
    }


    /**
     * Both this height and the notch height are measured from this activity's window by
     * NotchTools.
     */
    public int getStatusHeight() {
        return NotchTools.getFullScreenTools().getStatusHeight(getWindow());
    }

    public int getNotchHeight() {
        return NotchTools.getFullScreenTools().getNotchHeight(getWindow());
    }


    /**
     * Loads each config once per process, because a non-null AppContext value from an earlier run
     * is kept.
     */
    void loadConfig() {
        try {
            if (AppContext.platformConfig == null) {
                // The streaming-asset bytes are decoded as UTF-8 before they are parsed as JSON.
                AppContext.platformConfig = new JSONObject(new String(AppUtils.loadFromStreamingAssets("platform.json"), Charset.forName("UTF-8")));

            }
            if (AppContext.packageConfig == null) {
                AppContext.packageConfig = new JSONObject(new String(AppUtils.loadFromStreamingAssets("package.json"), Charset.forName("UTF-8")));
            }
            // Runs only after both configs are in place. A JSON error skips it and is logged
            // instead.
            V3EventReporter.init();
        } catch (JSONException e) {
            e.printStackTrace();
            AppUtils.logE((new StringBuilder()).append("Can not load config form assets:").append(e.toString()).toString());
        }


    }

    /**
     * Hands exit to the platform. When the platform reports onGameExit, the SDK's exit alert is
     * shown with null as its argument.
     */
    public void exit() {
        SodaPlatform.getInstance().exitSDK(new SodaExitListener() {
            @Override
            public void onGameExit() {
                SodaSDK.getInstance().showGameExitAlert(null);
            }
        });
    }

    public boolean isSupportMethod(String flag) {
        return SodaUser.getInstance().isSupport(flag);
    }

    /**
     * A failed token produces only the two flags, for example
     * {"isSuc":false,"isSwitchAccount":true}. A null token throws inside the try, so Unity
     * receives "{}".
     */
    public void sendAuthResult(SToken token, boolean switchAccount) {
        JSONObject data = new JSONObject();
        try {
            data.put("isSuc", token.isSuc());
            data.put("isSwitchAccount", switchAccount);
            if (token.isSuc()) {
                data.put("userID", token.getUserID());
                data.put("sdkUserID", token.getSdkUserID());
                data.put("username", token.getUsername());
                data.put("sdkUsername", token.getSdkUsername());
                data.put("token", token.getToken());
                data.put("code", token.getCode());
                data.put("channelId", token.getChannelId());
                data.put("connectId", token.getConnectId());
                data.put("ext", token.getExtension());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        sendCallback(CALLBACK_AUTH, data.toString());
    }

    /**
     * 提交游戏角色相关信息
     */
    public void submitExtraData(String data) {
        // UserExtraData is built directly from the raw Unity string.
        UserExtraData userExtraData = new UserExtraData(data);
        Log.d("SodaSDK", "submitExtraData. data from u3d:" + data);
        SodaPlatform.getInstance().submitExtraData(userExtraData);
    }

    public void logout() {
        SodaPlatform.getInstance().logout();
    }

    public void queryAntiAddiction(String data) {
        SodaPlatform.getInstance().queryAntiAddiction(data);
    }

    public void realNameRegister(String data) {
        SodaPlatform.getInstance().realNameRegister(data);
    }

    public String getOrderExt() {
        return SodaPlatform.getInstance().getOrderExt();
    }

    public String filterContent(String data) {
        UserExtraData userExtraData = new UserExtraData(data);
        return SodaPlatform.getInstance().filterContent(userExtraData);
    }

    /**
     * Passes code and data through unchanged and returns the platform's string result.
     */
    public String customCall(int code, String data) {
        return SodaPlatform.getInstance().customCall(code, data);
    }


    public void sendLoginResult(SServer serverAccount) {
        // Unity receives the server object's toString() text, so SServer defines its format.
        sendCallback(CALLBACK_LOGIN, serverAccount.toString());
    }

    public void sendPayResult(int type) {
    }

    /**
     * Null data is sent to Unity as an empty string.
     */
    public void sendCallback(String methodName, String data) {
        UnityPlayer.UnitySendMessage(CALLBACK_GAMEOBJECT_NAME, methodName, data == null ? "" : data);
    }

    @Override
    public void onStart() {
        // onStart, onStop, onResume, onPause and onRestart each notify SodaSDK, then the plugins,
        // and report an event before calling super.
        SodaSDK.getInstance().onStart();
        PluginsUtils.getInstance().onStart();
        EventReporter.report(1503, "App_onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        SodaSDK.getInstance().onStop();
        PluginsUtils.getInstance().onStop();
        EventReporter.report(1504, "App_onStop");
        super.onStop();
    }

    @Override
    public void onResume() {
        SodaSDK.getInstance().onResume();
        PluginsUtils.getInstance().onResume();
        EventReporter.report(1506, "App_onResume");
        super.onResume();
    }


    @Override
    public void onPause() {
        SodaSDK.getInstance().onPause();
        PluginsUtils.getInstance().onPause();
        EventReporter.report(1505, "App_onPause");
        super.onPause();
    }

    @Override
    public void onRestart() {
        SodaSDK.getInstance().onRestart();
        PluginsUtils.getInstance().onRestart();
        EventReporter.report(1510, "App_onRestart");
        super.onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        SodaSDK.getInstance().onNewIntent(intent);
        PluginsUtils.getInstance().onNewIntent(intent);
        super.onNewIntent(intent);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        SodaSDK.getInstance().onConfigurationChanged(configuration);
        // Plugins receive this through onActivityConfigurationChanged, after SodaSDK and before
        // super.
        PluginsUtils.getInstance().onActivityConfigurationChanged(configuration);
        super.onConfigurationChanged(configuration);
    }

    @Override
    public void onBackPressed() {
        // Back presses notify only the plugins, not SodaSDK.
        PluginsUtils.getInstance().onActivityBackPressed();
        EventReporter.report(1509, "App_onBackPressed");
        super.onBackPressed();
    }

    @Override
    public void onDestroy() {
        SodaSDK.getInstance().onDestroy();
        PluginsUtils.getInstance().onDestroy();
        EventReporter.report(1507, "App_onDestroy");
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key routes to exit(). Returning false for every key leaves the event unconsumed
        // and bypasses the base onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventReporter.report(1508, new StringBuilder().append("App_onKeyDown_").append(keyCode).toString());
            exit();
        }
        return false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        SodaSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        PluginsUtils.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Unlike the other forwards, super runs first here. PermissionGen receives the result
        // last, with this activity as the target that holds the annotated handlers.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PluginsUtils.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
        SodaSDK.getInstance().onRequestPermissionResult(requestCode, permissions, grantResults);
        PermissionGen.onRequestPermissionsResult(SodaUnityContext.this, requestCode, permissions, grantResults);
    }
}
