/*
 * Bridges the SodaSDK plugin interface to the Lhwl_Platform SDK. initSDK registers activity
 * lifecycle forwarding. The activity's onCreate runs a permission check, and only after it
 * succeeds does initFFSDK start the platform and register its result listener. Login results come
 * back through that listener and are encoded as JSON for SodaSDK. Payment, extra data and UI calls
 * convert SodaSDK data into platform objects and pass them to Lhwl_Platform together with the
 * shared static activity.
 */
package com.ralsarel.dqlm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;

import com.valratec.mobile.Lhwl_Platform;
import com.valratec.mobile.haiwai.Lhwl_CallBack;
import com.valratec.mobile.net.model.Lhwl_PayParams;
import com.valratec.mobile.net.model.Lhwl_UserExtraData;
import com.valratec.mobile.net.status.Lhwl_UserInfo;
import com.valratec.mobile.permission.PermissionApply;
import com.valratec.mobile.permission.PermissionCallBack;
import com.valratec.mobile.utils.RechargeType;
import com.valratec.mobile.utils.UtilCom;
import com.ixmevia.sdk.ActivityCallbackAdapter;
import com.ixmevia.sdk.PayParams;
import com.ixmevia.sdk.SDKParams;
import com.ixmevia.sdk.SodaSDK;
import com.ixmevia.sdk.SodaUnityContext;
import com.ixmevia.sdk.UserExtraData;
import com.ixmevia.sdk.utils.AppUtils;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class FFSDK {
    /**
     * Read once when the class is initialized, so every later call uses that same context even if
     * SodaSDK's context changes afterwards.
     */
    private static Activity activity = SodaSDK.getInstance().getContext();
    /**
     * Fixed value sent as "appid" in every encoded login result.
     */
    private String appID = "61";
    private static FFSDK instance;

    /**
     * Creates the single instance on the first call and returns that same object on every later
     * call.
     */
    public static FFSDK getInstance(){
        if(instance==null){
            instance = new FFSDK();
        }
        return instance;
    }
    private FFSDK(){}

    /**
     * sdkParams is never read, so passing null, as FFUser does, is accepted. Nothing talks to the
     * platform until the activity's onCreate arrives through the adapter registered here.
     */
    public void initSDK(SDKParams sdkParams) {
        //SDK回调设置
        SodaSDK.getInstance().setActivityCallback(new ActivityCallbackAdapter() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                super.onActivityResult(requestCode, resultCode, data);
                Lhwl_Platform.getInstance().fhwf_OnActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onPause() {
                super.onPause();
                Lhwl_Platform.getInstance().fhwf_OnPause(activity);
            }

            @Override
            public void onResume() {
                super.onResume();
                Lhwl_Platform.getInstance().fhwf_OnResume(activity);
            }

            @Override
            public void onNewIntent(Intent intent) {
                super.onNewIntent(intent);
                Lhwl_Platform.getInstance().fhwf_OnNewIntent(intent);
            }

            @Override
            public void onStop() {
                super.onStop();
                Lhwl_Platform.getInstance().fhwf_OnStop();
            }

            @Override
            public void onDestroy() {
                super.onDestroy();
                Lhwl_Platform.getInstance().fhwf_OnDestroy(activity);
            }

            @Override
            public void onRestart() {
                super.onRestart();
                Lhwl_Platform.getInstance().fhwf_OnRestart();
            }

            @Override
            public void onCreate() {
                super.onCreate();
                // Permissions are initialized before the startup check that depends on them.
                PermissionApply.getInstance().initPermission();
                PermissionApply.getInstance().checkStartMustPermission(activity, new PermissionCallBack.PermissionCallBackListener() {
                    @Override
                    public void onPCBResult(boolean isSuccess) {
                        if(isSuccess) {
                            // The isAPPinit guard keeps a repeated onCreate, for example after the
                            // activity is recreated, from initializing the platform a second time.
                            // A failed permission check leaves the platform uninitialized.
                            if (!Lhwl_Platform.getInstance().isAPPinit) {
                                initFFSDK();
                            }
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                super.onConfigurationChanged(newConfig);
                Lhwl_Platform.getInstance().fhwf_OnConfigurationChanged(newConfig);
            }

            @Override
            public void onRequestPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
                super.onRequestPermissionResult(requestCode, permissions, grantResults);
                PermissionApply.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
            }

            @Override
            public void attachBaseContext(Context newBase) {
                super.attachBaseContext(newBase);
            }
        });
    }

    private void initFFSDK(){
        // Facebook is set up before fhwf_InitSDK, so it is ready before the platform starts and
        // delivers callbacks.
        Lhwl_Platform.getInstance().twInitFacebook(activity);
        UtilCom.setIsDebug(true);
        //设置支付渠道
        RechargeType.setType(RechargeType.ALL_TYPE);
        //SDK初始化回调
        Lhwl_Platform.getInstance().fhwf_InitSDK(activity, new Lhwl_CallBack.TwCallBackListener() {
            @Override
            public void onInitResult() {
                AppUtils.logD("ffsdk init success");
            }

            @Override
            public void onLoginResult(Lhwl_UserInfo userInfo) {
                // Only a non-null user reaches SodaSDK. A null user is only logged, so SodaSDK
                // receives no login result for it.
                if(userInfo!=null){
                    //登录回调
                    SodaSDK.getInstance().onLoginResult(encodeLoginResult(userInfo));
                } else {
                    AppUtils.logD("LoginResult userInfo is null");
                }
            }

            @Override
            public void onPayResult(int state) {
                //支付回调，目前无需使用
            }

            @Override
            public void onLogoutResult() {
                //登出回调，目前无需使用
            }

            @Override
            public void onSwitchAccount() {
                // An account switch on the platform side is reported to SodaSDK as a logout.
                SodaSDK.getInstance().onLogout();
            }

            @Override
            public void onBindAccountResult(boolean status) {
                //绑定账号回调，目前无需使用
            }

            @Override
            public void onShareResult(boolean status) {
                //分享回调，成功时通知Unity
                if(status) {
                    AppUtils.logD("Facebook share success");
                    UnityPlayer.UnitySendMessage(SodaUnityContext.CALLBACK_GAMEOBJECT_NAME, "OnFacebookShareCallback", "1");
                }
            }

            @Override
            public void onDZResult(boolean status) {
                //点赞回调，成功时通知Unity
                if(status){
                    AppUtils.logD("Facebook like success");
                    UnityPlayer.UnitySendMessage(SodaUnityContext.CALLBACK_GAMEOBJECT_NAME, "OnFacebookLikeCallback", "1");
                }
            }

            @Override
            public void onBindResult(boolean status) {
                //绑定账号回调，目前无需使用
            }

            @Override
            public void onAccountUpgrade(Lhwl_UserInfo userInfo) {
                //账号升级回调，目前无需使用
            }
        });
    }

    /**
     * 编码登录回调
     *
     * @param userInfo 用户数据
     */
    private String encodeLoginResult(Lhwl_UserInfo userInfo) {
        // For example, uid "1001" and token "abc" give an object holding uid "1001", appid "61"
        // and sessionid "abc". If a put throws, the exception is printed and the fields added so
        // far are still returned.
        JSONObject loginRes = new JSONObject();
        try {
            loginRes.put("uid", userInfo.getUid());
            loginRes.put("appid", appID);
            loginRes.put("sessionid", userInfo.getToken());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return loginRes.toString();
    }


    public void login(){
        Lhwl_Platform.getInstance().fhwf_chooselogin(activity, true);
    }

    /**
     * Copies SodaSDK's order fields into the platform's own parameter type. The role level is
     * turned into text, so 35 becomes "35", and the SodaSDK order ID is used as the CP order ID.
     * Any exception during the copy or the call is reported to SodaSDK with code 11 and the
     * exception message. The platform's later onPayResult is not forwarded.
     */
    public void pay(PayParams payParams) {
        try {
            Lhwl_PayParams params = new Lhwl_PayParams();
            params.setServerId(payParams.getServerId());
            params.setServerName(payParams.getServerName());
            params.setRoleId(payParams.getRoleId());
            params.setRoleName(payParams.getRoleName());
            params.setRoleLevel(String.valueOf(payParams.getRoleLevel()));
            params.setPruductId(payParams.getProductId());
            params.setCpOrderId(payParams.getOrderID());
            Lhwl_Platform.getInstance().fhwf_Pay(activity, params);
        } catch (Exception e) {
            e.printStackTrace();
            SodaSDK.getInstance().onResult(11, "pay failed. exception:" + e.getMessage());
        }
    }

    public void logout(){
        // The platform logs out first, and only then is SodaSDK told, so both sides end signed
        // out.
        Lhwl_Platform.getInstance().fhwf_Logout(activity);
        SodaSDK.getInstance().onLogout();
    }

    /**
     * The server ID and money amount are passed through unchanged, while empty text fields get a
     * placeholder through checkString.
     */
    public void submitExtraData(UserExtraData data){
        int dataType = data.getDataType();
        Lhwl_UserExtraData userExtraData = new Lhwl_UserExtraData();
        userExtraData.setServerId(data.getServerID());
        userExtraData.setServerName(checkString(data.getServerName()));
        userExtraData.setRoleId(checkString(data.getRoleID()));
        userExtraData.setRoleName(checkString(data.getRoleName()));
        // A missing, empty or non-numeric role level is sent as 0, so the rest is still submitted.
        try {
            // For example, "12" becomes 12, while "12a" or null throws NumberFormatException and
            // falls back to 0.
            userExtraData.setRoleLevel(Integer.parseInt(data.getRoleLevel()));
        } catch (NumberFormatException e) {
            userExtraData.setRoleLevel(0);
        }
        userExtraData.setMoneyNum(data.getMoneyNum());
        //将SodaSDK的数据类型映射为平台的数据类型
        switch (dataType){
            case 4:
                userExtraData.setDataType(1);
                break;
            case 2:
                userExtraData.setDataType(2);
                break;
            case 0:
                userExtraData.setDataType(3);
                break;
            case 1:
                userExtraData.setDataType(4);
                break;
            default:
                break;
        }
        Lhwl_Platform.getInstance().fhwf_SubmitExtendData(userExtraData);
    }

    /**
     * Swaps null or "" for a fixed placeholder text; any other string, including whitespace, is
     * returned as is.
     */
    private String checkString(String str){
        if(str==null||"".equals(str)){
            return "暂时没能获取";
        }
        return str;
    }

    /**
     * 进入FF用户中心
     */
    public static void showAccountCenter(){
        Lhwl_Platform.getInstance().fhwf_showUserCenter(activity);
    }

    /**
     * 进入FF客服界面
     */
    public static void showCustomerService(){
        Lhwl_Platform.getInstance().fhwf_showCustomerService(activity);
    }

    /**
     * <p>Title: facebook分享功能</p>
     */
    public static void facebookShareLink() {
        Lhwl_Platform.getInstance().fhwf_FBsharelink(activity);
    }

    /**
     * <p>Title: facebook点赞功能</p>
     */
    public static void facebookLike() {
        Lhwl_Platform.getInstance().fhwf_dz(activity);
    }

    /**
     * 进入FB社区
     */
    public static void showFacebookCommunity(){
        // Opens a fixed community page with an ACTION_VIEW intent, started from the stored
        // activity.
        Intent intent = new Intent();
        intent.setData(Uri.parse("https://www.facebook.com/pg/example.community"));
        intent.setAction(Intent.ACTION_VIEW);
        activity.startActivity(intent);
    }

    /**
     * <p>Title: GooglePlay去评价功能</p>
     */
    public static void googleplayComment() {
        Lhwl_Platform.getInstance().fhwf_openGpShop(activity);
    }
}
