package com.ixmevia.sdk.base;

import com.ixmevia.sdk.ProductQueryResult;
import com.ixmevia.sdk.SodaAntiParams;
import com.ixmevia.sdk.SodaOrder;
import com.ixmevia.sdk.verify.SServer;
import com.ixmevia.sdk.verify.SToken;

import java.util.List;

/**
 * Soda SDK 对外监听接口
 */
public interface ISODASDKListener {

    // ------------------  plugin about  ------------
    /**
     * 防沉迷结果
     */
    void onAntiResult(SodaAntiParams antiParams);

    /**
     * 查询商品
     */
    void onProductQueryResult(List<ProductQueryResult> productsQueryResults);

    /**
     * 外部调用插件内部自定义方法(如运营接口)
     */
    void onCustomCallResult(String result);

    /**
     * 初始化回调
     *
     * @param code 结果码
     * @param message message 错误信息
     */
    void onResult(int code, String message);

    // ------------------- login  -------------------
    /**
     * 获取游戏服务器登录信息结果
     *
     * @param loginData loginData ={"userName"="xxx","sToken"="xxx","userId"="xxx","channelId"="xxx","diffServer"="xxx"};
     */
    void onLoginResult(SServer loginData);

    /**
     * 第三方平台认证信息结果
     *
     * @param sToken sToken = {"userName"="xxx","sToken"="xxx","userId"="xxx","channelId"="xxx","diffServer"="xxx"};
     *               platform              String   第三方平台
     *               accessToken              String   调用第三方平台token
     *               privateTokens          jsonObject 调用第三方平台私有private token,不同平台返回字段不同
     */
    void onAuthResult(SToken sToken);

    /**
     * 登录返回 jsonstr object
     *
     * @param jsonobject status:0   状态0成功,失败的话消息也会用status码,在message里面传输
     *                   phoneskey phoneskey 在登陆的时候获取到的
     *                   message
     */
    void onSDKLoginResult(String jsonobject);

    /**
     * 切换账号回调或者 切换到游客登录
     */
    void onSwitchAccount();

    /**
     * 切换账号回调或者 切换到游客登录--带返回信息
     */
    void onSwitchAccount(String userID);


    // ------------------- pay  -------------------

    /**
     * 获取订单回调
     *
     * @param retCode 0  // 返回0,表示已受理;负数表示异常
     * @param order   order
     */
    void onSinglePayResult(int retCode, SodaOrder order);


    // ------------------- other  -------------------
    /**
     * 登出
     */
    void onLogout();

}
